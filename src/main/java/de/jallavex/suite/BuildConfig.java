package de.jallavex.suite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
