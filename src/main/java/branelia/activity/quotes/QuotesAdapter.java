/*
 * Quotes table adapter that binds one QuotePage to a QuotesSubscription. The subscription holds
 * the record listener and row list so they outlive the adapter, and a new adapter can adopt them
 * instead of reloading the page. The m_subscribed flag guards subscribe and unsubscribe so each
 * acts once. Every state change copies the listener and rows back into the subscription. Add,
 * insert and remove calls go through the subscription and then notify the table, and the page
 * object stores sort order, scroll position and the expanded row between sessions.
 */
package branelia.activity.quotes;

import amc.persistent.QuotePersistentItem;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.IExpandedRowSubscription;
import branelia.shared.activity.quotes.BaseQuotesAdapter;
import branelia.shared.activity.quotes.IQuotesTableRowListener;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.TableExpandLogic;
import branelia.shared.ui.table.ViewHolder;
import branelia.ui.table.ExpandContractDetailsViewHolder;
import branelia.ui.table.LayoutManager;

import utils.IntCodeText;
import utils.S;

public class QuotesAdapter extends BaseQuotesAdapter {
	private final RecordListener recordListener;
	private final QuotesSubscription subscription;

	static QuotePage getPage(QuotesAdapter adapter) {
		return adapter.m_page;
	}

	static QuotesSubscription getSubscription(QuotesAdapter adapter) {
		return adapter.subscription;
	}

	public QuotesAdapter(Activity activity, QuotePage page, boolean subscribed, IQuotesTableRowListener rowListener, QuotesSubscription subscription) {
		super( activity, page, rowListener, R.layout.table_quotes, LayoutManager.getPageLayout(page) );
		
		// Rows are reused only when the caller asks for a subscription and it already has a
		// listener; otherwise a fresh listener is made and the page is loaded from scratch.
		m_subscribed = subscribed && subscription.recordListener() != null;
		this.subscription = subscription;
		 
		if (m_subscribed) {
			recordListener = subscription.recordListener();
			recordListener.adapter(this);

			rows().clear();
			rows().addAll( subscription.rows() );
		}
		else {
			recordListener = new RecordListener(this);	
			loadPage(page);
		}

		applyInitialSort(page);
		
		// This checks the caller's flag, not m_subscribed, so even a freshly loaded adapter hands
		// its listener and rows to the subscription and restores the expanded row position.
		if (subscribed) {
			this.subscription.recordListener(recordListener);
			this.subscription.rows(rows());
			expandLogic().setLocationFromRows(getSortedRows());
			String symbol = expandLogic().expandedRowKey();
			
			if (S.isNotNull(symbol)) {
				expandLogic().forceRowUpdate(symbol, rows());
			}
		}
	}
	
	protected void applyInitialSort(QuotePage page) {
		initialSort(page.name());
	}

	public String toString() {
		return "QuotesAdapter [page=" + m_page + "]";
	}
	
	/**
	 * Row 0 is assumed to be the only real quote when realQuotesCount is 1; it is expanded only if
	 * it is collapsed and expandable.
	 */
	public void expandSingleRowIfNecessary() {
		if ( realQuotesCount() == 1) {
			BaseTableRow row = rows().get(0);
			
			if ( !row.expanded() && row.couldBeExpanded() ) {
				expandRow(0);
			}
		}
	}
	
	private class ExpandLogic extends TableExpandLogic {
		@Override
		protected ViewHolder createExpanderViewHolder(View convertView) {
			return new ExpandContractDetailsViewHolder(convertView);
		}

		@Override
		protected IExpandedRowSubscription expandedRowSubscription() {
			return getSubscription( QuotesAdapter.this).expandedRowSubscription();
		}

		@Override
		public void notifyChange() {
			QuotesAdapter.this.notifyChange();
		}
	}

	@Override protected TableExpandLogic initExpandLogic() {
		return new ExpandLogic();
	}

	@Override public void reloadCurrentPage() {
		unsubscribeData(false);
		loadPage(page());
		subscription.rows( rows() );
		subscribe();
	}
	
	public void removeRow(final QuotesTableRow selectedRow) {
		// Posted to the UI thread because it changes the row list the table is drawing.
		runOnUiThread(new Runnable() {
			public void run() {
				getSubscription( QuotesAdapter.this).removeQuoteRow( getPage( QuotesAdapter.this), selectedRow, false);
				notifyChange();
			}});
	}

	/**
	 * Removes only the first row whose contract-exchange key matches and reports whether one was
	 * found.
	 */
	public boolean removeRow(String conExKey) {
		for (QuotesTableRow row : rows()) {
			QuotePersistentItem quote = row.quoteItem();
			
			if (quote != null && S.equals(conExKey, quote.conidEx().conIdExchange())) {
				subscription.removeQuoteRow(m_page, row, true);
				notifyChange();
				return true;
			}
		}
		return false;
	}

