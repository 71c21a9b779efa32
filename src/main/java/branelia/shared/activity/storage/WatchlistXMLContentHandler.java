/*
 * SAX handler that turns nested Settings, Watchlists and WList elements into quote pages, with one
 * quote per row element inside a WList. Three flags track how deep the parse is: startElement
 * opens at most one level per matching tag and adds quotes to the page being built, and endElement
 * closes the innermost open level and moves a finished page into the results. Tags are compared by
 * localName, which SAX fills only when namespace processing is on. Read result() after parsing
 * ends.
 */
package branelia.shared.activity.storage;

import amc.persistent.QuotePersistentItem;

import contract.ConidEx;
import contract.SecType;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.persistent.QuotePagePersistentItem;

import utils.S;

public class WatchlistXMLContentHandler extends DefaultHandler {
	static final String TAG_SETTINGS = "Settings";
	static final String TAG_WATCHLISTS = "Watchlists";
	static final String TAG_WLIST = "WList";
	static final String TAG_ROW = "row";

	static final String ATTR_NAME = "name";
	static final String ATTR_CONID_EX = "conidEx";
	static final String ATTR_SEC_TYPE = "secType";

    private boolean m_inSettings;
    private boolean m_inWatchlists;
    private boolean m_inWatchlist;
    
    private QuotePagePersistentItem m_page;
    private Vector<QuotePagePersistentItem> m_results = new Vector<QuotePagePersistentItem>();
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    // A level opens only when its parent is open, so a tag in the wrong place does nothing;
	    // for example, a WList seen before Watchlists is ignored.
	    if (!m_inSettings) {
	        if (S.equals(TAG_SETTINGS, localName) ) {
	            m_inSettings = true;
	        }
	    } else if (!m_inWatchlists) {
	        if (S.equals(TAG_WATCHLISTS, localName) ) {
	            m_inWatchlists = true;
	        }
	    } else if (!m_inWatchlist) {
	        if (S.equals(TAG_WLIST, localName) ) {
	            String name = attributes.getValue(ATTR_NAME);
                // A WList with no name leaves m_inWatchlist false, so the row tags inside it fall
                // into the branch above, which accepts only WList, and are skipped.
                if (S.isNotNull(name) ) {
                    m_inWatchlist = true;
                    m_page = new QuotePagePersistentItem(new QuotePage(name, false, false) );
                }
	        }
        } else if( m_page != null && S.equals(TAG_ROW, localName) ) { // no more inner tags
            String conidEx = attributes.getValue(ATTR_CONID_EX);
            ConidEx id = new ConidEx(conidEx);
            // Combo ids always get the BAG security type, whatever the row's secType attribute
            // says.
            String secType = id.isCombo() ? SecType.BAG.key() : attributes.getValue(ATTR_SEC_TYPE);
            QuotePersistentItem quote = new QuotePersistentItem(id);
            quote.secType(secType);
            m_page.quotes().add(quote);
        }
    }
    
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
    	// A row's end tag arrives while m_inWatchlist is set but does not match WList, so it
    	// changes nothing.
    	if(m_inWatchlist) {
    		if(S.equals(TAG_WLIST, localName)) {
    			m_inWatchlist = false;
                m_results.add(m_page);
                m_page = null;
    		}
    	} else if(m_inWatchlists) {
    		if(S.equals(TAG_WATCHLISTS, localName)) {
    			m_inWatchlists = false;
    		}
    	} else if(m_inSettings) {
    		if(S.equals(TAG_SETTINGS, localName)) {
    			m_inSettings = false;
    		}
    	}
	}
    
    /**
     * Returns the live vector, with pages in the order their WList elements closed.
     */
    public Vector<QuotePagePersistentItem> result() {
        return m_results;
    }
}
