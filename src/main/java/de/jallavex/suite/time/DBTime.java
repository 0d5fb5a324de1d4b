package de.jallavex.suite.time;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.db.GeneralHelper;
import de.jallavex.suite.project.DBProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.task.DBTask;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.task.TaskException;
import de.jallavex.suite.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * implements basic functionality for DB times.
 *
 * @see Time
 */
public class DBTime extends BaseTime {

	/**
	 * SQLite applies the cascade from projects only on a connection with foreign_keys switched on.
	 */
	public static final String DATABASE_CREATE = "create table times(_id integer primary key autoincrement, project_id integer null REFERENCES projects(_id) ON DELETE CASCADE,task_id integer,name text, comment text,geodata text,start_date integer not null, end_date integer not null, type integer not null, status integer not null);";
	public static final String DATABASE_DELETE = "DROP TABLE IF EXISTS times";
	public static final String TABLE_NAME = "times";
	/**
	 * This order fixes the indexes read in cursorToTime: 0 is _id, 1 to 7 are the base fields, 8
	 * is project_id, 9 is task_id.
	 */
	public static String[] allColumns = {"_id", "name", "comment", "geodata", "start_date", "end_date", "type", "status", "project_id", "task_id"};

	/**
	 * Zero means not yet stored: save() inserts while the id is 0 and updates otherwise.
	 */
	private long id = 0;
	protected SuiteApplication sapp = null;
	private User user = null;

	/**
	 * constructor for Time
	 *
	 * @param u    user
	 * @param n    name
	 * @param c    comment
	 * @param sd   start date
	 * @param p_i  project id
	 * @param c_i task id
	 * @throws TimeException if start date or project id is zero, or user is null
	 */
	public DBTime(User u, String n, String c, long sd, long p_i, long c_i) throws TimeException {
		// The base checks run first, so a zero start date or project id is reported before a null
		// user.
		super(n, c, sd, p_i, c_i);
		if (u == null) {
			throw new TimeException("User is null for DBTime");
		}
		user = u;
		this.sapp = SuiteApplication.getSuiteApplication();
	}

	/**
	 * constructor for Time with id
	 *
	 * @param u    user
	 * @param n    name
	 * @param c    comment
	 * @param sd   start date
	 * @param p_i  project id
	 * @param c_i task id
	 * @param i    id
	 * @throws TimeException if start date, project id or id is zero, or user is null
	 */
	public DBTime(User u, String n, String c, long sd, long p_i, long c_i, long i) throws TimeException {
		super(n, c, sd, p_i, c_i);
		// The id-taking constructors reject 0 because 0 marks an unstored time.
		if (i == 0) {
			throw new TimeException("Zero id for DBTime");
		} else {
			this.id = i;
		}
		if (u == null) {
			throw new TimeException("User is null for DBTime");
		}
		user = u;
		this.sapp = SuiteApplication.getSuiteApplication();
	}

	/**
	 * constructor for Time
	 *
	 * @param u    user
	 * @param n    name
	 * @param c    comment
	 * @param g    geodata
	 * @param sd   start date
	 * @param ed   end date
	 * @param t    type, 0 or 1
	 * @param s    status.
	 * @param p_i  project id
	 * @param c_i task id
	 * @throws TimeException if start date or project id is zero, type or status is not allowed, or user is null
	 */
	public DBTime(User u, String n, String c, String g, long sd, long ed, long t, long s, long p_i, long c_i) throws TimeException {
		super(n, c, g, sd, ed, t, s, p_i, c_i);
		if (u == null) {
			throw new TimeException("User is null for DBTime");
		}
		user = u;
		this.sapp = SuiteApplication.getSuiteApplication();
	}

	/**
	 * constructor for Time with id
	 *
	 * @param u    user
	 * @param n    name
	 * @param c    comment
	 * @param g    geodata
	 * @param sd   start date
	 * @param ed   end date
	 * @param t    type, 0 or 1
	 * @param s    status.
	 * @param p_i  project id
	 * @param c_i task id
	 * @param i    id
	 * @throws TimeException if start date, project id or id is zero, type or status is not allowed, or user is null
	 */
	public DBTime(User u, String n, String c, String g, long sd, long ed, long t, long s, long p_i, long c_i, long i) throws TimeException {
		super(n, c, g, sd, ed, t, s, p_i, c_i);
		if (i == 0) {
			throw new TimeException("Zero id for DBTime");
		} else {
			this.id = i;
		}
		if (u == null) {
			throw new TimeException("User is null for DBTime");
		}
		user = u;
		this.sapp = SuiteApplication.getSuiteApplication();
	}

	public long getId() {
		return this.id;
	}

	public void setId(long i) {
		this.id = i;
	}

	public void delete() throws TimeException {
		if (id == 0) {
			throw new TimeException("Can't delete DBTime with zero id");
		}
		// Each call opens its own helper on this user's database and closes it before returning.
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		if (!database.isReadOnly()) {
			// Turns on foreign key enforcement for this connection before the delete.
			database.execSQL("PRAGMA foreign_keys=ON;");
		}
		database.delete(TABLE_NAME, "_id=" + this.id, null);
		database.close();
		dbHelper.close();
	}

