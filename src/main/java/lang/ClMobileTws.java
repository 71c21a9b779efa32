/*
 * Builds a second table that pairs product-name tokens, such as ${mobileTws}, with their text,
 * choosing the product name once at class initialization from Control.standaloneProbLab. Its
 * TWS_ACCOUNT entry is read from CL, so CL must be able to answer when this class first loads.
 */
package lang;

import control.Control;

import persistent.AbstractConfigMap;

public class ClMobileTws {

	public static final String IB = "${companyName}";

	public static final String I_BROKERS = "%I_BROKERS";
	
	public static final String MOBILE_TWS = "${mobileTws}";
	public static final String MOBILE_TWS_COMMON = "mobileTWS";

	public static final String TWS_FOR_BLACKBERRY = "TWS for BlackBerry (R)";
	
	public static final String BB_TWS = "%bbTws";
	
	private final static String IB_PROBABILITY_LAB = "ExampleCo Probability Lab";
	
	private static final AbstractConfigMap MAP  = new AbstractConfigMap();
	
	public static final String INT_BROK_LLC = "%INT_BROK_LLC";
	
	public static final String WWW_IBKR = "%WWW_IBKR"; 	
	public static final String TWS_ACCOUNT = "%TWS_ACCOUNT";

	static {
		String productName;
		if (Control.standaloneProbLab()) {
			productName = IB_PROBABILITY_LAB;
		} else {
			productName = MOBILE_TWS_COMMON;
		}
		
		MAP.put( IB, "ExampleCo" );
		MAP.put( MOBILE_TWS, productName);
		MAP.put( MOBILE_TWS_COMMON, productName);
		MAP.put( TWS_FOR_BLACKBERRY, TWS_FOR_BLACKBERRY);
		MAP.put( BB_TWS, "bbTws");
		
		// Reads CL during static initialization; ClWhiteLabeledTws does the same with
		// TRADING_ACCOUNT.
		String twsAccount = CL.get(CL.TWS_ACCOUNT);
		MAP.put( TWS_ACCOUNT, twsAccount);
	}
	
	static AbstractConfigMap langMap() {
		return MAP;
	}	
}