	public void addRow(QuotePersistentItem quoteItem) {
		addRow(quoteItem, false);
	}

	public void addRow(QuotePersistentItem quoteItem, boolean notify) {
		// indexOfRow prevents the same quote item from being added twice.
		if (indexOfRow(quoteItem) == -1) {
			subscription.addQuoteRow(m_page, quoteItem, notify);
			notifyChange();
		}
	}

	@Override protected int extraPixelForOverscroll() {
		return 1;
	}

	@Override public void insertRow(QuotePersistentItem quoteItem, int pos, boolean notify) {
		if (indexOfRow(quoteItem) == -1) {
			subscription.insertQuoteRow( m_page, quoteItem, pos, notify);
			// Sorting is reset because an explicit insert position would not survive the current
			// sort.
			resetSorting();
			notifyChange();
		}
	}

	public void saveSubscription() {
		subscription.recordListener(recordListener);
		subscription.rows(rows());
		subscription.markActive(m_subscribed);
	}
	
	QuotesTableRow findRowByConidExch(String conExId) {
		for ( QuotesTableRow current : rows() )	{
			if ( S.equals( current.record().conidExch(), conExId ) )	{			
				return current;
			}
		}
		return null;
	}
	
	@Override protected void resetSorting() {
		super.resetSorting();
		clearSorting( page().name() );
	}
	
	@Override protected void applySorting() {
		super.applySorting();
		clearSorting( page().name() );
		
		if (m_subscribed) {
			// Only a live subscription gets the re-sorted row list; an unsubscribed adapter keeps
			// its rows locally.
			subscription.rows( rows() );
		}
	}

	@Override public void loadPage(QuotePage page) {
		super.loadPage(page);
		notifyChange();
	}

	@Override public void onSort( Column column, Boolean ascending) {
		super.onSort(column, ascending);
		
		int pos = 0;
		
		for (QuotesTableRow row : getSortedRows()) {
			if (!isFakeRow(row)) {
				QuotePersistentItem item = row.quoteItem();
				
				// Real rows get consecutive sort orders in their new sorted order, and fake rows
				// are skipped. For example, three real rows and one fake row get 0, 1 and 2. When
				// ascending is null, every real row gets -1 instead.
				item.sortOrder(ascending == null ? -1 : pos++);
			}
		}

		saveSorting(page().name(), column.columnId(), ascending);
	}

	public void unsubscribe() {
		unsubscribeData(true);
	}

	@Override protected void unsubscribeData(boolean checkHistId) {
		if (m_subscribed) {
			subscription.recordListener(recordListener);
			subscription.rows(rows());
			
			// Passing false, as reloadCurrentPage and resubscribe do, marks the subscription as
			// resubscribing before it is switched off.
			if (!checkHistId) {
				subscription.markResubscribing();
			}
			
			subscription.setSubscribed(false);
			m_subscribed = false;
		}
	}

	public void subscribe() {
		subscribeData(true);
	}
	
	private void subscribeData(boolean checkHistId) {
		if (!m_subscribed) {
			subscription.recordListener(recordListener);
			subscription.rows(rows());
			
			if (!checkHistId) {
				subscription.markResubscribing();
			}
			
			subscription.setSubscribed(true);
			m_subscribed = true;
		}
	}
	
	public void resubscribe() {
		unsubscribeData(false);
		subscribe();
	}
	

	public void notifyOnData() {
		// Notifies only when this adapter and the shared subscription are both subscribed.
		if (m_subscribed && subscription.subscribed()) {
			BaseActivity.notifyOnData();
		}
	}

	public void save(int firstVisible) {
		page().scrollPosition( firstVisible);
		
		IntCodeText locIds = m_expandLogic.expandedRowLoc();
		
		page().expandedRow(locIds);
	}

	public void restore(final ListView lv) {
		QuotePage quotePage = page();
		IntCodeText expandedRowIds = quotePage.expandedRow();
		final int scrollPosition = quotePage.scrollPosition();

		if (expandedRowIds == null) {
			expandSingleRowIfNecessary();
		}
		else {
			// A stored expanded row is restored by its text and code against the sorted rows;
			// without one, a lone quote is expanded automatically.
			m_expandLogic.restoreExpadedRow( getSortedRows(), expandedRowIds.text(), expandedRowIds.code() );
		}
		
		if (scrollPosition != -1) {
			// The scroll restore is posted to the list so it runs later on the UI thread rather
			// than during this call; -1 means no saved position.
			lv.post( new Runnable() {
				public void run() {
					lv.setSelection(scrollPosition);
				}
				});
		} 
	}

	@Override public long getColumnsMktDataField() {
		// Adds two fixed fields to those requested by the columns.
		return super.getColumnsMktDataField() | 0x10L | 0x40L; 
	}
}
