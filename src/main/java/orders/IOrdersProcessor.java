package orders;

/**
 * Receives live orders replies and pushes, or fail with the reason.
 */
public interface IOrdersProcessor {
    void onOrders(OrdersReplyMessage message);

    void fail(String reason);
}
