/*
 * Opens a separate SQLite database per user and creates the clients, projects, tasks and times
 * tables when that file is first created. At version 1 onUpgrade only logs, so existing files keep
 * their schema.
 */
package de.jallavex.suite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.jallavex.suite.project.DBProject;

public class GeneralHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "freelance_de_suite";
    private static final int DATABASE_VERSION = 1;

    public GeneralHelper(Context context, long user_id)
    {
        // The file name joins the prefix and the user id, e.g. user 42 opens
        // freelance_de_suite42.db.
        super(context, DATABASE_NAME + String.valueOf(user_id) + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        if(!database.isReadOnly())
        {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
        database.execSQL("create table clients(_id integer primary key autoincrement, type integer not null, name text not null, surname text,patronymic text,firm text);");
        database.execSQL(DBProject.DATABASE_CREATE);
        database.execSQL("create table tasks(_id integer primary key autoincrement, project_id integer not null REFERENCES projects(_id) ON DELETE CASCADE,category_id integer, description text,name text,status integer not null);");
        // project_id here allows NULL, unlike in tasks.
        database.execSQL("create table times(_id integer primary key autoincrement, project_id integer null REFERENCES projects(_id) ON DELETE CASCADE,task_id integer,name text, comment text,geodata text,start_date integer not null, end_date integer not null, type integer not null, status integer not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(GeneralHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
    }

}
