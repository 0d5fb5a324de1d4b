/*
 * Checked exception carrying a message, thrown by task checks on ids, names, status and user.
 */
package de.jallavex.suite.task;

public class TaskException extends Exception {

	public TaskException(String msg) {
		super(msg);
	}
}
