package de.jallavex.suite.client;

/**
 * Checked exception for invalid client data or client database operations.
 */
public class ClientException extends Exception {

	public ClientException(String msg) {
		super(msg);
	}
}
