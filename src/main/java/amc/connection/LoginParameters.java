/*
 * Mutable bundle of login state: credentials, a login id, user type, farm name and flags for
 * compete, first-time user, connected and redirect handling. Constructors set the starting values.
 * Setters and onLoggedIn, reset and regenerateId then change them as the session moves on.
 * downgradeToRO derives a separate copy with read-only credentials and leaves this object
 * untouched.
 */
package amc.connection;

import login.UserCredentials;
import login.UserType;

import utils.S;

public class LoginParameters {
	private boolean m_connected = false;

	private UserCredentials m_userCredentials;
	private long m_loginId;
	private boolean m_compete;
	private boolean m_firstTimeUser;
	private UserType m_userType;
	private String m_farmName;
	private boolean m_disableRedirect;
	private boolean m_redirected;
	
	/**
	 * Copies every field, including m_firstTimeUser, m_farmName and m_redirected, which the other
	 * constructors do not take, so the copy starts in exactly the state of src.
	 */
	public LoginParameters(LoginParameters src) { 
		this.m_userCredentials = src.m_userCredentials;
		this.m_loginId = src.m_loginId;
		this.m_compete = src.m_compete;
		this.m_firstTimeUser = src.m_firstTimeUser;
		this.m_userType = src.m_userType;
		this.m_farmName = src.m_farmName;
		this.m_connected = src.m_connected;
		this.m_disableRedirect = src.m_disableRedirect;
		this.m_redirected = src.m_redirected;
	}
	
	public LoginParameters( UserCredentials userCredentials, long loginId, boolean compete, UserType userType, boolean connected, boolean disableRedirect) {
		this.m_userCredentials = userCredentials;
		this.m_loginId = loginId;
		this.m_compete = compete;
		this.m_userType = userType;
		// The connected argument is kept only when the credentials are the FREE instance, compared
		// by reference. With any other credentials the object starts disconnected until onLoggedIn
		// is called.
		this.m_connected = userCredentials == UserCredentials.FREE && connected;
		this.m_disableRedirect = disableRedirect;
	}

	public UserCredentials userCredentials() 			{ return m_userCredentials; }
	public long loginId() 								{ return m_loginId; }
	public boolean compete() 							{ return m_compete; }
	public boolean firstTimeUser() 						{ return m_firstTimeUser; }
	public boolean connected() 							{ return m_connected; }
	public UserType userType() 							{ return m_userType;}
	public String farmName() 							{ return m_farmName;}
	public boolean disableRedirect() 					{ return m_disableRedirect; }
	public boolean redirected() 						{ return m_redirected; }
	
	public void farmName( String val) 					{ this.m_farmName = val; }
	public void compete( boolean val) 					{ this.m_compete = val; }
	public void loginId( long val)	 					{ this.m_loginId = val;}
	public void firstTimeUser( boolean val) 			{ this.m_firstTimeUser = val; }
	public void disableRedirect( boolean val)			{ this.m_disableRedirect = val; }
	public void redirected( boolean val)				{ this.m_redirected = val; }

	public LoginParameters( UserCredentials userCredentials, boolean compete, UserType userType, boolean connected, boolean disableRedirect) {
        // Uses the current time in milliseconds as the login id, the same source regenerateId
        // uses.
        this( userCredentials, System.currentTimeMillis(), compete, userType, connected, disableRedirect);
    }
	
    /**
     * Returns a new copy rather than changing this object. The copy keeps the login name but gets
     * credentials built with a null second argument and the given key, and it is logged.
     */
    public LoginParameters downgradeToRO( byte[] readOnlyAccessKey) {
		LoginParameters result = new LoginParameters( this);
		result.m_userCredentials = new UserCredentials( m_userCredentials.loginName(), null, readOnlyAccessKey);
		S.log( "Downgraded to RO:" + result, true);
		return result;
	}

	public void onLoggedIn() {
		// Marks the session connected and clears compete, so toString no longer prints " compete".
		this.m_connected = true;
		this.m_compete = false;
	}

	public void reset() {
		this.m_connected = false;
	}

	public void regenerateId() {
		this.m_loginId = System.currentTimeMillis();
		
	}
	
	@Override public String toString()  {
		// Dereferences m_userCredentials, so credentials must be set. A null farm name is appended
		// as the text "null".
		return new StringBuffer()
			.append( m_farmName).append( "[user=").append( m_userCredentials.loginName())
			.append( " id=").append( m_loginId)
			.append( " type=").append( m_userType)
			.append( " hasPermanentToken=").append( m_userCredentials.hasPermanentToken())
			.append( m_connected ? " connected" : "")
			.append( m_compete ? " compete" : "")
			.append( m_firstTimeUser ? " firstTimeUser" : "")
			.append( "]")
		.toString();
	}
}
