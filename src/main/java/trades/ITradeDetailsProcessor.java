package trades;

/**
 * Receives the trade details reply, or fail with the reason.
 */
public interface ITradeDetailsProcessor {
    void onTradeDetails(Trade trade);

    void fail(String reason);
}
