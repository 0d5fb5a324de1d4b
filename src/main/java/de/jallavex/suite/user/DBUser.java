package de.jallavex.suite.user;

/**
 * This class extends {@code BaseUser} to add a database id
 *
 */

public class DBUser 
	extends BaseUser
{
	// Stores the user's id
	private long	id	= 0;
	
	/**
	 * Default class constructor
	 */
	public DBUser()
	{
		
	}
	
	/**
	 * Overrides the default class constructor
	 * @param l		(String) User's login
	 * @param p		(String) User's password
	 * @param i		(long)	 User's id
	 */
	public DBUser( String l, String p, long i )
		throws UserException
	{
		// The base checks run first, so an empty login or password throws before the id is stored.
		super( l, p );
		this.id = i;
	}
	
	/**
	 * Returns the user's id
	 * @return	{@code long} containing user's id or 0 if id is not set
	 */
	public long getId()
	{
		return this.id;
	}
	
	/**
	 * Sets the given parameter as the user's id
	 * @param i	{@code long} What we get
	 */
	public void setId( long i )
	{
		// Any value is accepted here, including 0, which getId otherwise reports as unset.
		this.id = i;
	}

}
