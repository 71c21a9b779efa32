package orders;

/**
 * Receives the cancel order reply, or fail with the reason.
 */
public interface ICancelOrderProcessor {
    void onOrderCancelled(CancelOrderMessage confirmation);

    void fail(String msg);
}
