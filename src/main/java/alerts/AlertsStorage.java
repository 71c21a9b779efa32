/*
 * Keeps the client-side list of alerts. requestAlerts stores a listener and sends an alerts
 * request, and AlertsCommand routes the reply back to onAlerts or fail. Successful replies are
 * merged through the inherited updateOrders, and failures go to the current listener if one is
 * set. The outstanding request id is kept in m_requestId, so each new request first removes the
 * previous command.
 */
package alerts;

import account.Account;

import control.Control;

import messages.BaseMessage;

import orders.IOrdersListener;

import utils.AbstractStorage;
import utils.BaseDataRecord;
import utils.S;
import utils.StringUtils;

public class AlertsStorage extends AbstractStorage implements IAlertsProcessor {
	private String m_requestId;
	
	/**
	 * Empty, so no halted check runs for any alert id.
	 */
	@Override
	protected void checkHaltedIfNeeded(Object orderId) {
	}
	
	protected boolean supportChildOrdersShift() { return false; }

	@Override
	protected BaseDataRecord createDataRecord(BaseMessage order) { 
		return new AlertsDataRecord(order); 
	}
	
	private static Control control() { return Control.instance(); }
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void fail(String reason) {
		S.err("requestAlerts fail: " + reason);
		IOrdersListener listener = listener();
		if (listener != null)
			listener.requestFailed(reason);
	}

	@Override
	public void onAlerts(AlertsReplyMessage message) {
		if (S.extLogEnabled()) {
			S.log( StringUtils.concatAll(
					"requestAlerts OK: ",
					message
			) );
			S.log( StringUtils.concatAll(
					"Received ",
					Integer.toString( message.orders().size() ),
					" alert records." 
			) );
		}
		updateOrders(message);
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void requestAlerts(Account account, IOrdersListener listener) {
		listener(listener);
		String accountId = account.account();
		requestAlerts(accountId, this);
	}

	private void requestAlerts(String accountId, IAlertsProcessor processor) {
		Control ctrl = control();
		// Drops the previous request's command, if any, before m_requestId is replaced by the new
		// one.
		ctrl.removeCommand(m_requestId);
		BaseMessage message = AlertsMessage.createAlertsRequest(accountId);		
		AlertsCommand command = new AlertsCommand(processor);
		m_requestId = ctrl.sendMessage(message, command);
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// unsubscribes by sending an alerts request with an empty account
	public void unsubscribeForAlerts() { 
		IAlertsProcessor processor = new IAlertsProcessor() {
			@Override
			public void fail(String reason) {
				// Both outcomes run clean first, so the request bookkeeping is cleared whether the
				// unsubscribe succeeds or fails.
				clean();
				S.err("requestAlerts fail: " + reason);
			}
			@Override
			public void onAlerts(AlertsReplyMessage message) {
				clean();
				if (S.extLogEnabled()) {
					S.log("unsubscribeAlerts OK");
				}
			}
			protected void clean() {
				Control ctrl = control();
				ctrl.removeCommand(m_requestId);
				m_requestId = null;
				ctrl.unsetCommand( new AlertsCommand(null) );
			}
		};
		// An empty account makes this an unsubscribe. Its reply goes to the anonymous processor
		// rather than to this storage, so onAlerts and the listener are not involved.
		requestAlerts("", processor);
		listener(null);		
	}
}
