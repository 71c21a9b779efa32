/*
 * Callbacks for changes to an order's status and for failures, including timeout.
 */
package orders;

public interface IOrderStatusListener {
    public abstract void orderChanged();

    public abstract void failOnTimeout();

    public abstract void fail(String msg);
}
