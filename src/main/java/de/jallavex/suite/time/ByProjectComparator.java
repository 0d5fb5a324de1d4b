/*
 * Orders Times by ascending project id, so Times of one project sort next to each other.
 */
package de.jallavex.suite.time;

import java.util.Comparator;

/**
 * Compares Times by Project identifiers
 */
public class ByProjectComparator implements Comparator<Time> {
    @Override
    public int compare(Time o1, Time o2) {
        return Long.valueOf(o1.getProjectId()).compareTo(o2.getProjectId());
    }
}
