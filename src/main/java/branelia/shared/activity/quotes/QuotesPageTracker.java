/*
 * Keeps the ordered list of watchlist quote pages and the index of the current page, loading them
 * from WatchlistSyncHelper.currentStorage() and writing them back through store(). The constructor
 * loads the saved pages, makes sure at least one page exists, and clamps the saved index into
 * range. The navigation, add and remove methods each keep m_pageIndex pointing into m_pages.
 * MAX_PAGE_NUMBER limits how many pages can be added. Static wrappers forward quote and name edits
 * to a given QuotePage.
 */
package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;

import build.BuildId;

import java.util.ArrayList;
import java.util.Vector;

import branelia.shared.R;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.i18n.L;
import branelia.shared.persistent.IQuotePageStorage;
import branelia.shared.persistent.QuotePagePersistentItem;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.Layout;
import branelia.shared.ui.table.LayoutType;

import utils.S;

/**
 * Used for quick watchlist pagenator
 */
public class QuotesPageTracker {
	protected static final boolean DEBUG = true;
	/**
	 * This cap is a mutable static shared by every tracker, so a value raised by one tablet
	 * constructor stays raised for later instances.
	 */
	public static int MAX_PAGE_NUMBER = BuildId.IS_TABLET ? 15 : 12;
	
	protected ArrayList<QuotePage> m_pages;
	private int m_pageIndex;
	
	public QuotesPageTracker() {
		m_pages = new ArrayList<QuotePage>();
		m_pageIndex = 0;

		loadPages();
		if (BuildId.IS_TABLET) {
			// Lets loaded pages exceed the default tablet cap; e.g. 18 saved pages raise the cap
			// from 15 to 18, after which addNewPage refuses further pages.
			MAX_PAGE_NUMBER = Math.max(MAX_PAGE_NUMBER, m_pages.size()); // extending for big amount of pages
		}

		if (m_pages.isEmpty()) {
			addNewPage(); // default page must come first
		} else if (!BuildId.IS_TABLET) {
			// On phones with saved pages, one more named page is appended after them while the
			// current index stays put, unless the cap is already reached.
			addDefaultPage(); // extra default page must come next
		}

		// Clamps the stored index to the loaded pages; e.g. a stored 5 with 3 pages gives 2, and a
		// negative value gives 0.
		m_pageIndex = Math.max(0, Math.min(m_pages.size() -1, storage().quotePageIndex()));
	}
	
	public ArrayList<QuotePage> pages() { return m_pages; }
	public int pageIndex() { return m_pageIndex; }
	public int pagesCount() { return m_pages.size(); }
	public QuotePage currPage() { return m_pages.get(m_pageIndex); }
	public QuotePage lastPage() { return m_pages.get(pagesCount() -1); }
	public boolean isLastPage(QuotePage page) { return page == m_pages.get(m_pages.size() -1); }
	public boolean isFirstPage(QuotePage page) { return page == m_pages.get(0); }
 	public boolean isThereNextPage() { return pageIndex() < pagesCount() -1; }
 	public boolean isTherePrevPage() { return pageIndex() > 0; }
 	public boolean isPersistable() { return true; }
 	
 	protected static IQuotePageStorage storage() { return WatchlistSyncHelper.currentStorage(); }
 	public static String getDefaultPageNamePrefix() { return L.getString(R.string.QUOTES)+" - "; }
	public static String createDefaultPageName(int pageNbr) {
		// Page number 1 gets the bare QUOTES string; e.g. 3 gives the prefix followed by "3".
		return pageNbr > 1 ? 
				getDefaultPageNamePrefix() + pageNbr : 
					L.getString(R.string.QUOTES);
	}
	public QuotePage firstPage() {
		QuotePage p;
		if (m_pages.isEmpty()) {
			p = new QuotePage(L.getString(R.string.QUOTES), false);
			m_pages.add(p);
		} else {
			p = m_pages.get(0);
		}
		return p;
	}
	public QuotePage nextPage() {
		// Stepping past the end appends an unnamed page while below the cap; at the cap the index
		// falls back to the last page, so the same page is returned.
		m_pageIndex++;
		if (m_pageIndex >= m_pages.size()) {
			if (m_pages.size() < MAX_PAGE_NUMBER) {
				m_pages.add( new QuotePage("", false) );
			}
			else {
				m_pageIndex = m_pages.size() -1;
			}
		}
		return m_pages.get(m_pageIndex);
	}
	
