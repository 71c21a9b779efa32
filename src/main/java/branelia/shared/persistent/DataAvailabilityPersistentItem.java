/*
 * Holds one security-type and exchange pair together with an allowed flag. The values live in an
 * AbstractConfigMap under field keys 1 to 3, so the item can be encoded to a string and rebuilt
 * from it. The three-argument constructor fills the fields through the setters, and the string
 * constructor parses text from encode().
 */
package branelia.shared.persistent;

import persistent.AbstractConfigMap;

public class DataAvailabilityPersistentItem {
    private static final int SEC_TYPE = 1;
    private static final int EXCHANGE = 2;
    private static final int ALLOWED = 3;
    
    private final AbstractConfigMap m_data;

    public String secType() {
        return m_data.getStr( SEC_TYPE);
    }

    public String exchange() {
        return m_data.getStr( EXCHANGE);
    }
    
    public boolean allowed() {
        return m_data.getBool( ALLOWED);
    }

    public void secType(String secType) {
        m_data.put( SEC_TYPE, secType);
    }

    public void exchange(String exchange) {
        m_data.put( EXCHANGE, exchange);
    }

    public void allowed(boolean allowed) {
        m_data.put( ALLOWED, allowed);
    }
    
    public DataAvailabilityPersistentItem(String secType, String exchange, boolean allowed) {
        m_data = new AbstractConfigMap();
        secType( secType);
        exchange( exchange);
        allowed( allowed);
    }

    /**
     * Expects text in the format that encode() produces.
     */
    public DataAvailabilityPersistentItem( String data) {
        m_data = new AbstractConfigMap( data);
    }

    public String encode() {
        return m_data.encode();
    }
    
    @Override
    public String toString() {
        return "DataAvailabilityPersistentItem[secType=" + secType() + ", exchange=" + exchange() + ", allowed=" + allowed() + "]";
    }
}
