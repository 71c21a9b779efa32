/*
 * Lists the option account codes as single characters and maps each one to its display name. ALL
 * holds all nine codes, starting with UNKNOWN. getOaStrFromOa returns the matching name, and any
 * character not in the list gets the same "???" text as UNKNOWN.
 */
package orders;

public class OptionAcct {
	public static final char UNKNOWN       = '?';
	public static final char SPECIALIST    = 'y';
	public static final char FARMM         = 'n';
	public static final char ISEMM         = 'm';
	public static final char FIRM          = 'f';
	public static final char CUSTOMER      = 'c';
	public static final char BD            = 'b';
	public static final char PROFESSIONAL  = 'v';
	public static final char PER_ACCOUNT   = 'p';
	final static String S_FARMM = "FarMM";
	final static String S_MKTMKR = "Market Maker";
    final static String S_FIRM = "Firm";
    final static String S_CUSTOMER = "Customer";
    final static String S_BD = "Broker Dealer";
    final static String S_PROFESSIONAL = "Professional";
    final static String S_SPECIALIST = "Specialist";
    final static String S_PER_ACCOUNT = "Per Account";
    static final String S_UNKNOWN = "???";

    /**
     * Covers all nine codes declared above, starting with UNKNOWN; the switch below handles the
     * same set.
     */
    public static final char [] ALL = new char [] { 
        UNKNOWN, 
        BD, 
        CUSTOMER, 
        FIRM, 
        ISEMM, 
        FARMM, 
        SPECIALIST, 
        PROFESSIONAL, 
        PER_ACCOUNT };

    /**
     * ISEMM maps to the market maker name; any unlisted character falls to the default and gives
     * "???".
     */
    static public String getOaStrFromOa(char optionAcct) {
	String s;
	switch (optionAcct) {
	    case UNKNOWN:      s = S_UNKNOWN;      break;
	    case BD:           s = S_BD;           break;
	    case CUSTOMER:     s = S_CUSTOMER;     break;
	    case FIRM:         s = S_FIRM;         break;
	    case ISEMM:        s = S_MKTMKR;       break;
	    case FARMM:        s = S_FARMM;        break;
	    case SPECIALIST:   s = S_SPECIALIST;   break;
	    case PROFESSIONAL: s = S_PROFESSIONAL; break;
	    case PER_ACCOUNT:  s = S_PER_ACCOUNT;  break;
	    default:           s = S_UNKNOWN;      break;
	}
	return s;
    }
}
