/*
 * Gets the submit result, a confirmation request to answer, a timeout, or a failure text.
 */
package orders;

public interface IOrderSubmitResponseProcessor {
    void onOrderSubmitted(OrderSubmitMessage message);
    void onConfirmation(ConfirmOrderRequest confirmRequest);
    void failOnTimeout();
    void fail(String msg);
}
