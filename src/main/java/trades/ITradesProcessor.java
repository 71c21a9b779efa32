package trades;

/**
 * Receives trades replies and pushes, or fail with the reason.
 */
public interface ITradesProcessor {
    void onTrades(TradesReplyMessage message);

    void fail(String msg);
}
