package de.jallavex.suite.time;

/**
 * Exception for Time class.
 */
public class TimeException extends Exception {

	/**
	 * Checked exception, so callers must handle rejected values such as a zero start date or
	 * project id.
	 */
	public TimeException(String msg) {
		super(msg);
	}

}
