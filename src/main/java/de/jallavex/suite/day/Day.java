/*
 * Holds one day's totals for a project: a timestamp, report minutes, an hourly rate and a project
 * id, plus a public list of Time entries. DayArrayAdapter turns the report minutes and rate into
 * the displayed duration and amount.
 */
package de.jallavex.suite.day;

import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.ui.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class Day
{
    private Long day_timestamp = 0L;
    private Long reportMinutes = 0L;
    private Double rate_per_hour = 0.0;
    private Long project_id = 0L;

    /**
     * Filled by callers; the adapter reads its first entry to show that entry's project.
     */
    public List<Time> times = new ArrayList<Time>();

    public Day(long d, double r, long p_id)
    {
        this.day_timestamp = d;
        this.rate_per_hour = r;
        this.project_id = p_id;
    }

    public void setDayTimestamp(long d)
    {
        this.day_timestamp = d;
    }

    public long getDayTimestamp()
    {
        return this.day_timestamp;
    }

    public String getDayDate()
    {
        return DateHelper.unixTimeToDate(this.day_timestamp);
    }

    public void setReportMinutes(long m) { this.reportMinutes = m; }

    public void incReportMinutes(Long m) { this.reportMinutes+=m; }

    public Long getReportMinutes()
    {
        return this.reportMinutes;
    }

    public double getRate()
    {
        return this.rate_per_hour;
    }

    /**
     * Negative rates are refused here; zero passes, and the adapter then shows a red question mark
     * instead of an amount.
     */
    public void setRate(double r) throws ProjectException
    {
        if(r < 0) throw new ProjectException("Rate per hour is less than zero for Project");
        this.rate_per_hour = r;
    }

    public Long getProjectId()
    {
        return this.project_id;
    }

    public void setProjectId(long p_id)
    {
        this.project_id = p_id;
    }
}
