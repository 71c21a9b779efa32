/*
 * Keeps one static, process-wide table of order rules keyed by the contract-exchange string,
 * shared by all callers until clear is called. Because it is a Hashtable, put with a null key or
 * null rules throws NullPointerException.
 */
package orders;

import java.util.Hashtable;

public class OrderRulesCache {
  private static final Hashtable m_table = new Hashtable();
  
  public static OrderRulesResponse get( String conidExchange) {
    return ( OrderRulesResponse) m_table.get( conidExchange);
  }

  public static void put( String conidExchange, OrderRulesResponse rules) {
    m_table.put( conidExchange, rules);
  }

  public static void clear() {
    m_table.clear();
  }

}
