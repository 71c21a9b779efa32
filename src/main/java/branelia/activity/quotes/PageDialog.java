/*
 * Page picker for the quotes screen that also searches contracts by description across all quote
 * pages. A search collects distinct matching contracts, closes the dialog, and then acts on the
 * match count: none reports not found, one jumps to its page and expands its row, and several open
 * QuotesSearchActivity with the matches passed as parcelables.
 */
package branelia.activity.quotes;

import amc.persistent.QuotePersistentItem;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import branelia.shared.activity.base.BasePageDialog;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

class PageDialog extends BasePageDialog {
	private final QuotesActivity activity;
	
	public PageDialog(QuotesActivity quotesActivity) {
		super(quotesActivity);
		activity = quotesActivity;
		fillListWithPages();
	}

	@Override public List pages() {
		// Returns an empty list rather than failing when no activity is set.
		return activity != null ? activity.pageTracker().pages() : Collections.emptyList();
	}

	@Override public void doSearch(CharSequence constraint) {
		searchPages( constraint);		
	}
	
	protected void searchPages(CharSequence textChars) {	
		String text = textChars.toString().trim();
		
		// Blank or whitespace-only input returns early and, unlike a real search, leaves the
		// dialog open.
		if (text.length() == 0) { 
			return;
		}
		
		// Matching is a case-insensitive prefix test: input "ab" becomes "AB" and matches a
		// description "Abc Ltd" but not "Xab".
		String upperText = text.toUpperCase();
		
		List<QuotePersistentItem> quotes = new ArrayList<QuotePersistentItem>();
		List<Integer> ids = new ArrayList<Integer>();

		String exchange = null;

		int pageIndex = -1;
		
		List pageList = activity.pageTracker().pages();
		
		for (int i = 0; i < pageList.size(); i++) {
			QuotePage p = (QuotePage) pageList.get(i);
			
			for (QuotePersistentItem qi : p.quoteItems()) {
				String qiDescr = qi.description1();
				
				if (qiDescr != null && qiDescr.toUpperCase().startsWith(upperText)) {
					int conid = qi.conid();
					
					// The exchange key and page index are overwritten on every new match, so they
					// are only meaningful when exactly one contract matches.
					if (!ids.contains(conid)) { // each contract is listed only once
						ids.add(conid);
						quotes.add(qi);
						exchange = qi.conidEx()==null? null: qi.conidEx().conIdExchange();
						pageIndex = i;
					}
				}
			}
		}
		
		activity.removePageDialog();
		
		int size = quotes.size();
		
		if (size == 0) {
			 activity.onSearchNotFound(text);
			 return;
		}
		
		if (size == 1) {
			final String key = exchange;

			activity.gotoPage( pageIndex, new Runnable() {
				public void run() {
					// Runs after the page switch, expanding the single match's row by its
					// contract-exchange key.
					getActivity( PageDialog.this).expandRow( key);
				}});
			return;
		}

		Intent intent = new Intent( activity, QuotesSearchActivity.class);
		ContractSelectedParcelable[] parcelables = new ContractSelectedParcelable[size];
		int index = 0;
		
		for ( Iterator it = quotes.iterator(); it.hasNext(); ) {
			QuotePersistentItem qi = (QuotePersistentItem) it.next();

			parcelables[index++] = new ContractSelectedParcelable(qi);
		}
		// These two extra keys are the ones QuotesSearchSubscription.init reads back from its
		// state bundle.
		intent.putExtra("branelia.quotes.contracts", parcelables);
		intent.putExtra("branelia.quotes.pageName", upperText);
		activity.startActivityForResult(intent, 100);
	}	
	
	@Override public void goToPage(String page) {
		int pageIndex = activity.pageTracker().getPageIndex(page);
		
		// An unknown page name yields -1 and is ignored.
		if (pageIndex != -1) {
			activity.gotoPage(pageIndex);
		}
	}
	
	static QuotesActivity getActivity(PageDialog p) {
		return p.activity;
	}
}
