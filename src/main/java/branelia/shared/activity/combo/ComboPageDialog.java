/*
 * Adds a list of quote items to a watchlist page, either by typed name in doSearch, which reuses a
 * matching page or creates a new one, or by picking an existing page in goToPage. Both paths look
 * pages up in the current watchlist storage and then call addQuoteToPage. That method merges the
 * quotes, makes the page current and, on tablets, calls the saveQuotePages hook. The subclass's
 * finish is called with the page only when the merge succeeds, and the symbol entry field is
 * reused for the page name.
 */
package branelia.shared.activity.combo;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import build.BuildId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lang.CL;

import branelia.shared.R;
import branelia.shared.activity.base.BasePageDialog;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.i18n.L;
import branelia.shared.persistent.IQuotePageStorage;
import branelia.shared.persistent.QuotePagePersistentItem;

import utils.S;

public abstract class ComboPageDialog extends BasePageDialog {
	private final List<QuotePersistentItem> m_quoteItemList;
	protected final Activity m_activity;
	
	/**
	 * Built once per class load from the integer resource, capping typed page names at that
	 * length.
	 */
	private static final InputFilter[] QUOTE_PAGE_NAME_MAX_LENGTH_FILTER = new InputFilter[] {
		new InputFilter.LengthFilter(L.getInteger(R.integer.quote_page_name_max_length))
	};
	
	protected static IQuotePageStorage storage() {
		return WatchlistSyncHelper.currentStorage();
	}

	public ComboPageDialog(Activity activity, List<QuotePersistentItem> quoteItem) {
		super(activity);
		// Runs before m_quoteItemList and m_activity are assigned; pages() itself uses only
		// storage().
		fillListWithPages();
		m_quoteItemList = quoteItem;
		m_activity = activity;
		EditText editor = symbolTf();
		{
			editor.setHint(L.getString(R.string.ENTER_SYMBOL));
			editor.setFilters(QUOTE_PAGE_NAME_MAX_LENGTH_FILTER);
		
			String done = L.getString(R.string.DONE);
			// The same Done label is shown for the done, go and search IME actions.
			editor.setImeActionLabel(done, EditorInfo.IME_ACTION_DONE);
			editor.setImeActionLabel(done, EditorInfo.IME_ACTION_GO);
			editor.setImeActionLabel(done, EditorInfo.IME_ACTION_SEARCH);
		}
		final TextView view = (TextView)findViewById(R.id.edit_symbol_id);
		if (view != null) {
			view.setText(L.getString(R.string.NEW_WATCHLIST_NAME));
		}
		
		{
			final TextView jumpToLabel = (TextView)findViewById(R.id.jump_to_label);
			if (jumpToLabel != null) {
				jumpToLabel.setText(L.getString(R.string.OR_SELECT_FROM));
			}
		}
	}
	
	@Override
	public void doSearch(CharSequence text) {
		String pageName = text.toString();
		// A name that S.isNull rejects only shows a toast and logs; no page is looked up or
		// created.
		if (S.isNull(pageName)) {
			Toast.makeText(m_activity, R.string.PLEASE_ENTER_WATCHLIST_NAME, Toast.LENGTH_SHORT).show();
			S.err("Page's name is undefined:'"+pageName+"'");
			return;
		}
		
		QuotePagePersistentItem page = findPagePersItem(pageName);
		// With no case-insensitive match, a new page is created and appended to storage only while
		// the page count is below MAX_PAGE_NUMBER; at the limit a toast is shown and nothing
		// changes.
		if (page == null) {
			List<QuotePagePersistentItem> pages = storage().quotePages();
			if (pages.size() >= QuotesPageTracker.MAX_PAGE_NUMBER) {
				Toast.makeText(m_activity, CL.get(CL.MAXIMUM_NUMBER_OF_PAGES_EXCEEDED), Toast.LENGTH_LONG).show();
				return;
			}
			QuotePage quotePage = new QuotePage(text.toString(), true);
			page = new QuotePagePersistentItem(quotePage);
			pages.add(page);
		}
		
		if (addQuoteToPage(page)) {
			finish(page);
		}
	}
	
