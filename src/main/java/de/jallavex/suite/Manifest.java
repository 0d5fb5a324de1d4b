package de.jallavex.suite;

 public final class Manifest {

    public static final class permission {
        /**
         * Permission required to receive push notifications
         */
        public static final String C2D_MESSAGE="de.jallavex.suite.permission.C2D_MESSAGE";
    }
}
