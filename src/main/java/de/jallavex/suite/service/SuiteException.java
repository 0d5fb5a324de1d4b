/*
 * Checked exception that carries only a message string.
 */
package de.jallavex.suite.service;

public class SuiteException extends Exception {

	public SuiteException(String msg) {
		super(msg);
	}
}
