/*
 * Callback interface that receives a raw time-series replay message, or a failure reason.
 */
package history;

public interface ITimeSeriesProcessor {
    void onTimeSeriesReceived(TimeSeriesReplayMessage message);

    void fail(String reason);
}
