/*
 * Callback contract for a market data consumer: it names its request type, receives parsed
 * messages, or receives failure text.
 */
package mktdata;

public interface IMarketDataProcessor
{
    public static final int NORMAL_DATA_REQUEST_TYPE = 1;
    public static final int SCANNER_DATA_REQUEST_TYPE = 2;
    public static final int MARKET_STATS_DATA_REQUEST_TYPE = 3;

    public int dataRequestType();
    public void onMarketData( MarketDataMessage msg);
    public void fail( String txt);
}
