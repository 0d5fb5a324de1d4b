package de.jallavex.suite.api;

/*
 * General exception for API errors.
 */
public class ApiException extends Exception {
	/**
	 * Carries only a message. No cause exception is kept.
	 */
	public ApiException(String msg) {
		super(msg);
	}
}
