/*
 * Holds a project's plain fields and enforces their rules: a non-empty name, a non-zero client id,
 * a status of OPENED, CLOSED or CANCELED, and through setRate a non-negative rate. The constructor
 * and setters apply the same checks and throw ProjectException on violation.
 */
package de.jallavex.suite.project;

public class BaseProject
{
    /**
     * Only these three values pass the status checks in the constructor and setStatus.
     */
    public static int OPENED = 0;
    public static int CLOSED = 1;
    public static int CANCELED = 2;

    private String name = "";
    private String description = "";
    private long status = 0;
    private String number = "";
    private double rate_per_hour = 0.0;
    private long client_id = 0;
    private String responsible = "";

    public BaseProject(String rs, String n, String d, String nb, long c_i, long s, double r) throws ProjectException
    {
        // A null name throws NullPointerException here rather than ProjectException.
        if(n.equals("")) throw new ProjectException("Empty name for Project");
        if(c_i == 0) throw new ProjectException("Zero client_id for Project");
        this.name = n;
        this.description = d;
        this.number = nb;
        this.responsible = rs;
        if(s != OPENED && s != CLOSED && s != CANCELED) throw new ProjectException("Not allowed status for Project");
        this.status = s;
        // The constructor stores the rate as given; the negative check lives only in setRate.
        this.rate_per_hour = r;
        this.client_id = c_i;

    }

    public long getClientId()
    {
        return this.client_id;
    }

    public void setClientId(long c_i) throws ProjectException
    {
        if(c_i == 0) throw new ProjectException("Zero client_id for Project");
        this.client_id = c_i;
    }

    public long getStatus()
    {
        return this.status;
    }

    public void setStatus(long s) throws ProjectException
    {
        if(s != OPENED && s != CLOSED && s != CANCELED) throw new ProjectException("Not allowed status for Project");
        this.status = s;
    }

    public String getName()
    {
        return this.name;
    }

    public String getShortName()
    {
        // Names over 20 characters are cut to their first 20 plus three dots, so a 25-character
        // name yields 23 characters; a 20-character name is returned unchanged.
        return (this.name.length() > 20) ? this.name.substring(0, 20)+"...":this.name;
    }

    public void setName(String n) throws ProjectException
    {
        if(n.equals("")) throw new ProjectException("Empty name for Project");
        this.name = n;
    }

    public String getResponsible()
    {
        return this.responsible;
    }

    public void setResponsible(String d)
    {
        this.responsible = d;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String d)
    {
        this.description = d;
    }

    public String getNumber()
    {
        return this.number;
    }

    public void setNumber(String n)
    {
        this.number = n;
    }

    public double getRate()
    {
        return this.rate_per_hour;
    }

    public void setRate(double r) throws ProjectException
    {
        if(r < 0) throw new ProjectException("Rate per hour is less than zero for Project");
        this.rate_per_hour = r;
    }

    @Override
    public String toString()
    {
        // Example: client 3, name Site, status 0, rate 40.0, number N1 and description x give "3 |
        // Site 0 40.0 N1 x".
        return String.valueOf(this.client_id)+" | "+this.name+" "+String.valueOf(this.status)+" "+String.valueOf(rate_per_hour)+" "+this.number+" "+this.description;
    }
}