	@Override
	public void goToPage(String pageName) {
		QuotePagePersistentItem page = findPagePersItem(pageName);
		if (page != null) {
			if(addQuoteToPage(page)){
				finish(page);
			}
		} else {
			// An unknown name only shows a toast and logs; this path never creates a page.
			Toast.makeText(m_activity, R.string.PLEASE_ENTER_WATCHLIST_NAME, Toast.LENGTH_SHORT).show();
			S.err("Page named '"+pageName+"' is empty.");
		}
	}
	
	@Override
	public List<QuotePage> pages() {
		List<QuotePage> quotePages = new ArrayList<QuotePage>();
		List<QuotePagePersistentItem> pages = storage().quotePages();
		for(QuotePagePersistentItem quotePagePersistentItem: pages) {
			quotePages.add(new QuotePage(quotePagePersistentItem));
		}
		return quotePages;
	}
	
	private boolean addQuoteToPage(QuotePagePersistentItem page) {
		boolean added;
		// The limit counts every incoming item, even ones the page already holds: if the page is
		// one short of MAX_QUOTE_ITEMS and two items arrive, one already present, the whole add is
		// refused.
		if (page.quotes().size() + m_quoteItemList.size() > QuotePage.MAX_QUOTE_ITEMS) {
			Toast.makeText(m_activity, CL.get(CL.TOO_MANY_CONTRACTS), Toast.LENGTH_LONG).show();
			added = false;
		} else {
			List<QuotePersistentItem> pageItems = page.quotes();
			Iterator<QuotePersistentItem> iterator = m_quoteItemList.iterator();
			while (iterator.hasNext()) {
				final QuotePersistentItem quoteItem = iterator.next();
				Iterator<QuotePersistentItem> pageItemIterator = pageItems.iterator();
				boolean found = false;
				while (pageItemIterator.hasNext()) {
					// Items are matched on conidEx with S.equals, so a contract already on the
					// page is skipped instead of added twice; new items go straight into the
					// page's own quotes list.
					if (S.equals(pageItemIterator.next().conidEx(), quoteItem.conidEx())) {
						found = true;
						break;
					}
				}
				if (!found) {
					pageItems.add(quoteItem);
				}
			}
			final int pageInd = findPageIndex(page);
			// findPageIndex compares references, so only the very object held in the storage list
			// matches; on a match it becomes the current page.
			if (pageInd >= 0) {
				storage().quotePageIndex(pageInd);
			
				if (BuildId.IS_TABLET) {
					saveQuotePages();
				}

				added = true;
			} else {
				S.err("Page index is wrong.");
				added = false;
			}
		}
		return added;
	}
	
	private QuotePagePersistentItem findPagePersItem(String pageName) {
		QuotePagePersistentItem item = null;
		List<QuotePagePersistentItem> pages = storage().quotePages();
		Iterator<QuotePagePersistentItem> iterator = pages.iterator();
		while (iterator.hasNext()) {
			item = iterator.next();
			// The first case-insensitive name match wins; item is reset after each miss, so no
			// match returns null.
			if (item.pageName().equalsIgnoreCase(pageName)){
				break;
			}
			item = null;
		}
		return item;
	}
	
	protected int findPageIndex(QuotePagePersistentItem pageItem) {
		int res = -1;
		List<QuotePagePersistentItem> pages = storage().quotePages();
		for (int i = 0; i < pages.size(); i++) { 
			// Reference comparison, not equals: a page with the same name but a different object
			// is not found and gives -1.
			if (pages.get(i) == pageItem){
				res = i;
				break;
			}
		}
		return res;
	}
	
	protected abstract void finish(QuotePagePersistentItem pageItem);
	
	/**
	 * An empty hook that addQuoteToPage calls only on tablet builds.
	 */
	protected void saveQuotePages() {
	}
}
