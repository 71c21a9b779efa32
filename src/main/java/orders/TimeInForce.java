/*
 * Parses a time-in-force spec of the form KEY or KEY/flag,flag. The part before the first '/'
 * selects a TimeInForceToken. Each comma-separated entry after it is either the "o" capability or
 * an order-type key. Equality and hashing use the token alone.
 */
package orders;

import utils.ArString;
import utils.ArrayList;
import utils.ICriteria;
import utils.S;
import utils.StringTokenizer;

public class TimeInForce {
  /**
   * Matches the "o" entries in m_capability; isRthSupported returns true as soon as one is
   * present.
   */
  private static final ICriteria OUTSIDE_RTH_CRITERIA = new ICriteria() {
    @Override
    public boolean accept(Object object) {
      return S.equals(object, "o");
    }
  };
  
  private final ArString          m_capability        = new ArString();
  private final ArrayList         m_supportedOrderTypes = new ArrayList();
  private final TimeInForceToken  m_token;
  
  public TimeInForce(String tif, boolean createToken) {
    final int idx = tif.indexOf('/');
    final String tifToken = idx == -1 ? tif : tif.substring(0, idx);
    // With createToken false, an unknown key falls back to DAY inside getByKey, so the token is
    // never null.
    m_token = TimeInForceToken.getByKey(tifToken, createToken);
    
    // Without a '/', the capability and order-type lists stay empty.
    final StringTokenizer orderTypeCapability = idx == -1 ? null : new StringTokenizer(tif.substring(idx + 1), ",");
    if (orderTypeCapability != null) {
      while (orderTypeCapability.hasMoreTokens()) {
        final String token = orderTypeCapability.nextToken();
        if (S.equals(token, "o")) {
          m_capability.add("o");
          continue;
        }
        final OrderTypeToken ordType = OrderTypeToken.getByKey(token);
        // Unknown keys and keys that map to OrderTypeToken.NULL are logged and dropped, so one bad
        // entry does not stop parsing.
        if (ordType != null && ordType != OrderTypeToken.NULL) {
          m_supportedOrderTypes.add(ordType);
          continue;
        }

        S.err("Unknown TIFs specific capability token '" + token + "' in " + tif);
      }
    }
  }
  public TimeInForceToken token() {
    return m_token;
  }
  public boolean isRthSupported() {
    return m_capability.indexOf(OUTSIDE_RTH_CRITERIA) >= 0;
  }
  public ArrayList supportedOrderTypes() {
    return m_supportedOrderTypes;
  }
  public TimeInForce(String tif) {
    this(tif, false);
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    final TimeInForce tif = (TimeInForce) obj;
    // Capabilities and order types are ignored here, so "GTC" and "GTC/o" compare equal.
    return S.equals(m_token, tif.token());
  }
  @Override
  public int hashCode() {
    return m_token.hashCode();
  }
  @Override
  public String toString() {
    return m_token + ";" + (
        (m_capability.size() > 0 ? "capabilities=" + m_capability.toString() + "," : "") +
        (m_supportedOrderTypes.size() > 0 ? "order types=" + m_supportedOrderTypes.toString() + "," : "")
    );
  }
}
