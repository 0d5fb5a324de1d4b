/*
 * Extends DBProject with display data: a logo string, its own report-minutes counter and two
 * public fields. Both constructors turn the literal text "null" in responsible, description and
 * number into empty strings.
 */
package de.jallavex.suite.project;

import de.jallavex.suite.user.User;

public class Project extends DBProject
{
    public boolean logoFromClient = false;
    private String logo = "";
    /**
     * Separate from Day's counter; DayArrayAdapter multiplies this value by 60 for the project
     * block.
     */
    private Long reportMinutes = 0L;
    public Long reportMinutesOriginal = 0L;

    public Project(User u, String rs, String n, String d, String nb, long c_i, long s, double r) throws ProjectException
    {
        super(u, rs, n, d, nb, c_i, s, r);
        if(this.getResponsible().equals("null")) this.setResponsible("");
        if(this.getDescription().equals("null")) this.setDescription("");
        if(this.getNumber().equals("null")) this.setNumber("");
    }

    public Project(User u, String rs, String n, String d, String nb, long c_i, long s, double r, long i) throws ProjectException
    {
        super(u, rs, n, d, nb, c_i, s, r, i);
        if(this.getResponsible().equals("null")) this.setResponsible("");
        if(this.getDescription().equals("null")) this.setDescription("");
        if(this.getNumber().equals("null")) this.setNumber("");
    }

    @Override
    public String toString()
    {
        // Returns the name alone, replacing DBProject's id-and-fields form.
        return this.getName();
    }

    public void setLogo(String path, String url)
    {
        // A null, "null" or empty url clears the logo; otherwise path and url are joined, e.g.
        // "/img/" and "a.png" give "/img/a.png".
        if(url == null || url.equals("null") || url.equals("")) this.logo = "";
        else this.logo = path+url;
    }

    public void setLogo(String url)
    {
        this.logo = url;
    }

    public String getLogo()
    {
        return this.logo;
    }

    public void setReportMinutes(long m) { this.reportMinutes = m; }

    public void incReportMinutes(Long m) { this.reportMinutes+=m; }

    public Long getReportMinutes()
    {
        return this.reportMinutes;
    }
}
