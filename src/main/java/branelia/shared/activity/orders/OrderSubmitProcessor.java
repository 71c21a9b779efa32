/*
 * Routes the server's answers to an order submit into state changes on the owning subscription.
 * Every terminal outcome (done, warnings, timeout, failure) ends by releasing the transmit lock. A
 * confirmation request only switches state and leaves the lock held while the user answers.
 */
package branelia.shared.activity.orders;

import java.util.Hashtable;

import orders.ConfirmOrderRequest;
import orders.IOrderSubmitResponseProcessor;
import orders.OrderSubmitMessage;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;
import utils.StringUtils;

/**
 * Handles the server responses to an order submit.
 */
public class OrderSubmitProcessor implements IOrderSubmitResponseProcessor {
    
    private BaseOrderSubscription<?> m_subscription;
    
    public OrderSubmitProcessor(BaseOrderSubscription<?> orderSubscription) {
        m_subscription = orderSubscription;
    }
    
    // ---- IOrderSubmitResponseProcessor ----
    @Override
    public void onOrderSubmitted(OrderSubmitMessage orderSubmitMessage) {
        Hashtable warnings = orderSubmitMessage.getWarnings();
        Long orderId = orderSubmitMessage.orderId();
        Long parentId = orderSubmitMessage.parentOrderId();
        
        // Warnings go to a separate state that carries the order and parent ids. Without warnings,
        // the order goes straight to the done state.
        if (warnings != null) {
            if (S.debugEnabled()) {
                S.debug(StringUtils.concatAll(" warnings: ", warnings));
            }
            m_subscription.setSubmitWarningsState(warnings, orderId, parentId);
        } else {
            m_subscription.setOrderDoneState(orderId, parentId);
        }
        
        m_subscription.clearTransmitLock();
    }

    @Override
    public void onConfirmation(ConfirmOrderRequest req) {
        m_subscription.setTransmitConfirmationState(req);
    }

	@Override
	public void failOnTimeout() {
        S.err("Order submit fail on timeout");
        // A timeout is handled more strongly than an ordinary failure: the message is shown and
        // the user is logged out.
        m_subscription.setMessageStateAndLogout(L.getString(R.string.ERROR_COMMUNICATING_WITH_SERVER));
        m_subscription.clearTransmitLock();
	}

    @Override
    public void fail(String msg) {
        // erase the current state before showing the error
        m_subscription.clearStateSync(null);
        S.err("Order submit fail:" + msg);
        m_subscription.setMessageState(msg);
        m_subscription.clearTransmitLock();
    }
}
