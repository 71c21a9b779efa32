/*
 * Holds a login name, a password and optional permanent token bytes. On construction the login is
 * lower-cased and the password is cut to the server's length limit. Static helpers recognise the
 * demo accounts, the FREE and NULL sentinels, and the characters allowed in a username.
 */
package login;

import utils.S;

public class UserCredentials {
	private static final String FIX_USERNAME_PREFIX = "S";
    public static final UserCredentials EDEMO = new UserCredentials("edemo", "demouser");
    public static final UserCredentials FREE = new UserCredentials("","");
    public static final UserCredentials NULL =  new UserCredentials(null, null);
    public static final UserCredentials[] DEMOUSER_LIST = {EDEMO, new UserCredentials("pdemo", "demouser"), new UserCredentials("fdemo", "demouser"),
        new UserCredentials("fxdemo", "demouser"), new UserCredentials("idemo", "demouser"), new UserCredentials("pmdemo", "demouser"),
        new UserCredentials("mcdemo", "demouser"), new UserCredentials("mdemo", "demouser"), new UserCredentials("cdemo", "demouser")};
    private static final char CHAR_A = 'a';
    private static final char CHAR_Z = 'z';
    private static final char CHAR_0 = '0';
    private static final char CHAR_9 = '9';
    private static final char CHAR_PERIOD = '.';
    private static final char CHAR_UNDERSCORE = '_';
    private static final int MAX_SERVER_PASSWORD_LENGTH = 8;
    private final String m_login;
    private final String m_password;
	private static final String DEMOUSER_PASSWORD = "demouser";
	private byte[] m_pst;
	

    public String loginName() {
        return m_login;
    }


    public String password() {
        return m_password;
    }
    
	public byte[] pst() {
		return m_pst;
	}  

    public UserCredentials(String login, String password) {
        this(login, password, null);
    }
    
    /**
     * A null login stays null. A password longer than 8 characters is cut, e.g. "secret123"
     * becomes "secret12"; null or shorter passwords are kept as given.
     */
    public UserCredentials(String login, String password, byte[] pst) {
    	m_login = login != null ? login.toLowerCase() : null;
    	// The token bytes are copied, so later changes to the caller's array do not reach these
    	// credentials.
    	if (pst != null) { 
    		m_pst = new byte[pst.length];
    		System.arraycopy(pst, 0, m_pst, 0, m_pst.length);
    	}
        // server accepts at most MAX_SERVER_PASSWORD_LENGTH characters
    	m_password = S.isNotNull(password) && password.length() > MAX_SERVER_PASSWORD_LENGTH ? password.substring(0, MAX_SERVER_PASSWORD_LENGTH) : password;
    }

    public boolean isDemoUser() {
        return isDemoUser(m_login);
    }

	public boolean isFreeUser() {
		// Identity check: only the FREE constant counts, not a new instance with empty strings.
		return this == UserCredentials.FREE;
	}

    /**
     * Compares exactly, case-sensitively, against DEMOUSER_LIST; the instance method passes the
     * already lower-cased login. A null login gives false.
     */
    public static boolean isDemoUser(String login) {
    	boolean res = false;
    	if (login != null) {
	    	int length = DEMOUSER_LIST.length;
	    	for (int i = 0; i < length; i++) {
	    		if (DEMOUSER_LIST[i].loginName().equals(login)) {
    				return true;
    			}
	    	}
    	}
        return res;
    }
    
    public String sUserName() {
		// e.g. login "edemo" gives "Sedemo".
		return FIX_USERNAME_PREFIX + m_login;
	}
    
    public boolean hasPermanentToken() {
    	// An empty array counts as no token.
    	return m_pst != null && m_pst.length > 0;
    }
    
    public void clearPermanentToken() {
    	// After clearing, LoginProcessor.tokenType no longer reports PERMANENT.
    	m_pst = null;
    }

    public static boolean isAllowedUsernameCharacter(char ch) {
        // Lower-casing first lets 'A' through; only a-z, 0-9, '.' and '_' are accepted, so '-' or
        // a space is rejected.
        ch = Character.toLowerCase(ch);
        return (ch >= CHAR_A && ch <= CHAR_Z) || (ch >= CHAR_0 && ch <= CHAR_9) || (ch == CHAR_PERIOD) || (ch == CHAR_UNDERSCORE);
    }
    
    @Override
    public String toString() {
        return "UserCredentials[m_login=" + m_login + "]";
    }

  	public static boolean isNull(UserCredentials userCredentials) {
    	// Both null and the NULL sentinel count as absent credentials.
    	return userCredentials == null || userCredentials == UserCredentials.NULL;
    }
}
