/*
 * Reads and rewrites single entries in a config string of records split by ';', where each record
 * is a key, a '/', then a value. Both methods treat the text before the first '/' as the key, so a
 * value may itself contain '/'. Records with no '/' or an empty key are never matched: the lookup
 * skips them, and the rewrite copies them through unchanged.
 */
package ui.table;

import utils.StringTokenizer;

/*
    Functions for processing table configuration records, which support variable storage of the columns consists
    of records of the following pattern:

    cl1/valuerecord1;cl2/valuerecord2
 */
public class TableUtil {

    private static final String KEY_DELIMITER = "/";
    private static final String RECORD_DELIMITER = ";";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getColumnStoredValue( String configRecord, String key) {
        String ret = null;
        StringTokenizer st = new StringTokenizer( configRecord, RECORD_DELIMITER );
        while( st.hasMoreTokens() ) {
            String s = st.nextToken();
            int idx = s.indexOf( KEY_DELIMITER );
            // An index of 0 means the record starts with '/', so it has an empty key; -1 means
            // there is no '/'. Both are skipped.
            if( idx <= 0 ) {
                continue;
            }

            String keyStr = s.substring( 0, idx );
            // The first match wins: for "a/1;a/2" and key "a" the result is "1", and for "a/x/y"
            // it is "x/y". If no record matches, the method returns null.
            if( keyStr.equals( key ) ) {
                ret = s.substring( idx + 1 );
                break;
            }
        }
        return ret;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String replaceColumnStoredValue(String configRecord, String key, String value ) {
         StringBuffer ret = new StringBuffer();
        // The new record always comes first and the kept records follow in their old order:
        // "a/1;b/2" with key "b" and value "9" gives "b/9;a/1".
        ret.append( key ).append( KEY_DELIMITER ).append( value );

        if( configRecord == null ) {
            return ret.toString();
        }
        boolean found = false;
        StringTokenizer st = new StringTokenizer( configRecord, RECORD_DELIMITER );
        while( st.hasMoreTokens() ) {
            String s = st.nextToken();
            int idx = s.indexOf( KEY_DELIMITER );
            if( idx > 0 ) {
                String keyStr = s.substring( 0, idx );
                if( keyStr.equals( key ) ) {
                    found = true;
                }
            }
            // found is reset after each skipped record, so every record with the matching key is
            // dropped, not only the first. "a/1;a/2" with key "a" and value "3" gives just "a/3".
            if( !found ) {
                ret.append( RECORD_DELIMITER ).append( s );
            } else {
                found = false;
            }
        }
        return ret.toString();
    }
}
