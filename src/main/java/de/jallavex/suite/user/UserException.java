package de.jallavex.suite.user;

/**
 * This class handles and throws exceptions related to {@code User} class
 *
 */
public class UserException extends Exception
{
	/**
	 * This is a checked exception, so every throwing constructor and setter must declare it.
	 */
	public UserException( String e )
	{
		super(e);
	}
}
