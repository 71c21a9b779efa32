/*
 * Builds outgoing alert requests. Each factory returns an anonymous AlertsMessage whose addExtra
 * writes a sub-message type tag and then that request's own fields. The two-argument details
 * factories both call the three-argument form: the MTA one passes only a tool id, and the order
 * one passes only an order id.
 */
package alerts;

import messages.BaseMessage;
import messages.tags.FixTags;

public class AlertsMessage extends BaseMessage {
	public static final String TYPE = "t";
	
//*** sub message types ***
	// alerts request
	public static final char REQ_ALERTS = 'l';	
	
	// delete alert requests
	private static final char REQ_DELETE_ALERT = 'c';
	
	// activate alert requests
	private static final char REQ_ACTIVATE_ALERT = 'a';

	// send alert requests
	private static final char REQ_SEND_ALERT = 's';
	
	// alert details requests
	public static final char REQ_ALERT_DETAILS = 'd';
	
	// alert ack message
	private static final char REQ_ACK_ALERT = 'v';
//***

//*** query ***	
	private static final char DETAILS_QUERY = 'Q';
	private static final char DETAILS_SUBSCRIBE = 'S';	
//***
	
	public AlertsMessage() {
		super(TYPE);
	}

	/**
	 * The account is captured by the anonymous subclass and written only when addExtra streams the
	 * message.
	 */
	public static AlertsMessage createAlertsRequest(final String account) {
		AlertsMessage ret = new AlertsMessage() {
			@Override
			public void addExtra(StringBuffer buf) {
				FixTags.SUBMSG_TYPE.toStream(buf, REQ_ALERTS);
				FixTags.ACCOUNT.toStream(buf, account);
			}
		};
		// Every factory assigns a request id here before returning the message.
		ret.addRequestId();
		return ret;
	}
		
	public static AlertsMessage createMtaAlertDetailsRequest(final Long toolId, final boolean subscribe) {
		return createAlertDetailsRequest(null, subscribe, toolId);
	}

	public static AlertsMessage createAlertDetailsRequest(final Long orderId, final boolean subscribe) {
		return createAlertDetailsRequest(orderId, subscribe, null);
	}
	
	public static AlertsMessage createAlertDetailsRequest(final Long orderId, final boolean subscribe, final Long toolId) {
		AlertsMessage ret = new AlertsMessage() {
			@Override
			public void addExtra(StringBuffer buf) {
				FixTags.SUBMSG_TYPE.toStream(buf, REQ_ALERT_DETAILS);
				// A subscription writes 'S' in the query type tag, and a one-time query writes
				// 'Q'.
				FixTags.QUERY_TYPE.toStream(buf, subscribe ? DETAILS_SUBSCRIBE : DETAILS_QUERY);
				// Each id is written only when it is non-null. Passing both ids writes both tags,
				// and passing neither writes only the sub-type and the query type.
				if (orderId != null)
					FixTags.ORDER_ID.toStream(buf, orderId);
				if (toolId != null)
					FixTags.TOOL_ID.toStream(buf, toolId.toString());
			}
		};
		ret.addRequestId();
		return ret;
	}
	
	public static AlertsMessage createDeleteAlertRequest(final Long orderId, final boolean deleteAll) {
		AlertsMessage ret = new AlertsMessage() {
			@Override
			public void addExtra(StringBuffer buf) {
				FixTags.SUBMSG_TYPE.toStream(buf, REQ_DELETE_ALERT);
				// With deleteAll set, the order id tag carries -1 instead of orderId, so the given
				// id is ignored; createDeleteAlertRequest(42L, true) streams -1.
				FixTags.ORDER_ID.toStream(buf, deleteAll ? new Long(-1) : orderId);
			}
		};
		ret.addRequestId();
		return ret;
	}
	
	public static AlertsMessage createActivateAlertRequest(final Long orderId, final boolean active, final boolean activateAll) {
		AlertsMessage ret = new AlertsMessage() {
			@Override
			public void addExtra(StringBuffer buf) {
				FixTags.SUBMSG_TYPE.toStream(buf, REQ_ACTIVATE_ALERT);
				FixTags.ALERT_ACTIVE.toStream(buf, active);
				// Uses the same -1 substitution as delete; the active flag is written before the
				// id.
				FixTags.ORDER_ID.toStream(buf, activateAll ? new Long(-1) : orderId);
			}
		};
		ret.addRequestId();
		return ret;	
	}
	
	public static AlertsMessage createSendAlertRequest(final boolean newAlert, final AlertInfo data) {
		AlertsMessage ret = new AlertsMessage() {
			@Override
			public void addExtra(StringBuffer buf) {
				FixTags.SUBMSG_TYPE.toStream(buf, REQ_SEND_ALERT);
				// The alert writes its own fields and receives true for an existing alert and
				// false for a new one.
				data.toFixStream(buf, !newAlert);
			}
		};
		ret.addRequestId();
		return ret;
	}
	
	public static AlertsMessage createAlertAckRequest(final Long orderId) {
		AlertsMessage ret = new AlertsMessage() {
			@Override
			public void addExtra(StringBuffer buf) {
				FixTags.SUBMSG_TYPE.toStream(buf, REQ_ACK_ALERT);
				FixTags.ORDER_ID.toStream(buf, orderId);
			}
		};
		ret.addRequestId();
		return ret;
	}
}
