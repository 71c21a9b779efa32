/*
 * Static helpers. The logging calls forward to the shared Log instance and do nothing when none is
 * installed. The string and number checks tolerate null, and treat empty strings, zero and
 * MAX_VALUE as null.
 */
package utils;

import contract.ConidEx;

import control.ErrorReason;

public class S {
	private S() {
	}
	
	public static void log( final String message, final boolean force) {
		Log log = Log.instance();
		if( log != null) {
			log.log( message, force);
		}
	}

	public static void log( final String message) {
		Log log = Log.instance();
		if( log != null) {
			log.log( message);
		}
	}
	
	public static boolean extLogEnabled() {
		Log log = Log.instance();
		return ( log != null) && log.extLogEnabled();
	}

	public static void debug( final String message) {
		Log log = Log.instance();
		if( log != null) {
			log.debug( message);
		}
	}

	public static boolean debugEnabled() {
		Log log = Log.instance();
		return ( log != null) && log.debugEnabled();
	}

	public static void warning( final String message) {
		Log log = Log.instance();
		if( log != null) {
			log.warning( message);
		}
	}

	public static void err( final String message,
					        final Throwable t) {
		Log log = Log.instance();
		if( log != null) {
			log.err( message, t);
		}
	}
	
	public static void err( final String message) {
		Log log = Log.instance();
		if( log != null) {
			log.err( message);
		}
	}

	/**
	 * A null reason is still logged, using the UNKNOWN reason's text.
	 */
	public static void err( final ErrorReason reason) {
		if( reason != null) {
			err( reason.text());
		} else {
			err( ErrorReason.UNKNOWN.text());
		}
	}
	
	public static void err( final Exception e) {
		Log log = Log.instance();
		if( log != null) {
			log.err( e);
		}
	}
	
	

	public static String notNull( final String str) {
		return str == null ? "" : str;
	}

	public static boolean isNull( final String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotNull( final String s) {
		return s != null && s.length() > 0;
	}

	public static boolean equals( final String s1, 
								  final String s2) {
        // Null and empty count as the same, so equals(null, "") is true, while "a" and "A" differ.
        return isNull( s1) ? isNull( s2) : s1.equals( s2); 
	}

    public static boolean equalsIgnoreCase( final String s1, 
                                            final String s2) {
        return isNull( s1) ? isNull( s2) : s1.equalsIgnoreCase( s2); 
    }
	
	/**
	 * Chosen for non-String arguments such as Long ids; two nulls are equal.
	 */
	public static boolean equals( Object s1,
								  Object s2) {
		return s1 == null ? s2 == null : s1.equals( s2);
	}

	public static boolean equals( final ConidEx conidExObj, final String conidEx) {
	    // A null object matches only a null string, not an empty one; otherwise its
	    // conIdExchange() value is compared with the string.
	    return ( conidExObj == null) ? ( conidEx == null) : equals( conidExObj.conIdExchange(), conidEx);
	}
	
	public static boolean equals( final String conidEx, final ConidEx conidExObj) {
	    return equals( conidExObj, conidEx);
	}
	
	/**
	 * The == test is also true for -0.0, so negative zero counts as zero.
	 */
	public static boolean isZero( double d) {
		return d == 0D || d == 0D || d == -0D;  
	}

	public static boolean isNull( double v) {
		// Double.MAX_VALUE counts as null, the same as zero.
		return isZero( v) || v == Double.MAX_VALUE;
	}


	public static boolean isNull( int v) {
		return v == 0 || v == Integer.MAX_VALUE;
	}

	/**
	 * Long.MAX_VALUE counts as null, matching the failure value of NumberUtils.parseLong.
	 */
	public static boolean isNull( long v) {
		return v == 0 || v == Long.MAX_VALUE;
	}
	
	/**
	 * The separator goes only between items. A null or empty list gives an empty string, and each
	 * item is appended in its string form.
	 */
	public static String toSeparated( final ArrayList list, final String separator) {
		StringBuffer ret = new StringBuffer();
		if ( list != null) {
			int size = list.size();
			for( int i = 0; i < size; i++) {
				if( ret.length() > 0) {
					ret.append( separator);
				}
				ret.append( list.get( i) );
			}
		}
		return ret.toString();
	}

}
