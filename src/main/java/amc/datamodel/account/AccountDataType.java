/*
 * Fixed set of account data types, each with a localized name, a one-character code passed as the
 * request type, and a loading message built once. Instances are compared by reference, both as
 * cache keys and in the type checks of the account logic.
 */
package amc.datamodel.account;

import lang.CL;

import utils.StringUtils;

public class AccountDataType {
    public static final AccountDataType MKT_VALUE		  = new AccountDataType( CL.get( CL.MKT_VALUE), 'K');
    public static final AccountDataType FUNDS			  = new AccountDataType( CL.get( CL.FUNDS), 'F');
    public static final AccountDataType MARGINS			  = new AccountDataType( CL.get( CL.MARGINS), 'M');
    public static final AccountDataType BALANCES		  = new AccountDataType( CL.get( CL.BALANCES), 'B');
    public static final AccountDataType[] ACCOUNT_DATA_TYPES = new AccountDataType[] { BALANCES, MARGINS, FUNDS, MKT_VALUE };
    
    private final String m_name;
    private final char m_type;
    private final String m_loadingString;
    
    public String name() 	{ return m_name; }
	public char type() { return m_type; }

	protected AccountDataType( String name, char type) {
    	this.m_name = name;
    	this.m_type = type;
    	// Localized LOADING text, a space, the name and an ellipsis.
    	m_loadingString = StringUtils.concatAll( CL.get( CL.LOADING), " ", name(), "...");
	}
	
	public String loadingString() 	{ return m_loadingString; }
}
