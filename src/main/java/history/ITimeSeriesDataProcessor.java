/*
 * Callback interface that receives a parsed time series, or a failure reason.
 */
package history;

public interface ITimeSeriesDataProcessor {
    void onTimeSeriesDataReceived(TimeSeriesData timeSeries);

    void fail(String reason);
}
