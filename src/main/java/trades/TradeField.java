/*
 * Pairs a display name, a request flag bit and a FIX tag descriptor for one trade field. Each
 * constructor registers the new instance with TradeFields, so creation order sets the order in
 * which fields are parsed.
 */
package trades;

import messages.tags.FixTags;

public class TradeField {
	private final String m_name;
	private final int m_flag;
	private final FixTags.FixTagDescription m_description;

	public FixTags.FixTagDescription description() {
		return m_description;
	}

	public int flag() {
		return m_flag;
	}

	public String name() {
		return m_name;
	}

	public TradeField(String name, int flag, FixTags.FixTagDescription description) {
		m_name = name;
		m_flag = flag;
		m_description = description;
		TradeFields.add(this);
	}
	
	/**
	 * Boxed because TradeFields looks the id up as a Hashtable key.
	 */
	public Integer fixId() {
		return new Integer(m_description.fixId());
	}
}
