/*
 * Bit values for the data-flags tag of a trades request. They use the same bit positions as
 * TradeDetailsFlags but cover only a subset of those fields.
 */
package trades;

public class TradesFlags {
	public static final int EXECUTION_ID = 1;
	public static final int SYMBOL = 2;
	public static final int SIDE = 4;
	public static final int DESCRIPTION = 8;
	
	public static final int TRADE_TIME = 16;
	public static final int SIZE = 32;
	public static final int TRADE_PRICE = 64;

	public static final int EXCHANGE = 1024;

	public static final int COMMISSION = 2048;
	public static final int COMPANY_NAME = 16384;
	
	public static final int CONTRACT_DESCRIPTION_1 = 32768;
	public static final int CONTRACT_DESCRIPTION_2 = 65536;
	public static final int SEC_TYPE = 131072;
	public static final int LISTING_EXCHANGE = 262144;
	
	public static final int AVAILABLE_CHART_PERIODS = 524288;

	/**
	 * The OR of every constant above:
	 * 1+2+4+8+16+32+64+1024+2048+16384+32768+65536+131072+262144+524288 = 1035391.
	 */
	public static final int ALL = 1035391;
}