	public long save() {
		GeneralHelper dbHelper = new GeneralHelper(this.sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		// Foreign key enforcement on this connection depends on the suite being offline.
		if (!database.isReadOnly() && sapp.suite.isOffline()) {
			database.execSQL("PRAGMA foreign_keys=ON;");
		}

		if (this.id == 0) {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure; either value becomes
			// the id.
			this.id = insert(database);
		} else {
			update(database);
		}

		database.close();
		dbHelper.close();

		return this.id;
	}

	public long insert(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put("project_id", getProjectId());
		values.put("task_id", getTaskId());
		values.put("name", getName());
		// Stores the read-back comment, so a comment of a single space is written as empty.
		values.put("comment", getComment());
		values.put("geodata", getGeodata());
		values.put("start_date", getStartdate());
		values.put("end_date", getEnddate());
		values.put("type", getType());
		values.put("status", getStatus());
		return database.insert(TABLE_NAME, null, values);
	}

	public void update(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put("project_id", getProjectId());
		values.put("task_id", getTaskId());
		values.put("name", getName());
		values.put("comment", getComment());
		values.put("geodata", getGeodata());
		values.put("start_date", getStartdate());
		values.put("end_date", getEnddate());
		values.put("type", getType());
		values.put("status", getStatus());
		// Matches the row by _id only; if no row matches, nothing changes.
		database.update(TABLE_NAME, values, "_id=" + this.id, null);
	}

	public static List<Time> getAll(User u) throws TimeException {

		List<Time> times = new ArrayList<Time>();
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), u.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// No filter and an empty order string, so rows come back in whatever order SQLite returns
		// them.
		Cursor cursor = database.query(TABLE_NAME,
				allColumns, null, null, null, null, "");

		// On an empty result the cursor is already past the last row, so the loop does not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Time c = cursorToTime(cursor, u);
			times.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		dbHelper.close();
		return times;
	}

	public static List<Time> getAllByStartDate(User u, long d1, long d2) throws TimeException {
		List<Time> times = new ArrayList<Time>();
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), u.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// A half-open range over STOPPED times only: d1 is included, d2 is not. With d1=100 and
		// d2=200, start 100 is returned and start 200 is not.
		Cursor cursor = database.query(TABLE_NAME, allColumns, "start_date>=" + String.valueOf(d1) + " and start_date<" + String.valueOf(d2) + " and status=" + String.valueOf(BaseTime.STOPPED), null, null, null, "");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Time c = cursorToTime(cursor, u);
			times.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		dbHelper.close();
		return times;
	}

	public static Time cursorToTime(Cursor cursor, User u) throws TimeException {
		// Indexes follow allColumns. A row with a zero start date, a zero project id, or a type or
		// status out of range makes the constructor throw.
		return new Time(u, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), cursor.getLong(0));
	}

	public Project getProject() throws ProjectException, TimeException {
		if (getProjectId() == 0) {
			throw new TimeException("Can't get Project for DBTime with zero project_id");
		}
		Project p;
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		// look in the loaded projects first, then in the database
		for (Project project : sapp.suite.projects) {
			if (project.getId() == this.getProjectId()) {
				return project;
			}
		}
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("projects", DBProject.allColumns, "_id = " + this.getProjectId(), null, null, null, "");
		// Returns null rather than throwing when no project row has this id.
		if (cursor.getCount() == 0) {
			p = null;
			cursor.close();
			database.close();
			dbHelper.close();
		} else {
			cursor.moveToFirst();
			p = DBProject.cursorToProject(cursor, user);
			cursor.close();
			database.close();
			dbHelper.close();
		}
		return p;
	}

	public Task getTask() throws TaskException, TimeException {
		if (getTaskId() == 0) {
			throw new TimeException("Can't get Task for DBTime with zero task_id");
		}
		Task p;
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		// look in the loaded tasks first, then in the database
		for (Task task : sapp.suite.tasks) {
			if (task.getId() == this.getTaskId()) {
				return task;
			}
		}
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("tasks", DBTask.allColumns, "_id = " + this.getTaskId(), null, null, null, "");
		// Returns null rather than throwing when no task row has this id.
		if (cursor.getCount() == 0) {
			p = null;
			cursor.close();
			database.close();
			dbHelper.close();
		} else {
			cursor.moveToFirst();
			p = DBTask.cursorToTask(cursor, user);
			cursor.close();
			database.close();
			dbHelper.close();
		}
		return p;
	}

	public static Time getById(User user, long id) throws TimeException {
		Time find = null;
		if (id == 0) {
			throw new TimeException("Can't get Time for DBTime with zero id");
		}
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		Cursor cursor = database.query(TABLE_NAME, allColumns, "_id = " + id, null, null, null, "");
		if (cursor.getCount() == 0) {
			cursor.close();
			database.close();
			dbHelper.close();
		} else {
			cursor.moveToFirst();
			find = cursorToTime(cursor, user);
			cursor.close();
			database.close();
			dbHelper.close();
		}
		return find;
	}

	public static Time getByStatus(User user, long s) throws TimeException {
		Time find = null;
		if (s != STARTED && s != STOPPED) {
			throw new TimeException("Not allowed status for Time");
		}
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		// Returns only the first row with this status in query order, or null if there is none.
		Cursor cursor = database.query(TABLE_NAME, allColumns, "status = " + s, null, null, null, "");
		if (cursor.getCount() == 0) {
			cursor.close();
			database.close();
			dbHelper.close();
		} else {
			cursor.moveToFirst();
			find = cursorToTime(cursor, user);
			cursor.close();
			database.close();
			dbHelper.close();
		}
		return find;
	}

	@Override
	public String toString() {
		// Prefixes the row id, which is 0 for an unstored time.
		return this.id + " / " + super.toString();
	}
}
