/*
 * Choices for an attached order, each holding its localised display text, which is looked up once
 * when the enum is initialised. get() maps a display text back to its constant with an exact,
 * case-sensitive match and returns null for empty or unknown text.
 */
package branelia.shared.activity.orders;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

public enum AttachOrderType {

	NONE(R.string.NONE),
	PROFIT_TAKER(R.string.PROFIT_TAKER),
	STOP_LOSS(R.string.STOP_LOSS),
	BRACKET(R.string.BRACKET);
	
	private String m_string;
	
	public String string() {
		return m_string;
	}
	
	private AttachOrderType(int strId) {
		m_string = L.getString(strId);
	}
	
	public static AttachOrderType get(String value) {
		if (S.isNull(value)) {
			return null;
		}
		for (AttachOrderType m : values()) {
			if (m.string().equals(value))
				return m;
		}
		return null;
	}
}
