/*
 * Callback contract given a Time on start and update, none on stop.
 */
package de.jallavex.suite.interfaces;

import de.jallavex.suite.time.Time;

public interface timerInterface
{
    public void timerStarted(Time task);
    public void timerStopped();

    public void timerUpdated(Time task);
}
