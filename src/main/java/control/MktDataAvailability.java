/*
 * Maps one-letter availability codes to shared instances with localized display names. getByValue
 * turns a code into an instance, while isDelayed, isRealtime and isFrozen test raw code strings
 * without building instances.
 */
package control;

import lang.CL;

public class MktDataAvailability {
	public static final MktDataAvailability BLANK    = new MktDataAvailability("E", "");
	public static final MktDataAvailability REALTIME = new MktDataAvailability("R", CL.get(CL.REALTIME));
	public static final MktDataAvailability DELAYED  = new MktDataAvailability("D", CL.get(CL.DELAYED));
	public static final MktDataAvailability NO_DATA  = new MktDataAvailability("N", CL.get(CL.NO_DATA));
	public static final MktDataAvailability FAUX_DATA = new MktDataAvailability("F", CL.get(CL.FAUX_DATA));
	public static final MktDataAvailability FROZEN = new MktDataAvailability("Z", CL.get(CL.FROZEN));

	private final String m_value;

	private final String m_name;

	public String value() {
		return m_value;
	}

	public String name() {
		return m_name;
	}

	private MktDataAvailability(String value, String name) {
		this.m_value = value;
		this.m_name = name;
	}
	
	/**
	 * Calls equals on the stored code, so a null argument gives false instead of throwing.
	 */
	public boolean valueEquals(String value) {
		return m_value.equals( value );
	}
	
	/**
	 * Checks the known codes in turn and falls back to BLANK for anything else, including null and
	 * "E"; "D" gives DELAYED and "X" gives BLANK.
	 */
	public static MktDataAvailability getByValue(String key) {
		return (REALTIME.valueEquals(key))  ? REALTIME
			 : (DELAYED.valueEquals(key))   ? DELAYED
			 : (NO_DATA.valueEquals(key))   ? NO_DATA
			 : (FAUX_DATA.valueEquals(key)) ? FAUX_DATA
			 : (FROZEN.valueEquals(key)) ? FROZEN : BLANK;
	}

    /**
     * Faux data counts as delayed: both "D" and "F" return true.
     */
    public static boolean isDelayed(String availability) {
        return DELAYED.valueEquals(availability) || FAUX_DATA.valueEquals(availability);
    }

    public static boolean isRealtime(String availability) {
        return REALTIME.valueEquals(availability);
    }

    public static boolean isFrozen(String availability) {
        return FROZEN.valueEquals(availability);
    }

    @Override
    public String toString() {
		return "MktDataAvailability["+m_name+"]";
	}
}
