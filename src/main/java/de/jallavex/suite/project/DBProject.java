/*
 * Stores projects in the per-user database opened through GeneralHelper and loads them back as
 * Project objects. Methods that reach the database open their own helper and writable database and
 * close both when done; insert and update are the exception and use the one passed in. save picks
 * insert or update by whether id is still zero, and the static loaders map rows through
 * cursorToProject using the column order of allColumns. getById and getClient look in the lists
 * held by SuiteApplication's suite before querying, and getTimes, getTasks and getTimesByStatus
 * load rows whose project_id equals this id.
 */
package de.jallavex.suite.project;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.client.Client;
import de.jallavex.suite.client.ClientException;
import de.jallavex.suite.client.DBClient;
import de.jallavex.suite.db.GeneralHelper;
import de.jallavex.suite.task.DBTask;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.task.TaskException;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeException;
import de.jallavex.suite.user.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBProject extends BaseProject
{
    public static final String TABLE_NAME = "projects";
    /**
     * Executed by GeneralHelper.onCreate; the columns that insert and update write must exist
     * here.
     */
    public static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, client_id integer not null, status integer not null, name text not null, description text,number text,responsible text,rate real not null);";
    public static final String DATABASE_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * cursorToProject reads by position in this order: 0 _id, 1 name, 2 description, 3 number, 4
     * status, 5 rate, 6 client_id, 7 responsible; reordering it breaks that mapping.
     */
    public static String[] allColumns = {"_id", "name", "description", "number", "status", "rate", "client_id", "responsible"};

    /**
     * Instance operations open the database with this object's application context.
     */
    protected SuiteApplication sapp = null;
    private User user = null;
    /**
     * Zero means not yet stored; save inserts in that case and afterwards holds the new row id.
     */
    private long id = 0;

    public DBProject(User u, String rs, String n, String d, String nb, long c_i, long s, double r) throws ProjectException
    {
        super(rs, n, d, nb, c_i, s, r);
        if(u == null) throw new ProjectException("User is null for DBProject");
        this.user = u;
        this.sapp = SuiteApplication.getSuiteApplication();
    }

    /**
     * Used for rows already in the database; a zero id is refused, so projects built here carry a
     * non-zero id.
     */
    public DBProject(User u, String rs, String n, String d, String nb, long c_i, long s, double r, long i) throws ProjectException
    {
        super(rs, n, d, nb, c_i, s, r);
        if(i == 0) throw new ProjectException("Zero id for DBProject");
        this.id = i;
        if(u == null) throw new ProjectException("User is null for DBProject");
        this.user = u;
        this.sapp = SuiteApplication.getSuiteApplication();
    }

    public long getId()
    {
        return this.id;
    }

    public void setId(long i)
    {
        this.id = i;
    }

    public void delete() throws ProjectException
    {
        if(this.id == 0) throw new ProjectException("Can't delete DBProject with zero id");
        GeneralHelper dbHelper = new GeneralHelper(this.sapp.getApplicationContext(), this.user.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if(!database.isReadOnly())
        {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
        // The condition is built by concatenating the numeric id, so no selection arguments are
        // passed.
        database.delete(TABLE_NAME, "_id="+this.id, null);
        database.close();
        dbHelper.close();
    }

    /**
     * Returns the row id. SQLiteDatabase.insert returns -1 on error, and that value is then stored
     * in id and returned.
     */
    public long save()
    {
        GeneralHelper dbHelper = new GeneralHelper(this.sapp.getApplicationContext(), this.user.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if(!database.isReadOnly())
        {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
        if(this.id == 0) this.id = this.insert(database);
        else this.update(database);
        database.close();
        dbHelper.close();
        return this.id;
    }

    /**
     * The caller opens and closes the database, as save does.
     */
    public long insert(SQLiteDatabase database)
    {
        ContentValues info = new ContentValues();
        info.put("client_id", this.getClientId());
        info.put("name", this.getName());
        info.put("description", this.getDescription());
        info.put("number", this.getNumber());
        info.put("responsible", this.getResponsible());
        info.put("status", this.getStatus());
        info.put("rate", this.getRate());
        return database.insert(TABLE_NAME, null, info);
    }

    public void update(SQLiteDatabase database)
    {
        ContentValues info = new ContentValues();
        info.put("client_id", this.getClientId());
        info.put("name", this.getName());
        info.put("description", this.getDescription());
        info.put("number", this.getNumber());
        info.put("responsible", this.getResponsible());
        info.put("status", this.getStatus());
        info.put("rate", this.getRate());
        database.update(TABLE_NAME, info, "_id="+this.id, null);
    }

    /**
     * On an empty table moveToFirst finds no row, isAfterLast is already true and an empty list is
     * returned. An empty orderBy adds no ORDER BY, so row order is whatever SQLite returns.
     */
    public static List<Project> getAll(User u) throws ProjectException
    {
        List<Project> projects = new ArrayList<Project>();
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), u.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME, allColumns, null, null, null, null, "");
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Project c = cursorToProject(cursor, u);
            projects.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return projects;
    }

    /**
     * Same as getAll but filtered by the given status number, which is not checked against the
     * allowed values.
     */
    public static List<Project> getAllByStatus(User u, int status) throws ProjectException
    {
        List<Project> projects = new ArrayList<Project>();
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), u.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME, allColumns, "status = "+status, null, null, null, "");
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Project c = cursorToProject(cursor, u);
            projects.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return projects;
    }

    /**
     * Uses the positions fixed by allColumns and the nine-argument Project constructor, so a row
     * with _id 0, an invalid status or an empty name throws ProjectException; literal "null" texts
     * become empty in Project.
     */
    public static Project cursorToProject(Cursor cursor, User u) throws ProjectException
    {
        return new Project(u, cursor.getString(7), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(6), cursor.getLong(4), cursor.getDouble(5), cursor.getLong(0));
    }

    /**
     * Each row is read with DBTime.allColumns and converted by DBTime.cursorToTime; the project id
     * must be non-zero.
     */
    public List<Time> getTimes() throws TimeException, ProjectException
    {
        if(id == 0) throw new ProjectException("Can't get Times for DBProject with zero id");
        List<Time> times = new ArrayList<Time>();
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), this.user.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("times", DBTime.allColumns, "project_id = "+this.id, null, null, null, "");
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Time c = DBTime.cursorToTime(cursor, this.user);
            times.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return times;
    }

    /**
     * Same pattern as getTimes over the tasks table, converting rows with DBTask.cursorToTask.
     */
    public List<Task> getTasks() throws TaskException, ProjectException
    {
        if(id == 0) throw new ProjectException("Can't get Tasks for DBProject with zero id");
        List<Task> tasks = new ArrayList<Task>();
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), this.user.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("tasks", DBTask.allColumns, "project_id = "+this.id, null, null, null, "");
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Task c = DBTask.cursorToTask(cursor, this.user);
            tasks.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return tasks;
    }

    /**
     * The database is queried only when the suite reports offline; otherwise an empty list is
     * returned without validating id or status. In the offline path only STARTED and STOPPED are
     * accepted.
     */
    public List<Time> getTimesByStatus(long s) throws TimeException, ProjectException
    {
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        List<Time> times = new ArrayList<Time>();
        if(sapp.suite.isOffline())
        {
            if(id == 0) throw new ProjectException("Can't get Times for DBProject with zero id");
            if(s != BaseTime.STARTED && s != BaseTime.STOPPED) throw new TimeException("Not allowed status for Time");

            GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), this.user.getId());
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("times", DBTime.allColumns, "project_id = "+this.id+" and status="+s, null, null, null, "");
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                Time c = DBTime.cursorToTime(cursor, this.user);
                times.add(c);
                cursor.moveToNext();
            }
            cursor.close();
            database.close();
            dbHelper.close();
            return times;
        }
        return times;
    }

    /**
     * A client already in SuiteApplication's suite list is returned as that same object; otherwise
     * one row is read from clients.
     */
    public Client getClient() throws ClientException, ProjectException
    {
        if(this.getClientId() == 0) throw new ProjectException("Can't get CLient for DBProject with zero client_id");
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        Iterator<Client> cs = sapp.suite.clients.iterator();
        while (cs.hasNext())
        {
            Client p = cs.next();
            if(p.getId() == this.getClientId())
            {
                return p;
            }
        }
        GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), this.user.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("clients", DBClient.allColumns, "_id = "+this.getClientId(), null, null, null, "");
        // moveToFirst is false when no client row has this id, which ends in ClientException after
        // everything is closed.
        if(!cursor.moveToFirst())
        {
            cursor.close();
            database.close();
            dbHelper.close();
            throw new ClientException("Empty cursor");
        }
        Client client = DBClient.cursorToClient(cursor, this.user);
        cursor.close();
        database.close();
        dbHelper.close();
        return client;
    }

    /**
     * Looks in SuiteApplication's project list first and returns that object; otherwise reads the
     * row. Unlike getClient, a missing row yields null, so callers must check for it.
     */
    public static Project getById(User user, long id) throws ProjectException
    {
        if(id == 0) throw new ProjectException("Can't get Project for DBProject with zero id");
        SuiteApplication sapp = SuiteApplication.getSuiteApplication();
        Iterator<Project> ps = sapp.suite.projects.iterator();
        while (ps.hasNext())
        {
            Project p = ps.next();
            if(p.getId() == id)
            {
                return p;
            }
        }
        GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME, allColumns, "_id = "+id, null, null, null, "");
        if(cursor.getCount() == 0)
        {
            cursor.close();
            database.close();
            dbHelper.close();
            return null;
        }
        else
        {
            cursor.moveToFirst();
            Project project = cursorToProject(cursor, user);
            cursor.close();
            database.close();
            dbHelper.close();
            return project;
        }

    }

    @Override
    public String toString()
    {
        // Prefixes BaseProject's form with the id, e.g. "7 / 3 | Site 0 40.0 N1 x"; Project
        // overrides this again.
        return String.valueOf(this.id)+" / "+super.toString();
    }

}
