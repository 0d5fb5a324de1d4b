package de.jallavex.suite.interfaces;

/**
 * Callbacks after a time entry is deleted or updated: 1 when it succeeded, 0 when it failed.
 */
public interface deleteTimeInterface
{
    public void deleteTimeCallback(long deleted);
    public void updateTimeCallback(long updated);
}
