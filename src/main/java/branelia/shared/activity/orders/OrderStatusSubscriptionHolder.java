/*
 * Tracks the live status of one order. It creates a status record for the order id and feeds its
 * events to an inner listener. Failures and timeouts become message states on the order
 * subscription. A change clears the waiting state and, if a provider is attached, refreshes it
 * from the order data. restore attaches the edit provider and store detaches it, so updates
 * arriving in between are not pushed to any provider.
 */
package branelia.shared.activity.orders;

import control.Control;

import orders.AbstractOrderData;
import orders.IOrderStatusListener;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class OrderStatusSubscriptionHolder {
    private OrderStatusRecord m_statusRecord;
    private IOrderSubscription m_subscription;
    private OrderStatusListener m_orderStatusListener = new OrderStatusListener();
    /**
     * Guards subscribe and unsubscribe, so each call is made once per state change.
     */
    private boolean m_subscribed;

    OrderStatusRecord statusRecord() {
        return m_statusRecord;
    }

    OrderStatusListener orderStatusListener() {
        return m_orderStatusListener;
    }

    void orderStatusListener(OrderStatusListener orderStatusListener) {
        m_orderStatusListener = orderStatusListener;
    }

    public OrderStatusSubscriptionHolder(IOrderSubscription orderSubscription, Long orderId) {
        m_subscription = orderSubscription;
        m_statusRecord = Control.instance().createOrderStatusRecord(orderId);
    }

    protected AbstractOrderData getOrderData(OrderRulesResponse orderRules) {
        return new AbstractOrderData.StatusRecordOrderData(m_statusRecord, orderRules);
    }

    public void restore(IOrderEditProvider editProvider) {
        // When the record already holds a message, the last known state is replayed at once
        // instead of waiting for the next event.
        m_orderStatusListener.provider(editProvider);

        // fire live status updates from last known order state
        if (m_statusRecord.messageNotNull()) {
            m_orderStatusListener.orderChanged();
        }
    }

    public void store() {
        m_orderStatusListener.provider(null);
    }

    /**
     * Subscribes the record with the shared listener; the parameter is not used.
     */
    protected void subscribe(@SuppressWarnings("unused") IOrderSubscription orderSubscription) {
        if (m_statusRecord != null && !m_subscribed) {
            m_statusRecord.subscribe(m_orderStatusListener);
            m_subscribed = true;
        }
    }

    protected void unsubscribe() {
        if (m_statusRecord != null && m_subscribed) {
            m_statusRecord.unsubscribe();
            m_subscribed = false;
        }
    }

    private class OrderStatusListener implements IOrderStatusListener {

        private IOrderEditProvider m_provider;

        void provider(IOrderEditProvider provider) {
            m_provider = provider;
        }
        @Override
        public void fail(String message) {
            // just display message
            if (m_subscription != null) {
                m_subscription.setMessageState(message);
            }
        }

        @Override
        public void failOnTimeout() {
            if (m_subscription != null) {
                m_subscription.setMessageState(L.getString(R.string.TIMEOUT));
            }
        }

        @Override
        public void orderChanged() {
            // Clears the waiting state before any refresh, even when no provider is attached.
            m_subscription.clearHourglassStateIfNeeded(); // need to switch back state from wait
            if (m_provider != null) {
                m_provider.updateFromOrderData();
            }
        }
    }
}
