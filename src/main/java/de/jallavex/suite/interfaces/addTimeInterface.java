/*
 * Callback contract with one method that is passed a long id.
 */
package de.jallavex.suite.interfaces;

public interface addTimeInterface
{
    public void addTimeCallback(long id);
}
