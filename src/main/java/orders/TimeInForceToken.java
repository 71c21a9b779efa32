/*
 * Defines time-in-force codes, each with a localized display name, and looks them up by key or by
 * display name. ALL holds nine built-in tokens. DAY, GTC, GTD and OPG are public constants, and
 * the rest can only be reached through getByKey. A failed lookup yields either a new token named
 * after the key or DAY.
 */
package orders;

import lang.CL;

import utils.S;

public class TimeInForceToken {
  public static final TimeInForceToken          DAY       = new TimeInForceToken("DAY", CL.get(CL.DAY));
  public static final TimeInForceToken          GTC       = new TimeInForceToken("GTC", CL.get(CL.GTC));
  public static final TimeInForceToken          GTD       = new TimeInForceToken("GTD", CL.get(CL.GTD));
  public static final TimeInForceToken          OPG       = new TimeInForceToken("OPG", CL.get(CL.OPG));
  
  private static final TimeInForceToken         IOC       = new TimeInForceToken("IOC", CL.get(CL.IOC));
  private static final TimeInForceToken         DTC       = new TimeInForceToken("DTC", CL.get(CL.DTC));
  private static final TimeInForceToken         GTX       = new TimeInForceToken("GTX", CL.get(CL.GTX));
  private static final TimeInForceToken         FOK       = new TimeInForceToken("FOK", CL.get(CL.FOK));
  private static final TimeInForceToken         AUC       = new TimeInForceToken("AUC", CL.get(CL.AUC));
  
  /**
   * getByKey scans this array in order and returns the first match.
   */
  private static final TimeInForceToken[]       ALL       = {DAY, GTC, GTD, OPG, IOC, DTC, GTX, FOK, AUC};
  
  public static final TimeInForceToken[]        DEFAULT_TIFS = {DAY, GTC};
  private final String          m_key;
  private final String          m_displayName;
  /**
   * Every instance is built through the two-argument constructor, so this is true for all tokens.
   */
  private final boolean         m_supported;
  
  public String displayName() {
    return m_displayName;
  }
  public String key() {
    return m_key;
  }
  public boolean supported() {
    return m_supported;
  }

  private TimeInForceToken(String key, String displayName) {
    this(key, displayName, true);
  }
  private TimeInForceToken(String key, String displayName, boolean supported) {
    m_key         = key;
    m_displayName = displayName;
    m_supported   = supported;
  }
  public static TimeInForceToken getByKey(String key) {
    return getByKey(key, false);
  }
  public static TimeInForceToken getByKey(String key, boolean createToken) {
    for (int i = 0; i < ALL.length; i++) {
      final TimeInForceToken tif = ALL[i];
      // Keys match case-sensitively and display names case-insensitively. A null key matches
      // nothing, because equals and equalsIgnoreCase return false for null.
      if (tif.key().equals(key) || tif.displayName().equalsIgnoreCase(key)) return tif;
    }
    // Created tokens are not added to ALL, so each call builds a new instance; they still compare
    // equal by key.
    return createToken ? new TimeInForceToken(key, key) : DAY;  
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    final TimeInForceToken tif = (TimeInForceToken) obj;
    return S.equals(key(), tif.key());
  }
  @Override
  public int hashCode() {
    // A token created from a null key hashes to 0 instead of throwing.
    return m_key == null ? 0 : m_key.hashCode();
  }
  @Override
  public String toString() {
    return m_key + ";supported=" + m_supported;
  }
}
