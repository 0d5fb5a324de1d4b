package de.jallavex.suite.time;

import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.ui.DateHelper;

/**
 * implements basic functionality for Times
 *
 * @see Time
 */
public class BaseTime {

	// types
	public static int NO_TASK = 0;
	/**
	 * Only NO_TASK and WITH_TASK (0 and 1) pass the type checks in the constructors and in
	 * setType.
	 */
	public static int WITH_TASK = 1;
	// status
	public static int STARTED = 2;
	/**
	 * Status values 2 and 3 never overlap the type values; only these two pass the status checks.
	 */
	public static int STOPPED = 3;

	// fields
	private String name = ""; // name, task name;
	private String comment = ""; // comment;
	private long start_date = 0;   // start date;
	private long end_date = 0;   // end date;
	private String geodata = ""; // geodata;
	private long type = 0;        // type, 0 or 1;
	/**
	 * Starts as STARTED, the same value the short constructor sets.
	 */
	private long status = STARTED;      // status, 2 or 3
	private long project_id = 0;  // project_id;
	private long task_id = 0;  // task_id;


	/**
	 * constructor for Time
	 *
	 * @param n    name
	 * @param c    comment
	 * @param sd   start date
	 * @param p_i  project id
	 * @param c_i task id
	 * @throws TimeException if start date or project id is zero
	 */
	public BaseTime(String n, String c, long sd, long p_i, long c_i) throws TimeException {
		// Both constructors and the matching setters reject a zero start date and a zero project
		// id.
		if (sd == 0) {
			throw new TimeException("Zero start date for Time");
		}
		if (p_i == 0) {
			throw new TimeException("Zero project_id for Time");
		}

		name = n;
		comment = c;
		start_date = sd;
		// The type follows from the name: an empty name gives NO_TASK, any other name WITH_TASK. A
		// null name throws NullPointerException here.
		if (n.equals("")) {
			type = NO_TASK;
		} else {
			type = WITH_TASK;
		}
		// A time built this way is always STARTED, with end date 0 and empty geodata until set.
		status = STARTED;
		project_id = p_i;
		task_id = c_i;
	}

	/**
	 * constructor for Time
	 *
	 * @param n    name
	 * @param c    comment
	 * @param g    geodata
	 * @param sd   start date
	 * @param ed   end date
	 * @param t    type, 0 or 1
	 * @param s    status.
	 * @param p_i  project id
	 * @param c_i task id
	 * @throws TimeException if start date or project id is zero, or type or status is not allowed
	 */
	public BaseTime(String n, String c, String g, long sd, long ed, long t, long s, long p_i, long c_i) throws TimeException {
		if (sd == 0) {
			throw new TimeException("Zero start date for Time");
		}
		if (p_i == 0) {
			throw new TimeException("Zero project_id for Time");
		}
		// The full constructor keeps the given type as it is; the type is not checked against the
		// name.
		if (t != NO_TASK && t != WITH_TASK) {
			throw new TimeException("Not allowed type for Time");
		}
		if (s != STARTED && s != STOPPED) {
			throw new TimeException("Not allowed status for Time");
		}
		name = n;
		comment = c;
		geodata = g;
		start_date = sd;
		end_date = ed;
		type = t;
		status = s;
		project_id = p_i;
		task_id = c_i;

	}

	/**
	 * gets time status.
	 *
	 * @return status by the long
	 */
	public long getStatus() {
		return this.status;
	}

	/**
	 * sets time status.
	 *
	 * @param s status
	 *          2 (started) or 3 (stopped)
	 *          <p/>
	 *          throws TimeException if status is not 2 or 3.
	 */
	public void setStatus(long s) throws TimeException {
		if (s != STARTED && s != STOPPED) {
			throw new TimeException("Not allowed status for Time");
		}
		this.status = s;
	}


	/**
	 * gets project id.
	 *
	 * @return id by the long
	 */
	public long getProjectId() {
		return this.project_id;
	}

