/*
 * Stores FIX fields in a Hashtable keyed by boxed int tag ids, where each value is a String or,
 * for a tag that occurs more than once, an ArString of its values. Subclasses fill the map through
 * parseData. The typed getters read through getStr or getArr and then convert the text. A missing
 * key yields 0, null or an empty list depending on the getter, while malformed numbers throw from
 * the parse call.
 */
package messages;

import java.util.Hashtable;

import utils.ArString;
import utils.S;

/**
 * Basic class for a family of maps in which key is an integer (Fix TagID) and a value is a String or ArString
 */
public abstract class AbstractMapIntToString extends Hashtable {
    /**
     * Booleans are stored as "1" and "0"; getBool compares only the first character against TRUE.
     */
    private static final String FALSE = "0";
    private static final String TRUE = "1";

    protected abstract void parseData(String msg);

    protected Object get(int key) {
        return get(new Integer(key));
    }

    public Object put(int key, Object val) {
        return put(new Integer(key), val);
    }

    public Object put(int key, boolean val) {
        return put(new Integer(key), val ? TRUE : FALSE);
    }

    public Object put(int key, long val) {
        return put(new Integer(key), String.valueOf(val));
    }

    public Object put(Integer key, long val) {
        return put(key, String.valueOf(val));
    }


    public boolean containsKey(int key) {
        return containsKey(new Integer(key));
    }

    public String getStr(int key) {
        return getStr(new Integer(key));
    }

    public ArString getArr(int key) {
        return getArr(new Integer(key));
    }

    public ArString getArr(Integer key) {
        Object value = get(key);
        // A stored ArString is returned as is, a single String is wrapped into a one-element
        // ArString, and a missing key gives a new empty ArString, so the result is never null.
        return value instanceof ArString ? (ArString) value :
                value != null ? new ArString(new String[]{(String) value}) :
                        new ArString();
    }

    public String getStr(Integer key) {
        Object value = get(key);
        // For a repeated tag only element 0 is returned, so getStr and the number getters built on
        // it see the first occurrence.
        return value instanceof ArString ? ((ArString) value).getString(0) : (String) value;
    }

    public String getStr(int key, int index) {
        ArString arr = getArr(new Integer(key));
        // An index past the end yields null rather than an exception; with a single String value
        // only index 0 is found.
        return arr != null && index < arr.size() ? arr.getString(index) : null;
    }

    public int getInt(int key) {
        String value = getStr(key);
        // A missing key reads as 0, so an absent tag and an explicit 0 look the same here;
        // getInteger returns null instead.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getInt(Integer key) {
        String value = getStr(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Integer getInteger(int key) {
        String value = getStr(key);
        return value == null ? null : Integer.valueOf(value);
    }

    public Integer getInteger(int key, int indx) {
        String value = getStr(key, indx);
        return value == null ? null : Integer.valueOf(value);
    }

    public long getLong(int key) {
        String value = getStr(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public Long getLongObject(int key) {
        String value = getStr(key);
        return value == null ? null : new Long(Long.parseLong(value));
    }


    public Boolean getBoolean(int key) {
        String value = getStr(key);
        return getBoolean(value);
    }

    public boolean getBool(int key) {
        return getBool(getStr(key));
    }

    public static boolean getBool(String str) {
        // True only when the first character is '1': "1" and "1x" are true, while "0", "Y" and the
        // empty string are false.
        return str != null && str.length() > 0 && str.charAt(0) == TRUE.charAt(0);
    }

    public static Boolean getBoolean(String str) {
        return S.isNotNull(str) ? new Boolean(getBool(str)) : null;
    }

    public char getChar(int key) {
        String str = getStr(key);
        return getChar(str);
    }

    public Double getDoubleObject(int fixId) {
        String value = getStr(fixId);
        return value == null ? null : new Double(Double.parseDouble(value));
    }

    public Double getDoubleObject(int fixId, int indx) {
        String value = getStr(fixId, indx);
        return value == null ? null : new Double(Double.parseDouble(value));
    }

    public double getDouble(int fixId) {
        String value = getStr(fixId);
        return value == null ? 0.0 : Double.parseDouble(value);
    }

    public static char getChar(String str) {
        // Returns the char 0 for a string that S.isNull reports, otherwise the first character.
        return !S.isNull(str) ? str.charAt(0) : 0;
    }

    public static Character getCharacter(String str) {
        return S.isNull(str) ? null : new Character(str.charAt(0));
    }

}
