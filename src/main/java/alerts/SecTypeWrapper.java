/*
 * Pairs a security type with an optional display name for selection lists. A null type stands for
 * any; it is shown as the localized watermark and keyed as "*".
 */
package alerts;

import contract.SecType;

import lang.CL;

public class SecTypeWrapper {
	private SecType m_secType;
	private String m_displayName;

	private SecTypeWrapper(SecType secType) {
		this(secType, null);
	}
	
	private SecTypeWrapper(SecType secType, String displayName) {
		m_secType = secType;
		m_displayName = displayName;
	}

	public String key() { return (m_secType == null) ? "*" : m_secType.key(); }

	private static final String ANY = CL.get(CL.ANY_WATERMARK);
	private static final SecTypeWrapper ANY_TYPE = new SecTypeWrapper(null);
	
	@Override public String toString() { 
		// A null type shows the any text; otherwise the given display name is shown, falling back
		// to the enum name, so OPT shows "Option".
		return (m_secType == null) ? ANY :
			(m_displayName != null) ? m_displayName :
			m_secType.name();
	}
	
	private static final SecTypeWrapper[] ALL = {
		ANY_TYPE,
		new SecTypeWrapper(SecType.STK),
		new SecTypeWrapper(SecType.OPT, "Option"),
		new SecTypeWrapper(SecType.FUT),
		new SecTypeWrapper(SecType.CASH),
		new SecTypeWrapper(SecType.FOP, "FutOpt"),
		new SecTypeWrapper(SecType.CFD),
		new SecTypeWrapper(SecType.WAR),
		new SecTypeWrapper(SecType.FWD),
		new SecTypeWrapper(SecType.SLB)
	};
	
	public static SecTypeWrapper getByKey(String key) {
		SecTypeWrapper ret = ANY_TYPE;
		// Null or the any display text maps to ANY_TYPE. A key that matches no entry also falls
		// back to ANY_TYPE, so the result is never null.
		if (key == null || key.equals(ANY))
			return ret;
		
		for (int i = 0; i < ALL.length; ++i) {
			if (ALL[i].m_secType == null)
				continue;
			if (ALL[i].m_secType.keyEquals(key)) {
				ret = ALL[i];
				break;
			}
		}
		return ret;
	}
	
	/**
	 * returns array, which 0'th element is ANY
	 */
	public static SecTypeWrapper[] getAll() { return ALL; }
}
