/*
 * Closed set of authentication token types, each an integer code paired with a text label; the
 * private constructor stops any other values being made.
 */
package auth2;

import utils.IntCodeText;

public class AuthTokenType extends IntCodeText {
    public static AuthTokenType NULL = new AuthTokenType(-1, "NULL");
    public static AuthTokenType PWD = new AuthTokenType(0, "PWD");
    public static AuthTokenType SOFT = new AuthTokenType(2, "SOFT");
    //permanent token authentication (token is derived from k)
    public static AuthTokenType PERMANENT = new AuthTokenType(4, "PERMANENT");

	public static boolean isPermanent(AuthTokenType type) { return type == PERMANENT; }
	/**
	 * Compares against PERMANENT's code 4, so callers holding a raw int need no lookup of the
	 * constant.
	 */
	public static boolean isPermanent(int type) { return type == PERMANENT.code(); }
	
	private AuthTokenType(int code,String text) {
		super(code,text);
	}
}
