package trades;

/**
 * Told when the server notifies that a trade happened.
 */
public interface ITradeOccuredListener {
    void tradeOccured();
}
