/*
 * Stop types for an attached order, each wrapping an OrderTypeToken whose display name is read
 * again on every string() call. get() reverses that mapping with an exact match and returns null
 * when the text is empty or matches neither STOP nor STOP_LIMIT.
 */
package branelia.shared.activity.orders;

import orders.OrderTypeToken;

import utils.S;

public enum AttachStopType {

	STOP(OrderTypeToken.STOP),
	STOP_LIMIT(OrderTypeToken.STOP_LIMIT);
	
	private final OrderTypeToken m_orderTypeToken;
	
	public String string() {
		return m_orderTypeToken.displayName();
	}
	
	public OrderTypeToken orderTypeToken() {
		return m_orderTypeToken;
	}
	
	private AttachStopType(OrderTypeToken type) {
		m_orderTypeToken = type;
	}
	
	public static AttachStopType get(String value) {
		if (S.isNull(value)) {
			return null;
		}
		for (AttachStopType m : values()) {
			if (m.string().equals(value))
				return m;
		}
		return null;
	}
}
