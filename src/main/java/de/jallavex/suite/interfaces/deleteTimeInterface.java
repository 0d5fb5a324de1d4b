package de.jallavex.suite.interfaces;

/**
 * Callbacks for a time entry identified by id: one after deletion, one after update.
 */
public interface deleteTimeInterface
{
    public void deleteTimeCallback(long id);
    public void updateTimeCallback(long id);
}
