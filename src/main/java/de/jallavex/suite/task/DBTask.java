/*
 * Stores tasks in a per-user SQLite database opened through GeneralHelper. Each operation opens
 * the helper and database, runs its statement, then closes both. save inserts when id is 0 and
 * keeps the generated row id; otherwise it updates by id. The static queries turn rows into Task
 * objects through cursorToTask, which reads columns by position in allColumns. getProject searches
 * the application's in-memory project list before querying the projects table.
 */
package de.jallavex.suite.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.db.GeneralHelper;
import de.jallavex.suite.project.DBProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.user.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBTask extends BaseTask {

	public static final String TABLE_NAME = "tasks";
	
	/**
	 * Deleting a project cascades to its tasks only on connections where foreign keys are enabled,
	 * as delete and save do.
	 */
	public static final String DATABASE_CREATE = 
		    "create table "+TABLE_NAME+"("
		    + "_id integer primary key autoincrement, "
		    + "project_id integer not null REFERENCES projects(_id) ON DELETE CASCADE,"
		    + "category_id integer, "
		    + "description text,"
		    + "name text,"
		    + "status integer not null);";
	
	public static final String DATABASE_DELETE = "DROP TABLE IF EXISTS "+TABLE_NAME;
	
	/**
	 * Order matters: cursorToTask reads these columns by index 0 to 5.
	 */
	public static String[] allColumns = { "_id","name","description","status","project_id","category_id"};
	
	/**
	 * Zero means the task has not been stored yet; save inserts in that case.
	 */
	private long id = 0;
	protected SuiteApplication sapp = null;
	private User user = null;
	
	public DBTask(User user,String name,String description,long status,long project_id,long category_id) throws TaskException{
		super(name,description,status,project_id,category_id);
		
		if(user == null){
			throw new TaskException("User is null for DBTask");
		}
		
		this.user = user;
		
		sapp = SuiteApplication.getSuiteApplication();
	}
	
	/**
	 * Constructor for rows already stored; a zero id throws before the user is checked.
	 */
	public DBTask(User user,String name,String description,long status,long project_id,long category_id,long id) throws TaskException{
		super(name,description,status,project_id,category_id);
			
		if(id == 0){
			throw new TaskException("Zero id for DBTask");
		}
		
		this.id = id;
		
		if(user == null){
			throw new TaskException("User is null for DBTask");
		}
		
		this.user = user;
		
		sapp = SuiteApplication.getSuiteApplication();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void delete() throws TaskException {
		
		if(id == 0){
			throw new TaskException("Can't delete DBTask with zero id");
		}
		
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
		// SQLite foreign key enforcement is per connection and off by default, so it is switched
		// on for each newly opened database before writing.
		if(!database.isReadOnly()){
    		database.execSQL("PRAGMA foreign_keys=ON;");
       	}
	    
		// The id field is left unchanged after the row is removed.
		database.delete(TABLE_NAME, "_id=" + id, null);
	    
	    database.close();
	    dbHelper.close();
	}

	public long save() {
		
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
	    
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
		if(!database.isReadOnly()){
    		database.execSQL("PRAGMA foreign_keys=ON;");
       	}
		
	    if(this.id==0){
	    	// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that
	    	// value becomes this.id.
	    	this.id = insert(database);
	    }else{
	    	update(database);
	    }
	    
	    database.close();
	    dbHelper.close();
	    
	    return this.id;
	}

	/**
	 * The caller owns the database: it must be open, and it is not closed here.
	 */
	public long insert(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		
		values.put("project_id", getProjectId());
		values.put("category_id", getCategoryId());
		values.put("name", getName());
		values.put("description", getDescription());
		values.put("status", getStatus());
		
		return database.insert(TABLE_NAME, null, values);
	}

	public void update(SQLiteDatabase database) {
		
		ContentValues values = new ContentValues();
		
		values.put("project_id", getProjectId());
		values.put("category_id", getCategoryId());
		values.put("name", getName());
		values.put("description", getDescription());
		values.put("status", getStatus());
		
		// If no row has this id, nothing changes and no error is raised.
		database.update(TABLE_NAME, values, "_id=" + id, null);
	}
	
	public static List<Task> getAll(User user) throws TaskException{
	   
		List<Task> tasks = new ArrayList<Task>();
		
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		
			
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
	    Cursor cursor = database.query(TABLE_NAME,
	            DBTask.allColumns, null, null, null, null, "");
	    
	    // On an empty table the cursor is after the last row at once, so an empty list is
	    // returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Task task = DBTask.cursorToTask(cursor,user);
	    	tasks.add(task);
	      
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    database.close();
	    dbHelper.close();
	    
	    return tasks;
	}
	
	public static List<Task> getAllByProjectId(User user,long project_id) throws TaskException{
		   
		List<Task> tasks = new ArrayList<Task>();
		
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		
			
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
	    Cursor cursor = database.query(TABLE_NAME,
	            DBTask.allColumns, "project_id=" + String.valueOf(project_id), null, null, null, "");
	    
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Task task = DBTask.cursorToTask(cursor,user);
	    	tasks.add(task);
	      
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    database.close();
	    dbHelper.close();
	    
	    return tasks;
	}
	
	public static Task cursorToTask(Cursor cursor,User user) throws TaskException {
	    // Maps _id to the id, and columns 1 to 5 to name, description, status, project_id and
	    // category_id. A stored status other than OPEN or COMPLETED makes this throw
	    // TaskException.
	    return new Task(user,cursor.getString(1),cursor.getString(2),cursor.getLong(3),cursor.getLong(4),cursor.getLong(5),cursor.getLong(0));
	}
	
	public Project getProject() throws ProjectException, TaskException{
		
		if(getProjectId() == 0){
			throw new TaskException("Can't get Project for DBTask with zero project_id");
		}
		
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		
		// The cached project list is scanned first; the database is queried only when no project
		// matches the id.
		Iterator<Project> i = sapp.suite.projects.iterator();
		while (i.hasNext()) {
		    Project project = i.next();
		    if(project.getId() == this.getProjectId()){
		    	return project;
		    }
		}
		
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
		
	    SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
	    Cursor cursor = database.query("projects",DBProject.allColumns, "_id = " + this.getProjectId(), null,
	            null, null, "");
	    
	    Project project = null;
	    
	    // No matching project row gives a null result.
	    if (cursor.getCount()==0){
	    	cursor.close();
	    	database.close();
	    	dbHelper.close();
	    }
	    else
	    {
	    	cursor.moveToFirst();
	    	project = DBProject.cursorToProject(cursor,user);
	    			
	    	// make sure to close the cursor
	    	cursor.close();
	    	database.close();
	    	dbHelper.close();
		}
	    
	    return project;
	}
	
	public static Task getById(User user,long id) throws TaskException{
		
		if(id == 0){
			throw new TaskException("Can't get Task for DBTask with zero id");
		}
		
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
			
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
	    Cursor cursor = database.query(TABLE_NAME,DBTask.allColumns, "_id = " + id, null,
	            null, null, "");
	    
	    Task task = null;
	    
	    // A missing id returns null rather than throwing.
	    if (cursor.getCount()==0){
	    	cursor.close();
	    	database.close();
	    	dbHelper.close();
	    }
	    else
	    {
	    	cursor.moveToFirst();
	    	task = DBTask.cursorToTask(cursor,user);
	    			
	    	// make sure to close the cursor
	    	cursor.close();
	    	database.close();
	    	dbHelper.close();
		}
	    
	    return task;
	}
	
	public static Task getByStatus(User user,long status) throws TaskException{
		
		if(status != OPEN && status != COMPLETED){
			throw new TaskException("Not allowed status for Task");
		}
		
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
			
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(),user.getId());
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	    
	    // Only the first row with this status, in cursor order, is returned; null if none match.
	    Cursor cursor = database.query(TABLE_NAME,DBTask.allColumns, "status = " + status, null,
	            null, null, "");
	    
	    Task task = null;
	    
	    if (cursor.getCount()==0){
	    	cursor.close();
	    	database.close();
	    	dbHelper.close();
	    }
	    else
	    {
	    	cursor.moveToFirst();
	    	task = DBTask.cursorToTask(cursor,user);
	    			
	    	// make sure to close the cursor
	    	cursor.close();
	    	database.close();
	    	dbHelper.close();
		}
	    
	    return task;
	}
	
	@Override
	public String toString() {
		// For example, id 12 gives "12 / 7 | Docs  0 3".
		return String.valueOf(id) + " / "+super.toString();
	}
}
