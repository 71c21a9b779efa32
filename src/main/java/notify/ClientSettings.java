/*
 * Keeps client setting strings in a Hashtable keyed by name. Booleans are stored in FixTag's
 * encoded string form and decoded on read. getSettings turns the whole table into tag/value pairs
 * for sending.
 */
package notify;

import java.util.Enumeration;
import java.util.Hashtable;

import messages.FixPair;
import messages.tags.FixTag;

public class ClientSettings {

    public static final String FROZEN = "frozen";
	public static final String FOREX_PRECISION = "fxp";
	/**
	 * A raw Hashtable whose keys and values are Strings, cast back on every read.
	 */
	private final Hashtable m_status = new Hashtable();
	
	public ClientSettings() { }
	public ClientSettings(Boolean frozen, Boolean forexPrecission) {
		setBoolean(FROZEN, frozen);
		setBoolean(FOREX_PRECISION, forexPrecission);		
	}
	
	public boolean containsShowLastKnownQuote() {
		return m_status.containsKey(FROZEN);
	}

	public boolean containsShowForexPrecision() {
	    return m_status.containsKey(FOREX_PRECISION);
	}


	public void setBoolean(String key, Boolean value) {
		m_status.put(key, FixTag.toFixEncodable(value));
	}
	
	public void set(String key, String value) {
		m_status.put(key, value);
	}
	public String get(String key) {
		return (String)m_status.get(key);
	}
	
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	/**
	 * Returns defaultValue only when the key is absent. A value that is present is decoded by
	 * FixTag.fromFixEncodable.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = (String)m_status.get(key);
		return value != null ? 
				FixTag.fromFixEncodable(value).booleanValue() : 
					defaultValue;
	}
	
	/**
	 * The array has one slot per entry. Pair order follows the Hashtable's key enumeration, which
	 * is not insertion order.
	 */
	public FixPair[] getSettings() {
		FixPair[] settings = new FixPair[m_status.size()];
		int i = 0;
		for (Enumeration it = m_status.keys(); it.hasMoreElements(); ) {
			String tag = (String)it.nextElement();
			String value = (String)m_status.get(tag);
			settings[i] = new FixPair(tag, value);
			i++;
		}
		return settings;
	}
}