	/**
	 * sets  project id.
	 *
	 * @param p_i project id
	 *            <p/>
	 *            throws  TimeException if project id is zero.
	 */
	public void setProjectId(long p_i) throws TimeException {
		if (p_i == 0) {
			throw new TimeException("Zero project_id for Time");
		}
		this.project_id = p_i;
	}

	/**
	 * gets  task id.
	 *
	 * @return id by the long
	 */
	public long getTaskId() {
		return this.task_id;
	}

	/**
	 * sets  task id.
	 *
	 * @param t_i task id
	 */
	public void setTaskId(long t_i) {
		// The task id is not validated, so zero is accepted.
		this.task_id = t_i;
	}

	/**
	 * gets  task name.
	 *
	 * @return name by the String
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * sets  task name.
	 *
	 * @param n task name
	 *          <p/>
	 *          throws  ProjectException if task name is empty.
	 */
	public void setName(String n) throws ProjectException {
		// Only this setter rejects an empty name; the constructors accept one and mark the time
		// NO_TASK. It throws ProjectException, not TimeException.
		if (n.equals("")) {
			throw new ProjectException("Empty name for Project");
		}
		this.name = n;
	}

	/**
	 * gets comment.
	 *
	 * @return comment by the String
	 */
	public String getComment() {
		// A comment of exactly one space reads back as empty; the stored field keeps the space.
		return (this.comment.equals(" ")) ? "" : this.comment;
	}

	/**
	 * sets comment.
	 *
	 * @param d comment
	 */
	public void setComment(String d) {
		this.comment = d;
	}

	/**
	 * gets geodata.
	 *
	 * @return geodata by String
	 */
	public String getGeodata() {
		return this.geodata;
	}

	/**
	 * sets geodata.
	 *
	 * @param n geodata
	 */
	public void setGeodata(String n) {
		this.geodata = n;
	}

	/**
	 * gets type.
	 *
	 * @return type by the long
	 */
	public long getType() {
		return this.type;
	}

	/**
	 * sets type of Time.
	 *
	 * @param t type of Time
	 *          1 (type is "with task") or 0 (type is "no task")
	 *          <p/>
	 *          throws TimeException if type is not a valid number.
	 */
	public void setType(long t) throws TimeException {
		if (t != NO_TASK && t != WITH_TASK) {
			throw new TimeException("Not allowed type for Time");
		}
		this.type = t;
	}

	/**
	 * gets start date.
	 *
	 * @return start date by the long
	 */
	public long getStartdate() {
		return this.start_date;
	}

	/**
	 * sets start date of Time.
	 *
	 * @param sd start date
	 *           <p/>
	 *           throws TimeException if start date is zero.
	 */
	public void setStartdate(long sd) throws TimeException {
		if (sd == 0) {
			throw new TimeException("Zero start date for Time");
		}
		this.start_date = sd;
	}

	/**
	 * gets end date.
	 *
	 * @return end date by the long
	 */
	public long getEnddate() {
		return this.end_date;
	}

	/**
	 * sets end date of Time.
	 *
	 * @param ed end date
	 */
	public void setEnddate(long ed) throws TimeException {
		// The end date is not checked, so zero or a value before the start date is stored as
		// given.
		this.end_date = ed;
	}

	/**
	 * @return period between start date and end date
	 */
	public long getPeriod() {
		// In the units of the dates. While the end date is still 0 the result is negative, e.g.
		// start 1000 and end 0 give -1000.
		return this.end_date - this.start_date;
	}

	/**
	 * return string repr.
	 */
	@Override
	public String toString() {
		// Both dates go through DateHelper, including an end date of 0.
		return project_id + " | " + this.name + " " + this.comment + " " + this.geodata + " " +
				DateHelper.unixTimeToDateTime(this.start_date) + " " + DateHelper.unixTimeToDateTime(this.end_date) + " " +
				this.status + " " + this.type;
	}

}
