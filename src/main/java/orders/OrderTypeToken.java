/*
 * Closed set of order type tokens, each holding a display name, a short display name, a lookup key
 * and a supported flag. OrderType resolves the key part of a type string through getByKey, which
 * searches ALL and falls back to NULL. Many tokens take their display name from CL. Others use
 * fixed names and are built with supported set to false. Every constructor is private, so the
 * constants here are the only instances and can be compared by identity.
 */
package orders;

import lang.CL;

import utils.S;

public class OrderTypeToken {
    /**
     * Returned for any key that is not in ALL. NULL itself is absent from ALL, so it is reached
     * only through the fallback.
     */
    public static final OrderTypeToken NULL = new OrderTypeToken("", "", true);
    /**
     * With three strings, the middle one is the short name and the last one is the key. So LIMIT
     * is found by the key LIMIT, not by LMT, and shows LMT as its short name.
     */
    public static final OrderTypeToken LIMIT = new OrderTypeToken(CL.get(CL.LIMIT), "LMT", "LIMIT");
    public static final OrderTypeToken MARKET = new OrderTypeToken(CL.get(CL.MARKET), "MKT", "MARKET");
    public static final OrderTypeToken RELATIVE = new OrderTypeToken(CL.get(CL.RELATIVE), "REL", "RELATIVE");
    public static final OrderTypeToken STOP = new OrderTypeToken(CL.get(CL.STOP), "STP", "STOP");
    public static final OrderTypeToken STOP_LIMIT = new OrderTypeToken(CL.get(CL.STOP_LIMIT), "STP LMT", "STOP_LIMIT");
    public static final OrderTypeToken TRAILING_STOP = new OrderTypeToken(CL.get(CL.TRAIL), "TRAIL", "TRAILING_STOP");
    /**
     * The boolean form leaves the short name unset, so it becomes the key. PEGMKT therefore shows
     * PEGMKT and reports supported false.
     */
    public static final OrderTypeToken PEGMKT = new OrderTypeToken("PegMkt", "PEGMKT", false);
    public static final OrderTypeToken PEGMID = new OrderTypeToken("PegMidpoint", "PEGMID", false);
    public static final OrderTypeToken VWAP = new OrderTypeToken("Vwap", "VWAP", false);
    public static final OrderTypeToken QUOTE = new OrderTypeToken("Quote", "QUOTE", false);
    public static final OrderTypeToken MARKETONCLOSE = new OrderTypeToken(CL.get(CL.MARKET_ON_CLOSE), "MOC", "MARKETONCLOSE");
    public static final OrderTypeToken LIMITONCLOSE = new OrderTypeToken(CL.get(CL.LIMIT_ON_CLOSE), "LOC", "LIMITONCLOSE");
    public static final OrderTypeToken TRAILING_STOP_LIMIT = new OrderTypeToken(CL.get(CL.TRAIL_LIMIT), "TRAIL LMT", "TRAILING_STOP_LIMIT");
    public static final OrderTypeToken FIX_PEG = new OrderTypeToken("FIXPeg", "FIX_PEG", false);
    public static final OrderTypeToken RELATIVE_TO_STOCK = new OrderTypeToken("RelativeToStock", "RELATIVE_TO_STOCK", false);
    public static final OrderTypeToken MARKET_TO_LIMIT = new OrderTypeToken("Market To Limit", "MARKET_TO_LIMIT", false);
    public static final OrderTypeToken BOX_TOP = new OrderTypeToken("BoxTop", "BOX_TOP", false);
    public static final OrderTypeToken MKT_PROTECT = new OrderTypeToken(CL.get(CL.MARKET_PROTECT), "MKT PRT", "MKT_PROTECT");
    public static final OrderTypeToken STP_PRT = new OrderTypeToken(CL.get(CL.STOP_PROTECTION), "STP PRT", "STPPRT");
    public static final OrderTypeToken ALERT = new OrderTypeToken("Alert", "ALERT", false);
    /**
     * With two strings, the key also serves as the short name, so MIT shows MIT and counts as
     * supported.
     */
    public static final OrderTypeToken MIT = new OrderTypeToken(CL.get(CL.MARKET_IF_TOUCHED), "MIT");
    public static final OrderTypeToken LIT = new OrderTypeToken(CL.get(CL.LIMIT_IF_TOUCHED), "LIT");
    public static final OrderTypeToken VOLATILITY = new OrderTypeToken("Volatility", "VOLATILITY", false);
    public static final OrderTypeToken AUTO = new OrderTypeToken("Auto", "AUTO", false);
    public static final OrderTypeToken TRAILING_MIT = new OrderTypeToken("Trailing MIT", "TRAILING_MIT", false);
    public static final OrderTypeToken TRAILING_LIT = new OrderTypeToken("Trailing LIT", "TRAILING_LIT", false);
    /**
     * Must come after every token it lists. Static fields initialize in textual order, so a token
     * declared below this line would still be null here. A new token must also be added to this
     * array, or getByKey will not find it.
     */
    private static final OrderTypeToken[] ALL = {LIMIT, MARKET, RELATIVE, STOP, STOP_LIMIT, TRAILING_STOP, PEGMKT,
            PEGMID, VWAP, QUOTE, MARKETONCLOSE, LIMITONCLOSE, TRAILING_STOP_LIMIT, FIX_PEG, RELATIVE_TO_STOCK,
            MARKET_TO_LIMIT, BOX_TOP, MKT_PROTECT, ALERT, MIT, LIT, VOLATILITY, AUTO, TRAILING_MIT, TRAILING_LIT,
            STP_PRT};
    private final String m_displayName;
    private final String m_displayShortName;

    public String displayName() {
        return m_displayName;
    }

    private final String m_key;
    private final boolean m_supported;

    public String key() {
        return m_key;
    }

    public String displayShortName() {
        return m_displayShortName;
    }

    public boolean supported() {
        return m_supported;
    }

    private OrderTypeToken(String displayName, String key) {
        this(displayName, null, key, true);
    }

    private OrderTypeToken(String displayName, String displayShortName, String key) {
        this(displayName, displayShortName, key, true);
    }

    private OrderTypeToken(String displayName, String key, boolean supported) {
        this(displayName, null, key, supported);
    }

    private OrderTypeToken(String displayName, String displayShortName, String key, boolean supported) {
        m_displayName = displayName;
        // When S.isNotNull does not accept the given short name, the key is used in its place.
        m_displayShortName = !S.isNotNull(displayShortName) ? key : displayShortName;
        m_key = key;
        m_supported = supported;
    }

    /**
     * Linear, exact-match search over ALL in which the first match wins. Because equals is called
     * on the stored key, a null argument returns NULL instead of throwing. Short names are not
     * searched, so getByKey("STP LMT") gives NULL, while getByKey("STOP_LIMIT") gives STOP_LIMIT.
     */
    public static OrderTypeToken getByKey(String key) {
        int i = 0;
        while (i < ALL.length) {
            if (ALL[i].key().equals(key)) {
                return ALL[i];
            } else {
                i++;
            }
        }
        return NULL;
    }

    @Override
    public String toString() {
        return "OrderTypeToken[" + m_key + "]";
    }
}
