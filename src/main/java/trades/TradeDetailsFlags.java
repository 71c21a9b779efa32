/*
 * Bit values for the data-flags tag of a trade-details request; each is a distinct power of two,
 * so they are OR-ed together to choose which fields the reply should carry.
 */
package trades;

public class TradeDetailsFlags {
	public static final int EXECUTION_ID = 1;
	public static final int SYMBOL = 2;
	public static final int SIDE = 4;
	public static final int DESCRIPTION = 8;
	
	public static final int TRADE_TIME = 16;
	public static final int SIZE = 32;
	public static final int TRADE_PRICE = 64;

	public static final int REAL_PNL = 128;
	public static final int ORDER_REF = 256;
	public static final int SUBMITTER = 512;
	public static final int EXCHANGE = 1024;

	public static final int COMMISSION = 2048;
	public static final int NET_AMOUNT = 4096;
	public static final int ACCOUNT = 8192;
	public static final int COMPANY_NAME = 16384;
	
	public static final int CONTRACT_DESCRIPTION_1 = 32768;
	public static final int CONTRACT_DESCRIPTION_2 = 65536;
	public static final int SEC_TYPE = 131072;
	public static final int LISTING_EXCHANGE = 262144;
	
	public static final int AVAILABLE_CHART_PERIODS = 524288;
	public static final int EXCH_EXEC_ID = 1048576;
	public static final int EXCH_ORDER_ID = 2097152;
	public static final int ORDER_ID = 4194304;
	
	/**
	 * 2^23 - 1, which sets all 23 bits from EXECUTION_ID (1) through ORDER_ID (4194304).
	 */
	public static final int ALL = 8388607;
}
