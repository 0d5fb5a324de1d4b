/*
 * Callback contract with one no-argument method for implementers to handle.
 */
package de.jallavex.suite.interfaces;

public interface drawerInterface
{
    public void closeDrawer();
}
