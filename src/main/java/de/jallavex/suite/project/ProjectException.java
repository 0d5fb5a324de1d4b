/*
 * Checked exception carrying a message; BaseTask.setName and DBTask.getProject throw it.
 */
package de.jallavex.suite.project;

public class ProjectException extends Exception {

	public ProjectException(String msg) {
		super(msg);
	}
}
