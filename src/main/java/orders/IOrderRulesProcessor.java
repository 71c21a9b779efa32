package orders;

/**
 * Receives the order rules reply, or fail with the reason.
 */
public interface IOrderRulesProcessor {
    void onOrderRules(OrderRulesResponse response);

    void fail(String msg);
}
