/*
 * Static string helpers: search, delete and replace inside a StringBuffer, split on a separator,
 * concatenate while skipping nulls, build and parse "conid@exchange" strings, swap side words in
 * combo descriptions, decode \x escapes, shorten futures descriptions, mask farm names and break
 * long labels in two. replace and remove rely on the StringBuffer indexOf defined here, and
 * unHexEncode relies on stringSplit.
 */
package utils;

import contract.SecType;

import java.util.Enumeration;
import java.util.Hashtable;

import lang.CL;

public class StringUtils {
    public static final String ELLIPSIS = "...";
    private static final char EXCHANGE_SEPARATOR = '@';
    private static final String HEX_ENCODE_MARKEY = "\\x";
    /**
     * Maps each localized side word to its opposite; filled by the static block and scanned by
     * reverseComboDescription3.
     */
    private static final Hashtable SIDE_REVERSE_MAP = new Hashtable(); // Reversed Combo Legs
    public static final char[] DIGITS = new char[]{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    static {
        SIDE_REVERSE_MAP.put( CL.get( CL.BUY), CL.get( CL.SELL));
        SIDE_REVERSE_MAP.put( CL.get( CL.SELL), CL.get( CL.BUY));
    }

    /**
     * After each deletion the search resumes at the same index, because the text that followed has
     * moved there: "xabyab" minus "ab" gives "xy".
     */
    public static void remove( StringBuffer sb, String in) {
        int inLen = in.length();
        int indx = 0;
        for (;;) {
            indx = indexOf( sb, in, indx);
            if (indx == -1) break;
            sb.delete( indx, indx+inLen);
        }
    }

    public static String replace( String str, String in, String out) {
      StringBuffer buffer = new StringBuffer( str);
      replace( buffer, in, out);
      return buffer.toString();
    }
      
    /**
     * When out is not inserted, each match is just deleted, as remove does.
     */
    public static void replace( StringBuffer sb, String in, String out) {
        int inLen = in.length();
        int indx = 0;
        for (;;) {
            indx = indexOf( sb, in, indx);
            if (indx == -1) break;
            sb.delete( indx, indx+inLen);
            if (S.isNotNull( out)) {
                sb.insert( indx, out);
                // Stepped over only when it holds the searched text; else runs collapse ("   " to " ").
                if (out.indexOf( in) >= 0) indx += out.length();
            }
        }
    }

    /**
     * Plain character-by-character match starting at startIndx; a candidate that runs past the end
     * of the buffer fails, and -1 comes back when nothing matches, including when startIndx is at
     * or past the end.
     */
    public static int indexOf( StringBuffer sb, String str, int startIndx) {
        int len = sb.length();
        int strLen = str.length();
        for( int indx = startIndx; indx < len; ++ indx) {
            boolean matched = true;
            for( int j = 0, k = indx; j < strLen; ) {
                if (k >= len) {
                    matched = false;
                    break;
                }
                char buffChar = sb.charAt( k);
                char strChar = str.charAt( j);
                if ( buffChar != strChar) {
                    matched = false;
                    break;
                }
                ++j;
                ++k;
            }
            if (matched)
                return indx;
        }
        return -1;
    }

    /**
     * Empty pieces before or between separators are kept, but a trailing one is not: "a,,b," on
     * "," gives "a", "", "b", and an empty string gives an empty list.
     */
    public static ArString stringSplit( String str, String separator) {
		int separatorLen = separator.length();
		int strLen = str.length();
		ArString ret = new ArString();
		for (int tokenStart = 0; tokenStart < strLen;) {
			int tokenEnd = str.indexOf(separator, tokenStart);
			if (tokenEnd == -1) {
				String token = str.substring(tokenStart);
				ret.addString( token);
				tokenStart = strLen;
			} else {
				String token = str.substring(tokenStart, tokenEnd);
				ret.addString( token);
				tokenStart = tokenEnd + separatorLen;
			}
		}
		return ret;
	}

    /**
     * Returns -1 when ch is absent, since the loop then runs i down to -1.
     */
    public static int stringLastIndexOf( String val, char ch) {
        int i = val.length() - 1;
        for( ; i >= 0; --i) {
            char c = val.charAt(i);
            if (c == ch)
                break;
        }
        return i;
    }

    /**
     * With a null allowed array nothing matches, so the result is empty.
     */
    public static String removeExcept( String text, char[] allowed) {
        StringBuffer ret = new StringBuffer();
        for( int i = 0; i < text.length(); ++i) {
            char c = text.charAt( i);
            if (findIndex( allowed, c) != -1) ret.append( c);
        }
        return ret.toString();
    }

    public static int findIndex( char[] array, char c) {
        int ret = -1;
        if (array != null)
            for( int i = 0; i < array.length; ++ i) {
                if ( c == array[i]) {
                    ret = i;
                    break;
                }
            }

        return ret;
    }

    public static String concatAll( Object s1, Object s2) {
    	return concatAll( s1, s2, null);
    }
    
    /**
     * Null arguments are skipped rather than appended as "null"; the other overloads pass null for
     * their unused slots.
     */
    public static String concatAll( Object s1, Object s2, Object s3) {
        StringBuffer sb = new StringBuffer();
        if (s1 != null)
            sb.append( s1);
        if (s2 != null)
            sb.append( s2);
        if (s3 != null)
        	sb.append( s3);
        return sb.toString();
    }

    public static String concatAll( Object s1, Object s2, Object s3, Object s4) {
        return concatAll( s1, s2, s3, s4, null);
    }

    public static String concatAll( Object s1, Object s2, Object s3, Object s4, Object s5) {
        return concatAll( s1, s2, s3, s4, s5, null);
    }

    public static String concatAll( Object s1, Object s2, Object s3, Object s4, Object s5, Object s6) {
        return concatAll( s1, s2, s3, s4, s5, s6, null);
    }

    public static String concatAll( Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7) {
        StringBuffer sb = new StringBuffer();
        if (s1 != null)
            sb.append( s1);
        if (s2 != null)
            sb.append( s2);
        if (s3 != null)
        	sb.append( s3);
        if (s4 != null)
        	sb.append( s4);
        if (s5 != null)
        	sb.append( s5);
        if (s6 != null)
        	sb.append( s6);
        if (s7 != null)
        	sb.append( s7);
        return sb.toString();
    }

    /**
     * Reads the number before the '@', so "8314@X" gives 8314. Integer.MAX_VALUE comes back when
     * S.isNull holds or when the number does not parse.
     */
    public static int parseConid( String conidEx) {
        int conId = Integer.MAX_VALUE;
        int index;
        if (S.isNull( conidEx))
            conId = Integer.MAX_VALUE ;
        else {
            index = conidEx.indexOf( EXCHANGE_SEPARATOR);
            try {
                conId = Integer.valueOf( index != -1 ? conidEx.substring( 0, index) : conidEx).intValue();
            } catch (NumberFormatException nfe) {
            }
        }
        return conId;
    }

    /**
     * "8314@X" gives "X", text without '@' gives an empty string, and null is returned when
     * S.isNull holds.
     */
    public static String parseExchange( String conidEx) {
        String result;
        if (S.isNull( conidEx)) {
            result = null;
        }
        else {
            int indx = !S.isNull( conidEx) ? conidEx.indexOf( EXCHANGE_SEPARATOR) : -1;
            result = indx >= 0 ? conidEx.substring(indx + 1) : "";
        }
        return result;
    }

    /**
     * Builds the form that parseConid and parseExchange read: 8314 and "X" give "8314@X", and with
     * no exchange only the number is returned.
     */
    public static String conidEx( int conid, String exchange) {
        return S.isNull( exchange) ? String.valueOf(conid) : String.valueOf( conid) + EXCHANGE_SEPARATOR + exchange;
    }

    /**
     * For a sell-side combo, swaps the BUY / SELL words in the description, and only the words.
     *
     * @param description3 the combo description
     * @param side the combo side; only 'S' reverses the description
     * @return the reversed description, or the given one if nothing is reversed
     */
    public static String reverseComboDescription3( String description3, char side) {
        String thisKey;
        int startIndex = 0;
        int index;
        if ( 'S' == side && ! S.isNull( description3)) {
            StringBuffer sb = new StringBuffer();
            index = -1;
            // Each pass finds the earliest side word at or after startIndex, copies the text
            // before it plus the opposite word, and resumes after it; once no side word is left
            // the tail is copied and startIndex becomes -1.
            while ( startIndex >= 0) {
                Enumeration sideKeys = SIDE_REVERSE_MAP.keys();
                thisKey = null;
                while ( sideKeys.hasMoreElements()) {
                    String sideStr = (String) sideKeys.nextElement();
                    int thisIndex = description3.indexOf( sideStr, startIndex);
                    // index is -1 at the start of each pass, so the first key's result is taken as
                    // it is, and a later key replaces it only by occurring earlier; the chosen
                    // position is thus the smallest non-negative one, or -1 if no side word
                    // occurs.
                    if ( index == -1 || ( thisIndex >= 0 && thisIndex < index)) {
                        index = thisIndex;
                        thisKey = sideStr;
                    }
                }
                if ( index >= 0) {
                    sb.append( description3.substring( startIndex, index));
                    sb.append( SIDE_REVERSE_MAP.get( thisKey));
                    startIndex = index + thisKey.length();
                    index = -1;
                } else {
                    sb.append( description3.substring( startIndex));
                    startIndex = -1;
                }
            }
            description3 = sb.toString();
        }
        return description3;
    }

    /**
     * Bytes print as signed decimals: {1, -2} gives "[1, -2]".
     */
    public static String toString( byte[] bytes) {
        if ( bytes == null) return "null";
        if ( bytes.length == 0) return "[]";
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        buf.append( bytes[0]);
        for ( int i = 1; i < bytes.length; ++i) {
            buf.append(", ");
            buf.append( bytes[i]);
        }
        buf.append("]");
        return buf.toString();
    }
    
    /**
     * Each piece after a \x marker has its first two characters read as hex digits and turned into
     * one char, so "a\x41b" gives "aAb". A piece shorter than two characters is appended as it is,
     * without its marker.
     */
    public static String unHexEncode( String text) {
        ArString array = stringSplit( text, HEX_ENCODE_MARKEY);

        boolean startsWithEncode = text.startsWith( HEX_ENCODE_MARKEY);

        StringBuffer sb = new StringBuffer( text.length());
        int size = array.size();
        for ( int i = 0; i < size; ++i) {
            String token = array.getString( i);
            // The first piece comes before any marker, so it is decoded only when the text starts
            // with one; in that case stringSplit makes it empty and it is appended unchanged.
            if ( ( i > 0) || startsWithEncode) {
                if ( token.length() >= 2) {
                    int high = Character.digit( token.charAt( 0), 16);
                    int low = Character.digit( token.charAt( 1), 16);
                    char ch = ( char)( ( high << 4) | low);
                    sb.append( ch);
                    sb.append( token.substring( 2));
                    continue;
                }
            }
            sb.append( token);
        }

        return sb.toString();
    }
    
    /**
     * Truncates the contract description1 field to short description1 for futures which description1 field is in format
     * "Symbol(HHHKK)". For other security types or if description1 is not in above format the method returns null.
     *
     * For instance, description1 = "Symbol (HHHKK)"
     *
     * -> description1Short = "Symbol" for FUT security type
     *
     */
   public static String truncateDescription( String secType, String desc1) {
       String desc1Short = null;
       if (SecType.FUT.keyEquals( secType) && S.isNotNull( desc1)) {
           // "ABC (XYZ)" gives "ABC"; text without '(' or not ending in ')' gives null.
           if ( desc1.indexOf( "(") >= 0 && desc1.endsWith( ")")) {
              try {
                   desc1Short = desc1.substring( 0, desc1.indexOf( "(")).trim();
              } catch (IndexOutOfBoundsException e) {
                  S.err( "Failed to parse short description1=" + desc1, e);
              }
           }
       }
       return desc1Short;
   }

   /**  The words we want to hide in farm names behind asterisks.
    * For instance, convert "usmobile_u012617" to "us******_u012617"
    * on a white labeled (branded) interface.
    */
   public static final String[] REPLACE_KEYS = new String[] {
          "ib", "tws", "mobile", "interactive", "brokers"
   };
   
   /**
    * Lower-cases the farm name and hides the first occurrence of each of the
    * REPLACE_KEYS words behind asterisks. For branded interfaces.
    *
    * @param farmTextIn the farm name
    * @return the white labeled farm name
    */
   public static String getWhiteLabeledFarmName( String farmTextIn) {
       String farmText = farmTextIn.toLowerCase();
       for( int i=0; i < REPLACE_KEYS.length; ++i) {
           String key = REPLACE_KEYS[i];
           int keyLength = key.length();
           // Only the first occurrence of each key is masked, with one asterisk per letter so the
           // length is unchanged; keys are tried in array order on the text already masked.
           int indx = farmText.indexOf( key);
           if ( indx != -1 ) {
               String holder = "";
               for ( int j = 0; j < keyLength; ++j ) {
                   holder += "*";
               }
               farmText = farmText.substring( 0, indx) + holder + farmText.substring( indx+keyLength);
           }
       }
       return farmText;
   }
   
    public static String wrapIfLong( String str, int maxLen) {
        // wrap at the space closest to the middle; a string
        // without spaces is left unchanged.
        int length = str.length();
        if ( length > maxLen) {
            int center = length / 2;
            int right = str.indexOf( ' ', center);
            int left = str.lastIndexOf( ' ', center);
            if ( right == -1 ) {
                if ( left != -1) {
                    str = breakAt( str, left);
                }
            } else if ( left == -1) {
                if ( right != -1) {
                    str = breakAt( str, right);
                }
            } else {
                // The nearer space wins and a tie goes to the right. "aaa bb cc" has center 4 and
                // spaces at 3 and 6, so it breaks at 3, giving "aaa\nbb cc". Only one break is
                // made, even if a half still exceeds maxLen.
                int leftOffset = center - left;
                int rightOffset = right - center;
                if ( leftOffset < rightOffset) {
                    right = left;
                }
                str = breakAt( str, right);
            }
        }
        return str;
    }

    /**
     * The space at indx is replaced by the newline, not kept.
     */
    private static String breakAt( String str, int indx) {
        return str.substring( 0, indx) + "\n"
                + str.substring( indx + 1);
    }
}
