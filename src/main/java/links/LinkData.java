/*
 * Immutable link entry made of a header, a url or phone target, a property string and a type code.
 * Property letters are tested by substring, so "AE" is both an action and opened externally.
 * BULLETNS_ITEM_CRITERIA filters lists down to action links whose url is the bulletins address.
 */
package links;

import utils.ICriteria;
import utils.S;

public class LinkData {
	/**
	 * Rejects non-LinkData items rather than casting them.
	 */
	public static final ICriteria BULLETNS_ITEM_CRITERIA = new ICriteria() {
		public boolean accept(Object item) {
			return (item instanceof LinkData) ? ((LinkData)item).openBulletins() : false;
		}
	};
	
	private static final String SHOW_BULLETINS = "mobiletws://showBulletins";
	
	private static final String ACTION = "A";
	private static final String OPEN_EXTERNALLY = "E";
	/**
	 * Type codes other than 0 and 1 are neither url nor phone, and toString adds no suffix for
	 * them.
	 */
	private static final int URL_TYPE = 0, PHONE_TYPE = 1;
		
	private final String m_header;
	private final String m_url;
    private final String m_linkProp;
    private final int m_infoType;
        	
	public String header() { return m_header; }
	public String url() { return m_url; }
	public String linkProp() { return m_linkProp; }
	public boolean isPhone() { return m_infoType == PHONE_TYPE; }
	public boolean isUrl() { return m_infoType == URL_TYPE; }
	public int type() { return m_infoType; }
	
	public boolean openExternally() { return S.isNotNull(m_linkProp) && m_linkProp.indexOf(OPEN_EXTERNALLY) >= 0; } 
	public boolean isAction() { return S.isNotNull(m_linkProp) && m_linkProp.indexOf(ACTION) >= 0; }
	public boolean openBulletins() { return isAction() && S.isNotNull(m_url) && m_url.equalsIgnoreCase(SHOW_BULLETINS); }
	
	/**
	 * Defaults to an external url link.
	 */
	public LinkData(String header, String url) {
		this(header, url, OPEN_EXTERNALLY);
	}
	
	public LinkData(String header, String url, String linkProp) {
		this(header, url, linkProp, URL_TYPE);
	}

	public LinkData(String header, String url, String linkProp, int infoType) {
		m_header = header;
		m_url = url;
		m_linkProp = linkProp;
		m_infoType = infoType;
	}
	
	public static LinkData createUrlData(String header, String url) {
		return new LinkData(header, url, OPEN_EXTERNALLY, URL_TYPE);
	}

	/**
	 * Stores the number in the url field; only the type code marks it as a phone.
	 */
	public static LinkData createPhoneData(String header, String url) {
		return new LinkData(header, url, OPEN_EXTERNALLY, PHONE_TYPE);
	}
	
	public String toString() {
		return m_header + " " + m_url + 
		(isUrl() ? " (url)" : isPhone() ? " (phone)" : "") + 
		(S.isNotNull(m_linkProp) ? ( " properties:" + m_linkProp ) : "");
	}
}
