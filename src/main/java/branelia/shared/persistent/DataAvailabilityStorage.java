/*
 * Keeps an ordered list of data-availability items and turns it into one string and back. encode
 * joins the item encodings with a doubled field separator. decode clears the list and rebuilds one
 * item per token. findItem returns the first item whose secType and exchange both match.
 */
package branelia.shared.persistent;

import java.util.Vector;

import persistent.AbstractConfigMap;
import persistent.IDecodable;
import persistent.IEncodable;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class DataAvailabilityStorage implements IEncodable, IDecodable {
    private static final String ITEMSEPARATOR = StringUtils.concatAll(AbstractConfigMap.FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);
    
    private final Vector<DataAvailabilityPersistentItem> m_items = new Vector<>();

    
    @Override
    public void decode(String data) {
        m_items.removeAllElements();
        StringTokenizer st = new StringTokenizer( data, ITEMSEPARATOR);
        while( st.hasMoreTokens() ) {
            DataAvailabilityPersistentItem item = new DataAvailabilityPersistentItem( st.nextToken());
            m_items.addElement( item);
        }
    }

    @Override
    public String encode() {
        // An empty list encodes to null rather than an empty string. The separator goes only
        // between items, so a single item encodes with no separator at all.
        String ret = null;
        for (int i = 0; i < m_items.size(); i++) {
            if (ret == null) {
                ret = m_items.elementAt(i).encode();
            }
            else {
                ret = StringUtils.concatAll(ret, ITEMSEPARATOR, m_items.elementAt(i).encode());
            }
        }
        return ret;
    } 

    /**
     * Duplicates are not checked. When two items share a pair, findItem returns the one added
     * first.
     */
    public void addItem(DataAvailabilityPersistentItem item) {
        m_items.addElement( item);
    }
    
    public DataAvailabilityPersistentItem findItem( String secType, String exchange) {
        for( int i = 0; i < m_items.size(); i++ ){
            DataAvailabilityPersistentItem item = m_items.elementAt(i);
            if (S.equals(item.secType(), secType) && S.equals(item.exchange(), exchange)) {
                return item;
            }
        }
        return null;
    }
    
    
    public void clear() {
        m_items.clear();
    }

}
