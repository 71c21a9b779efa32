/*
 * Defines the fixed set of alert condition kinds, each with a numeric key, a display name, a
 * header text and a supported flag. Lookups scan ALL by key or by display name and return null
 * when nothing matches. getAllSupportedTypes hands out the SUPPORTED array.
 */
package alerts;

import lang.CL;

public class ConditionType {
    /**
     * Most names and headers are localized CL strings; the two MTA entries use literal English
     * text.
     */
    public static ConditionType CONDITION_PRICE = new ConditionType(1, CL.get(CL.PRICE), CL.get(CL.PRICE_ALERT), true);
    public static ConditionType CONDITION_UNKNOWN = new ConditionType(2, CL.get(CL.UNKNOWN_CONDITION), CL.get(CL.UNKNOWN_CONDITION), false);
    public static ConditionType CONDITION_TIME = new ConditionType(3, CL.get(CL.TIME_CONDITION), CL.get(CL.TIME_CONDITION), false);
    public static ConditionType CONDITION_MARGIN = new ConditionType(4, CL.get(CL.MARGIN_CUSHION), CL.get(CL.MARGIN_CUSHION), true);
    public static ConditionType CONDITION_TRADE = new ConditionType(5, CL.get(CL.TRADE), CL.get(CL.TRADE_ALERT), true);
    public static ConditionType CONDITION_VOLUME = new ConditionType(6, CL.get(CL.VOLUME_CONDITION), CL.get(CL.VOLUME_CONDITION), false);
    public static ConditionType CONDITION_PERCENT_CHANGE = new ConditionType(7, CL.get(CL.PERCENT_CHANGE), CL.get(CL.PERCENT_CHANGE), false);
    public static ConditionType MTA_POSITION_NOTIFY = new ConditionType(8, "MTA position", "MTA position", false);
    public static ConditionType MTA_DAILY_PNL_NOTIFY = new ConditionType(9, "MTA account", "MTA Daily PNL", false);
    
    public static final String OPERATOR_LESS_OR_EQUALS = "<=";
    public static final String OPERATOR_MORE_OR_EQUALS = ">=";
    
    /**
     * The order here differs from the key order, which does not matter because each lookup checks
     * every entry.
     */
    private static ConditionType[] ALL = {
    	CONDITION_PRICE,
    	CONDITION_UNKNOWN,
    	CONDITION_TIME,
    	CONDITION_TRADE,
    	CONDITION_MARGIN,
    	CONDITION_VOLUME,
    	MTA_DAILY_PNL_NOTIFY,
    	MTA_POSITION_NOTIFY,
    	CONDITION_PERCENT_CHANGE
    };
    
    /**
     * Holds exactly the three types built with supported true: price, trade and margin.
     */
    private static ConditionType[] SUPPORTED = {
    	CONDITION_PRICE,
    	CONDITION_TRADE,
    	CONDITION_MARGIN
    };
    
    private final int m_key;
    private final String m_displayName;
    private final String m_conditionHeader;
    private final boolean m_supported;

    public int key() { return m_key; }
    public String displayName() { return m_displayName; }
    public String conditionHeader() { return m_conditionHeader; }
    public boolean supported() { return m_supported; }

    private ConditionType(int key, String displayName, String conditionHeader, boolean supported) {
    	m_key = key;
        m_displayName = displayName;
        m_conditionHeader = conditionHeader;
        m_supported = supported;
    }
    
    public static ConditionType[] getAllSupportedTypes() {
    	// Returns the shared array itself, so a caller who writes into it changes what every later
    	// caller sees.
    	return SUPPORTED;
    }
    
	public static ConditionType getByKey(int key) {
		for (int i = 0; i < ALL.length; ++i) {
			if (ALL[i].key() == key) 
				return ALL[i];
		}
		return null;
	}
	
	/**
	 * Matches with equals on the stored display name, so getByDisplayName("MTA account") returns
	 * MTA_DAILY_PNL_NOTIFY, and a name that matches no entry returns null.
	 */
	public static ConditionType getByDisplayName(String displayName) {
		for (int i = 0; i < ALL.length; ++i) {
			if (ALL[i].displayName().equals(displayName))
				return ALL[i];
		}
		return null;
	}
	
	@Override public String toString() {
		return displayName();
	}
}
