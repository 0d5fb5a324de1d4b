/*
 * Extends DBTime with an input mode that is kept only in memory, since insert and update never
 * write it. Each constructor lets the parent validate and store all fields first, then replaces a
 * comment equal to the text "null" with an empty string. The mode starts as START_END_MODE and is
 * read through isStartEnd and isDuration.
 */
package de.jallavex.suite.time;

import de.jallavex.suite.user.User;

/**
 * Time entry with an input mode.
 *
 * @see BaseTime
 */
public class Time extends DBTime {

	public static int START_END_MODE = 2;
	public static int DURATION_MODE = 3;
	private int mode = START_END_MODE;


	public Time(User user, String name, String comment, long startdate, long project_id, long task_id) throws TimeException {
		super(user, name, comment, startdate, project_id, task_id);
		// getComment returns "" for a stored single space, so that case passes through unchanged;
		// a null comment makes getComment throw NullPointerException.
		if (this.getComment().equals("null")) {
			this.setComment("");
		}
	}


	public Time(User user, String name, String comment, long startdate, long project_id, long task_id, long id) throws TimeException {
		super(user, name, comment, startdate, project_id, task_id, id);
		if (this.getComment().equals("null")) {
			this.setComment("");
		}
	}

	public Time(User user, String name, String comment, String geodata, long start_date, long end_date, long type, long status, long project_id, long task_id) throws TimeException {
		super(user, name, comment, geodata, start_date, end_date, type, status, project_id, task_id);
		if (this.getComment().equals("null")) {
			this.setComment("");
		}
	}

	public Time(User user, String name, String comment, String geodata, long start_date, long end_date, long type, long status, long project_id, long task_id, long id) throws TimeException {
		super(user, name, comment, geodata, start_date, end_date, type, status, project_id, task_id, id);
		if (this.getComment().equals("null")) {
			this.setComment("");
		}
	}

	/**
	 * Any int is accepted; a value other than the two mode constants makes both isStartEnd and
	 * isDuration return false.
	 */
	public void setMode(int m) {
		this.mode = m;
	}

	public boolean isStartEnd() {
		return this.mode == Time.START_END_MODE;
	}

	public boolean isDuration() {
		return this.mode == Time.DURATION_MODE;
	}

}
