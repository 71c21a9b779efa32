/*
 * Keeps the ordered expiry pages, a map from each expiry to its list index, and the index of the
 * current page. initPages creates one page per expiry, the switch methods move the current index,
 * and the name methods read the current page and its neighbours. The other methods fan a single
 * call out to every page.
 */
package branelia.shared.activity.combo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.ArString;
import utils.S;

public class OptionChainPageTracker {

	private final List<OptionChainPage> m_pages = new ArrayList<OptionChainPage>();
	private final Map<String, Integer> m_pageIndexMap = new HashMap<String, Integer>();

	private boolean m_initialized;
	/**
	 * Starts at 0, so currPage and currPageName need at least one page before use.
	 */
	private int m_pageIndex;
	
	public OptionChainPageTracker() {
		m_pageIndex = 0;
	}

	public List<OptionChainPage> pages() { return m_pages; }
	
	public boolean initialized() { return m_initialized; }

	public void changeMode(boolean isComboBuilderOn) {
		for ( OptionChainPage page : m_pages) {
			page.changeMode( isComboBuilderOn);
		}
	}

	public OptionChainPage currPage() { return m_pages.get(m_pageIndex); }

	public OptionChainPage switchToPage(int index) {
		// Rejects out-of-range indexes, e.g. index 3 with three pages, leaving the current page
		// unchanged.
		if ( index < 0 || index >= m_pages.size() ) {
			throw new IllegalArgumentException( "QuotesPageTracker: attempt to set illegal pageIndex=" + index + "; pageCount=" + m_pages.size() );
		}
		
		m_pageIndex = index;
		return m_pages.get( m_pageIndex);
	}
	
	/**
	 * Resolves the expiry to the index recorded by initPages and returns the new current index.
	 */
	public int switchToPage(final String expiry) {
		switchToPage( getPageIndex(expiry) );
		return m_pageIndex;
	}
	
	private int getPageIndex(final String expiry) {
		return  m_pageIndexMap.get(expiry);
	}
	
	/**
	 * Each expiry maps to its position in this list, e.g. expiries A, B give A to 0 and B to 1; a
	 * repeated expiry gets two pages but the map keeps only the later index.
	 */
	public void initPages( ArString expiries) {
		m_initialized = true;
		for (int i = 0; i < expiries.size(); i++) {
			String expiry = expiries.getString(i);
			OptionChainPage page = new OptionChainPage( expiry);
			m_pages.add(page);
			m_pageIndexMap.put(expiry, i);
		}		
	}
	
	public String currPageName() { return m_pages.get( m_pageIndex).expiry(); }
	/**
	 * An empty string stands for no neighbour on that side.
	 */
	public String prevPageName() { return m_pageIndex > 0 ? m_pages.get(m_pageIndex-1).expiry() : ""; }
	public String nextPageName() { return m_pageIndex < m_pages.size() - 1 ? m_pages.get(m_pageIndex+1).expiry() : ""; }

	public void notifyAllDataSetsChanged() {
		for(OptionChainPage page : m_pages) {
			page.notifyDataSetChanged();
		}
	}


	public void setFooterHeight(int v) {
		for (OptionChainPage page : m_pages) {
			OptionChainTableAdapter adapter = page.tableAdapter();
			if (adapter != null) {
				adapter.setFooterHeight(v);
			}
		}
	}


	public void unbind() {
		for( OptionChainPage page : m_pages) {
			page.unbind();
		}
	}

	public void unsubscribe() {
		for( OptionChainPage page : m_pages) {
			page.unsubscribe();
		}
	}


	public void disallowStkLeg() {
		S.log("disallowStkLeg");
		for( OptionChainPage page : m_pages) {
			page.disallowStkLeg();
		}
	}
	
}
