/*
 * Holds a task's fields and keeps them valid. The constructor rejects a zero project id, an empty
 * name and any status other than OPEN or COMPLETED. The setters repeat the matching checks before
 * assigning.
 */
package de.jallavex.suite.task;

import de.jallavex.suite.project.ProjectException;

public class BaseTask {
	
	/**
	 * The only two status values that the constructor, setStatus and DBTask.getByStatus accept.
	 */
	public static int OPEN = 0;
	public static int COMPLETED = 1;
	
	private String name = "";
	private String description = "";
	private long status = 0;
	private long project_id = 0;
	private long category_id = 0;
	
	public BaseTask(String name,String description,long status,long project_id,long category_id) throws TaskException{
		if(project_id == 0){
			throw new TaskException("Zero project_id for Task");
		}
		
		if(name.equals("")){
			throw new TaskException("Empty name for Task");
		}
		
		if(status != OPEN && status != COMPLETED){
			throw new TaskException("Not allowed status for Task");
		}
		
		this.name = name;
		this.description = description;
		this.status = status;
		this.project_id = project_id;
		this.category_id = category_id;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) throws TaskException {
		
		if(status != OPEN && status != COMPLETED){
			throw new TaskException("Not allowed status for Task");
		}
		
		this.status = status;
	}

	public long getProjectId() {
		return project_id;
	}

	public void setProjectId(long project_id) throws TaskException {
		
		if(project_id == 0){
			throw new TaskException("Zero project_id for Task");
		}
		
		this.project_id = project_id;
	}
	
	public long getCategoryId() {
		return category_id;
	}

	public void setCategoryId(long category_id) throws TaskException {
		
		// Zero is rejected here, although the constructor accepts a zero category_id.
		if(category_id == 0){
			throw new TaskException("Zero category_id for Task");
		}
		
		this.category_id = category_id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Throws ProjectException rather than TaskException, so callers must catch that type.
	 */
	public void setName(String name) throws ProjectException {
		
		if(name.equals("")){
			throw new ProjectException("Empty name for Task");
		}
		
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String toString() {
		// For example, project 7, name "Docs", empty description, status 0 and category 3 give "7
		// | Docs  0 3".
		return String.valueOf(project_id)+" | "+name+" "+description+" "+String.valueOf(status)+" "+String.valueOf(category_id);
	}
}