	public QuotePage prevPage() {
		m_pageIndex--;
		if (m_pageIndex < 0) { m_pageIndex = 0; }
		return m_pages.get(m_pageIndex);
	}
	
	public boolean addNewPage() {
		boolean addedPage = false;
		if (m_pages.size() < MAX_PAGE_NUMBER) {
			m_pages.add( new QuotePage(L.getString(R.string.QUOTES), false) );
			m_pageIndex = m_pages.size() -1;
			addedPage = true;
		}
		return addedPage;
	}
	public boolean removePage(int removeIndex) {
		boolean pageRemoved = false;
		// The current page cannot be removed here; removing an earlier page shifts the index down
		// so it still names the same page, e.g. index 3 with page 1 removed becomes 2.
		if (m_pageIndex != removeIndex) {
			m_pages.remove(removeIndex);
			if (removeIndex < m_pageIndex) { m_pageIndex--; }
			pageRemoved = true;
		}
		return pageRemoved;
	}
	public QuotePage removeCurrentPage() {
		m_pages.remove(m_pageIndex);
		// When the last page was current, the index moves to the new last page; if the list is now
		// empty it becomes -1 until addNewPage adds a page and sets it to 0.
		if (m_pageIndex >= m_pages.size()) { m_pageIndex = m_pages.size() -1; }
		if (m_pages.isEmpty()) { addNewPage(); }
		return m_pages.get(m_pageIndex);
	}
	public boolean isMaxPage(QuotePage page) {
		int pageCount = m_pages.size();
		return pageCount == MAX_PAGE_NUMBER && page == m_pages.get(pageCount-1);
	}
	
	public int findPageForQuote(QuotePersistentItem qItem) {
		int i;
		// Searches from the current page onward; if no page accepts the item, returns the page
		// count as the index of a page to create, or -1 when that index reaches the cap.
		for (i = m_pageIndex; i < m_pages.size(); i++ ) {
			QuotePage p = m_pages.get(i);
			if (p.canAddQuote(qItem)) return i;
		}
		if (i >= MAX_PAGE_NUMBER) return -1;
		return i; // new page
	}

	public String getPageName(QuotePage page) {
		int pageIdx = m_pages.indexOf(page);
		String displayName = page.name();
		// Unnamed pages are labelled by position: index 0 shows QUOTES and index 2 shows the
		// prefix followed by "2".
		if (!S.isNotNull(displayName)) {
			if (pageIdx == 0) {
				displayName = L.getString(R.string.QUOTES);
			} else {
				displayName = getDefaultPageNamePrefix() + String.valueOf(pageIdx);
			}
		}
		return displayName;
	}
	
	public final void store() {
		if (isPersistable()) {
			IQuotePageStorage storage = storage();
			ArrayList<QuotePage> snapshot = new ArrayList<QuotePage>(m_pages);
			// Pages without quotes are left out of the saved list.
			storage.saveQuotePages(asPersistentItems(snapshot), null);
			storage.quotePageIndex(m_pageIndex);
		}
	}

	protected void loadPages() {
		Vector<QuotePagePersistentItem> sPages = storage().quotePages();

		for (QuotePagePersistentItem spItem : sPages) {
			QuotePage qp = new QuotePage(spItem);
			m_pages.add(qp);
		}
	} // loadPages()
	
	public QuotePage switchToPage(int pageIdx) {
		// Accepts 0 up to the page count and below the cap; an index equal to the count appends a
		// new unnamed page, which suits the result of findPageForQuote.
		if (pageIdx >= MAX_PAGE_NUMBER || pageIdx < 0 || pageIdx > m_pages.size()) {
			throw new IllegalArgumentException("QuotesPageTracker: attempt to set illegal pageIndex=" + pageIdx + 
					"; pageCount=" + m_pages.size());
		} else if (pageIdx == m_pages.size()) {
			m_pages.add( new QuotePage("", false, false) );
		}
		m_pageIndex = pageIdx;
		return m_pages.get(m_pageIndex);
	}
	
