/*
 * Callback interface that receives a market-data availability string through onUpdated.
 */
package control;

public interface IMarketDataAvailabilityListener {
    void onUpdated(String mktDataAvailability);
}
