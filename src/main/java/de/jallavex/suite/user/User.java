package de.jallavex.suite.user;

/**
 * This class provides common information about the user
 *
 */

public class User extends DBUser
{
	// Stores the session id of currently logged in user
	private String	mSessionId	= "";
	
	// Stores other information about user
	public String	name		= "";
	public String	surname		= "";	
	public String	street		= "";
	public String	city		= "";
	public String	country		= "";
	public String	tax_number	= "";
	public String	postal_code	= "";
	
	/**
	 * Default class constructor
	 */
	public User()
	{
		
	}
	
	/**
	 * Overrides the default class constructor
	 * @param l		(String) User's login
	 * @param p		(String) User's password
	 * @param id	(long)	User's id
	 */
	public User( String l, String p, long id )
		throws UserException
	{
		// This constructor leaves the session id empty.
		super( l, p, id );
	}
	
	/**
	 * Overrides the default class constructor
	 * @param l		(String) User's login
	 * @param p		(String) User's password
	 * @param s		(String) Session's id
	 * @param id	(long)	User's id
	 */
	public User( String l, String p, String s, long id )
		throws UserException
	{
		super( l, p, id );
	
		// This check runs only after the parent constructor succeeds, so an empty login is
		// reported before an empty session id.
		if ( s.equals(new String("")) )
			throw new UserException( "Empty SessionId for User" );
		else
			this.mSessionId = s;
		
	}

	
}
