package de.jallavex.suite.user;

/**
 * Core class for handling common properties of the application users
 *
 */
public class BaseUser
{
	// Stores the user's login
	private String login		= "";
	// Stores the user's password
	private String password		= "";
	
	/**
	 * Default class constructor
	 */
	public BaseUser()
	{
		
	}
	
	/**
	 * Overrides the default class constructor
	 * @param	l		(String) User's login
	 * @param	p		(String) User's password
	 */
	public BaseUser( String l, String p )
		throws UserException
	{
		// A null login throws NullPointerException here, and a login of spaces passes, since only
		// the exact empty string is rejected.
		if ( l.equals(new String("")) )
			throw new UserException( "Empty login for User" );
		
		// This is checked after the login, so when both are empty the login message is reported.
		if ( p.equals(new String("")) )
			throw new UserException( "Empty password for User" );
		
		this.login			= l;
		this.password		= p;
	}
	
	/**
	 * Returns user's login
	 * @return (String) What we got
	 */
	public String getLogin()
	{
		return this.login;
	}
	
	/**
	 * Returns user's password
	 * @return (String) What we got
	 */
	public String getPassword()
	{
		return this.password;
	}
		
	/**
	 * Sets the given parameter as the user's login
	 * @param l	(String) What we get
	 */
	public void setLogin( String l )
		throws UserException
	{
		// When the login is rejected, the previous login stays unchanged.
		if ( l.equals(new String("")) )
			throw new UserException( "Empty login for User" );
		else
			this.login = l;
	}
	
	/**
	 * Sets the given parameter as the user's password
	 * @param p	(String) What we get
	 */
	public void setPassword( String p )
		throws UserException
	{
		if ( p.equals(new String("")) )
			throw new UserException( "Empty password for User" );
		else
			this.password = p;
	}
	
	/**
	 * @return <code>(String)</code> The user's data
	 */
	public String toString()
	{
		return new String(login + " " + password);
	}

}
