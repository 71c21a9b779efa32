/*
 * Uses the same token keys as ClMobileTws, but every product and company token maps to one fixed
 * name, and the account token takes CL's TRADING_ACCOUNT text instead of TWS_ACCOUNT.
 */
package lang;

import persistent.AbstractConfigMap;

public class ClWhiteLabeledTws {
	private static final AbstractConfigMap MAP  = new AbstractConfigMap();
	
	static {
		String productName = "ExampleCo Probability Lab";
		MAP.put( ClMobileTws.IB, productName );
		MAP.put( ClMobileTws.MOBILE_TWS, productName);
		MAP.put( ClMobileTws.MOBILE_TWS_COMMON, productName);
		MAP.put( ClMobileTws.TWS_FOR_BLACKBERRY, productName);
		MAP.put( ClMobileTws.BB_TWS, productName);

		String tradingAccount = CL.get(CL.TRADING_ACCOUNT);
		MAP.put( ClMobileTws.TWS_ACCOUNT, tradingAccount);
	}
	
	static AbstractConfigMap langMap() {
		return MAP;
	}

}
