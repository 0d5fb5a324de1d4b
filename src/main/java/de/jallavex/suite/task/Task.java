/*
 * Concrete task built by DBTask.cursorToTask. After the parent constructor validates the fields, a
 * description equal to the text "null" is replaced with an empty string.
 */
package de.jallavex.suite.task;

import de.jallavex.suite.user.User;

public class Task extends DBTask {

	public Task(User user,String name,String description,long status,long project_id,long category_id) throws TaskException{
		super(user,name,description,status,project_id,category_id);
		
		if(getDescription().equals("null")) setDescription("");
	}
	
	public Task(User user,String name,String description,long status,long project_id,long category_id,long id) throws TaskException{
		super(user,name,description,status,project_id,category_id,id);
		
		if(getDescription().equals("null")) setDescription("");
	}
}
