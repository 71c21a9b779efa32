/*
 * Gets an updated order list, flagged as a full subscription or not, or a failure text.
 */
package orders;

import utils.ArrayList;

public interface IOrdersListener {
    void ordersChanged(ArrayList orders, boolean fullSubscription);

    void requestFailed(String msg);
}