	public boolean addDefaultPage() {
		boolean pageAdded = false;
		int preserveCurrIndex = m_pageIndex;
		if (addNewPage()) {
			QuotePage lastPage = lastPage(); // gets new default page
			// Computed after the page is added, so the count includes it; e.g. with two pages
			// before, the new third page is named after the number 3.
			String defPageName = createDefaultPageName();
			lastPage.name(defPageName);
			
			// The watchlist layout is looked up by the page's final unique name.
			Layout layout = BaseLayoutManager.instance().getLayout(LayoutType.WATCHLIST, defPageName);
			lastPage.layout(layout);
			
			m_pageIndex = preserveCurrIndex; // don't change current page with default page creation
			
			pageAdded = true;
		}
		return pageAdded;
	} // addDefaultPage()
	
	public String createDefaultPageName() {
		String defaultName = createDefaultPageName(pagesCount());
    	String pageName = defaultName;
    	int idx = 1;
    	// Appends " (1)", " (2)" and so on until no page carries the name.
    	while (true) {
    		if (!alreadyExists(pageName)) break;
    		pageName = defaultName + " (" + idx + ")";
    		idx++;
    	}
    	return pageName;
	}
	private boolean alreadyExists(String pageName) {
		boolean alreadyExists = false;
    	for (QuotePage qp : m_pages) {
    		if (S.equals(qp.name(), pageName)) { alreadyExists = true; break; }
    	}
		return alreadyExists;
	}
	
	public void clean() {
		// Leaves exactly one fresh page, made current at index 0.
		m_pages.clear();
		addNewPage();
	}
	
	/** Returns the index of the page with the given name, or -1 if there is none */
	public int getPageIndex(String pageName) {
		int foundIdx = -1;
		for (int i = 0; i < m_pages.size(); i++) {
			QuotePage qp = m_pages.get(i);
			if (qp.name().equals(pageName)) { foundIdx = i; break; }
		}
		return foundIdx;
	}
	
	/** <i>mirror wrapper methods</i> */
	public static void addQuote(QuotePage qPage, QuotePersistentItem qItem) {
		qPage.addQuote(qItem);
	}
	public static void insertQuote(QuotePage qPage, QuotePersistentItem qItem, int insertIdx) {
		qPage.insertQuote(qItem, insertIdx);
	}
	public static void renamePage(QuotePage qPage, String newName) {
		qPage.name(newName);  
		qPage.nameEdited(true); // marks the name as edited by the user
	}
	public static boolean remove(QuotePage qPage, QuotePersistentItem qItem) {
		return qPage.remove(qItem);
	}
	
	
	private static Vector<QuotePagePersistentItem> asPersistentItems(ArrayList<QuotePage> pages) {
		Vector<QuotePagePersistentItem> quotePages = new Vector<QuotePagePersistentItem>();
		for (QuotePage qp : pages) { 
			// Only pages holding at least one quote are converted.
			if (!qp.quoteItems().isEmpty()) {
				quotePages.add( new QuotePagePersistentItem(qp) ); 
			}
		}
		return quotePages;
	}
	public boolean validateCurrentPageRename(String changedToName) {
		boolean foundOtherPageWithName = false;
		QuotePage currPage = currPage();
		for (QuotePage qp : m_pages) {
			// The identity check skips the current page itself, so keeping its own name is valid.
			if (currPage != qp && S.equals(changedToName, qp.name())) {
				foundOtherPageWithName = true;
				break;
			}
		}
		return !foundOtherPageWithName;
	}
	public void reLoadPages() {
		m_pages.clear();
		loadPages();
		if (m_pages.isEmpty()) addDefaultPage();
		// Unlike the constructor, keeps the in-memory index, only clamped to the reloaded pages.
		m_pageIndex = Math.max(0, Math.min(m_pages.size() -1, m_pageIndex));
	} // reLoadPages()
	
	
}
