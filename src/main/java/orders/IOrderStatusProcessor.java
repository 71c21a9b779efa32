/*
 * Gets parsed order status messages, a timeout, or a failure text.
 */
package orders;

public interface IOrderStatusProcessor {
    void onOrderStatus(OrderStatusMessage message);
    void failOnTimeout();
    void fail(String msg);
}
