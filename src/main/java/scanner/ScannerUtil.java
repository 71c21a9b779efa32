/*
 * Converts filter lists to and from text of code=text pairs joined by ';'.
 */
package scanner;

import utils.S;
import utils.StringTokenizer;

public class ScannerUtil {

	/**
	 * Appends to filters and returns it. Parts without '=' are skipped and the first '=' splits a
	 * part, so "a=1;x=y=z" gives (a,1) and (x,y=z).
	 */
	public static ArCodeText parseFilters( ArCodeText filters, String s) {
		if( S.isNotNull( s ) ) {
			StringTokenizer ssp = new StringTokenizer( s, ";");
			while( ssp.hasMoreTokens() ) {
				String filterStr = ssp.nextToken();
				int i = filterStr.indexOf('=');
				if( i >= 0 ) {
					CodeText filter = new CodeText( filterStr.substring(0, i), filterStr.substring( ++i) );
					filters.add(filter);
				}
			}
		}
		return filters;
	}

	/** 
	 * @return        modified buf 
	 */
	public static StringBuffer filtersToString(ArCodeText filters, StringBuffer buf) {
		// Filters whose text fails S.isNotNull are left out, and ';' follows every entry except
		// the one at the last index.
		int count = filters.size() - 1;
		for( int j = 0; j <= count; j++){
			CodeText filter = filters.gett(j);
			if( S.isNotNull( filter.text() ) ){
				appendStrToBuf(buf, filter.code(), "=");
				appendStrToBuf(buf, filter.text(),  j < count? ";": "");
			}
		}
		return buf;
	}

	public static void appendStrToBuf(StringBuffer buf, String str1, String str2) {
		buf.append(str1 == null? "": str1);
		if( S.isNotNull( str2) ){
			buf.append( str2 );
		}
	}

}
