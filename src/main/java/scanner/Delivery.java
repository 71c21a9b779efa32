package scanner;

import utils.S;

/** This class is used to discriminate different delivery types
*	of coded in a message string*/
public class Delivery {
	private static final String DELAYED_CODE = "delayed";
	private static final String MIXED_CODE = "mixed";
	private static final String REALTIME_CODE = "realtime";

	public static final Delivery REALTIME = new Delivery( REALTIME_CODE );
	public static final Delivery DELAYED = new Delivery( DELAYED_CODE );
	public static final Delivery MIXED = new Delivery( MIXED_CODE );
	private final String m_code;

	/**
	 * Private, so the three constants are the only instances and can be compared with ==.
	 */
	private Delivery( String code) {
		m_code = code;
	}

	/**
	 * Any other code, including null, maps to MIXED.
	 */
	public static Delivery getByCode( String code) {
		return S.equals(code, REALTIME_CODE)? REALTIME: 
			S.equals(code, DELAYED_CODE)? DELAYED: MIXED;
	}

}
