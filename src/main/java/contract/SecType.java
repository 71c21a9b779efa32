/*
 * Registry of security types. Each constant registers itself by key in a static map as it is
 * constructed, and get() looks types up by key, falling back to UNKNOWN. Constants built with two
 * arguments reuse the plain name as their display name; the others take one from CL. A separate
 * list marks which types count as supported.
 */
package contract;

import java.util.Hashtable;

import lang.CL;

import utils.ArrayList;
import utils.S;

public class SecType {
    /**
     * Must be declared before every constant: static fields initialize in textual order and each
     * constructor puts into this map, so if it were moved lower, the first constant would find it
     * still null.
     */
    private static final Hashtable s_secTypesMap = new Hashtable();
    public static final SecType UNKNOWN = new SecType("", "");
    
    public static final SecType STK     = new SecType("STK", "Stock", CL.get(CL.STOCK));
    public static final SecType FUT     = new SecType("FUT", "Futures", CL.get(CL.FUTURES));
    public static final SecType OPT     = new SecType("OPT", "Options", CL.get(CL.OPTIONS));
    public static final SecType IND     = new SecType("IND", "Index", CL.get(CL.INDEX));
    public static final SecType FOP     = new SecType("FOP", "Futures Options",  CL.get(CL.FUTURES_OPTIONS));
    public static final SecType WAR     = new SecType("WAR", "Warrant", CL.get(CL.WARRANT));
    public static final SecType CASH    = new SecType("CASH", "Forex", CL.get(CL.FOREX));
    public static final SecType BAG     = new SecType("BAG", "BAG", CL.get(CL.OPTION_CHAIN_COMBO_BUILDER));
    
    public static final SecType CFD     = new SecType("CFD", "CFD");
    public static final SecType FWD     = new SecType("FWD", "Forward");
    public static final SecType StIntBag = new SecType("Int BAG", "Int Comb");
    public static final SecType BOND    = new SecType("BOND", "Bond");
    public static final SecType BILL    = new SecType("BILL", "Bill");
    public static final SecType FIXED   = new SecType("FIXED", "Fixed");
    public static final SecType FUND    = new SecType("FUND", "Fund");
    public static final SecType SLB     = new SecType("SLB", "SBL");
    public static final SecType IOPT    = new SecType("IOPT", CL.get(CL.STRUCTURED_PRODUCT));
    public static final SecType CMDTY   = new SecType("CMDTY", "Commodity");
    
    /**
     * Declared after the constants so its array holds the created instances rather than nulls.
     */
    private static final ArrayList SUPPORTED_SEC_TYPES = new ArrayList(new SecType[] {
            SecType.STK, SecType.FUT, SecType.OPT, SecType.IND, SecType.FOP, SecType.WAR, 
            SecType.CASH, SecType.CMDTY,
            SecType.CFD, SecType.BAG, SecType.IOPT}); 
    
    private final String m_key;
    private final String m_name;
    private final String m_displayName;

    public String key() {
        return m_key;
    }

    public String name() {
        return m_name;
    }
    
    public String displayName() {
        return m_displayName;
    }
    
    private SecType(String key, String name) {
        this(key, name, name);
    }

    private SecType(String key, String name, String dispalyName) {
        m_key = key;
        m_name = name;
        m_displayName = dispalyName;
        // A repeated key would replace the earlier entry, so get() would return the later
        // constant.
        s_secTypesMap.put(key, this);
    }
    
    /**
     * Never returns null: a key rejected by S.isNull and an unregistered key both give UNKNOWN,
     * e.g. get("XYZ") returns UNKNOWN.
     */
    public static SecType get(String secTypeStr) {
        SecType result = null;
        if (S.isNull(secTypeStr)) {
            result = UNKNOWN;
        } else {
            result = (SecType) s_secTypesMap.get(secTypeStr);
            
            if (result == null) {
                result = UNKNOWN;
            }
        }
        return result;
    }

    @Override public String toString() {
        return m_key;
    }
    
    /**
     * Only IND is treated as not tradeable; every other type, UNKNOWN included, returns true.
     */
    public boolean isTradeable() {
        return this != IND;
    }

    public boolean isCombo() {
        return BAG.equals(this);
    }
    
    public boolean keyEquals(String key) {
        return m_key.equals(key);
    }

    public static boolean isSupported(String secTypeStr) {
        SecType secType = get(secTypeStr);
        return secType != null && isSupported(secType);
    }
    
    public static boolean isSupported(SecType secType) {
        return SUPPORTED_SEC_TYPES.contains(secType);
    }
}
