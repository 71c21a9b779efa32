/*
 * Binds one expiry page of an option chain to a ListView and subscribes market data only for the
 * rows on screen. The constructor copies the page's rows, registers itself on the page and
 * installs itself on the list. Scroll events, swipes and scrollAndSubscribe all go through
 * subscribeDisplayedRowsDelayed, which debounces and then asks the provider for leg details once
 * per contiguous run of unrequested rows. An optional add-stock-leg row is kept as the last row
 * and survives row reloads, and clicks on call or put cells are passed to the provider.
 */
package branelia.shared.activity.combo;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import combo.OptionChainLegData;

import contract.Right;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.R;
import branelia.shared.ui.ViewSwiper;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextViewHolder;
import branelia.shared.ui.table.ICriteria;
import branelia.shared.ui.table.TableAdapter;
import branelia.shared.ui.table.ViewHolder;

import utils.S;

public class OptionChainTableAdapter extends TableAdapter<OptionChainRow> {
	private static final int X_COLUMN_WEIGHT = 2;
	private static final int LAST_COLUMN_WEIGHT = 9;
	private static final int CHANGE_COLUMN_WEIGHT = 6;
	private static final int SIZE_COLUMN_WEIGHT = 6;
	private static final int STRIKE_COLUMN_WEIGHT = 10;
	private static final int BID_ASK_COLUMN_WEIGHT = 7;
	private static final int SUBSCRIBE_DELAY = 200;
	private static final int MORE_ROWS_TO_REQUEST = 2; // in both directions
	private final OptionChainPage m_page;
	/**
	 * Time of the most recent subscribe request; a delayed runnable acts only if this still equals
	 * the time it captured, so a burst of scroll events leads to one subscribe 200 ms after the
	 * last of them.
	 */
	private long m_lastMillis;

	private IOptionChainProvider m_provider;
	private final ListView m_list;
	/**
	 * One-pixel empty footer whose height setFooterHeight can raise later, for example to leave
	 * room below the last row.
	 */
	private final View m_footer;
	
	private IOptionChainSubscription getSubscription() {
		return m_provider.getSubscription();
	}
	
	private OptionChainRow getAddStockLegRow() {
		return getSubscription().getAddStockLegRow();
	}

	private OptionChainRow lastRow() {
		ArrayList<OptionChainRow> rows = rows();
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/**
	 * Unwraps the HeaderViewListAdapter that ListView puts around the adapter when a footer is
	 * present; returns null for a null view or for any other adapter type.
	 */
	static OptionChainTableAdapter get(ListView view) {
		ListAdapter adapter = view != null ? view.getAdapter() : null;
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		adapter = adapter instanceof OptionChainTableAdapter ? (OptionChainTableAdapter)adapter : null;
		return (OptionChainTableAdapter)adapter;
	}
	
	
	public OptionChainTableAdapter(IOptionChainProvider provider, final OptionChainPage page, ListView list, ViewSwiper swiper) {
		super(provider.getActivity(), R.layout.option_chain_row, 0, getColumns(swiper));
		m_provider = provider;
		m_page = page;
		m_list = list;
		
		m_footer = new View(provider.getActivity() );
		m_footer.setFocusable(false);
		m_footer.setMinimumHeight( 1);
		// The footer is added before setAdapter so the list wraps this adapter together with the
		// footer.
		list.addFooterView(m_footer);
		
		initRowsFromPage();
		// Registering on the page before setAdapter lets code that looks the adapter up through
		// the page (scroll listener, swiper) find it.
		page.tableAdapter(this);
		list.setAdapter( this);
	}
	
	public void startScrollListening() {
		m_list.setOnScrollListener( new PageScrollListener(m_page));
	}
	
	/**
	 * Holds only the page and looks the adapter up on every event, so events after the page has no
	 * adapter are ignored rather than reaching a stale one.
	 */
	private static final class PageScrollListener implements OnScrollListener {
		private final OptionChainPage m_page;

		private PageScrollListener(OptionChainPage page) {
			super();
			m_page = page;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			OptionChainTableAdapter tableAdapter = m_page.tableAdapter();
			if (tableAdapter != null) {
				tableAdapter.subscribeDisplayedRowsDelayed();
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The first visible index is saved on the page so scrollAndSubscribe can restore it
			// instead of centring on the at-the-money strike.
			m_page.scrollPosition(firstVisibleItem);
			OptionChainTableAdapter tableAdapter = m_page.tableAdapter();
			if (tableAdapter != null) {
				tableAdapter.subscribeDisplayedRowsDelayed();
			}
		}
	}

	/**
	 * The single OptionChainColumn with weight 100 supplies the row's view holder; the remaining
	 * spacer columns only carry weights and field ids for the fixed-width cells.
	 */
	private static Column[] getColumns(ViewSwiper swiper) {
		List<Column> columns = new ArrayList<Column>();
		columns.add( new OptionChainColumn(swiper) );
		
		columns.add( spacer( CHANGE_COLUMN_WEIGHT, R.id.call_bid_sz));
		columns.add( spacer( CHANGE_COLUMN_WEIGHT, R.id.call_ask_sz));
		columns.add( spacer( CHANGE_COLUMN_WEIGHT, R.id.put_bid_sz));
		columns.add( spacer( CHANGE_COLUMN_WEIGHT, R.id.put_ask_sz));
		
		columns.add( spacer( X_COLUMN_WEIGHT, R.id.call_x_sz));
		columns.add( spacer( X_COLUMN_WEIGHT, R.id.put_x_sz));

		columns.add( spacer( X_COLUMN_WEIGHT, R.id.call_x));
		columns.add( spacer( X_COLUMN_WEIGHT, R.id.put_x));
		
		columns.add( spacer( BID_ASK_COLUMN_WEIGHT, R.id.call_bid));
		columns.add( spacer( BID_ASK_COLUMN_WEIGHT, R.id.call_ask));
		
		columns.add( spacer( BID_ASK_COLUMN_WEIGHT, R.id.put_bid));
		columns.add( spacer( BID_ASK_COLUMN_WEIGHT, R.id.put_ask));

		columns.add( spacer( LAST_COLUMN_WEIGHT, R.id.call_last));
		columns.add( spacer( LAST_COLUMN_WEIGHT, R.id.put_last) );
		
		columns.add( spacer( SIZE_COLUMN_WEIGHT, R.id.call_change));
		columns.add( spacer( SIZE_COLUMN_WEIGHT, R.id.put_change));
		
		columns.add( spacer( STRIKE_COLUMN_WEIGHT, R.id.strike));
		
		return columns.toArray( new Column[columns.size() ] );
	}

	private static class OptionChainSpacerColumn extends Column {
		private final int m_fieldId;
		
		public OptionChainSpacerColumn(int weight, int alignment, int fieldId) {
			super(weight, alignment, -1, new String[] {""} );
			m_fieldId = fieldId;
		}

		/**
		 * The holder's text and update are empty, so these columns never write cell content;
		 * OptionChainViewHolder fills those views instead.
		 */
		@Override public ViewHolder createViewHolder(View view) {
			return new FixedColumnTextViewHolder( view, m_fieldId, weight() ) {
				protected String getText(BaseTableRow row) {
					return null;
				}
				
				@Override
				public void update(BaseTableRow row) {
				}
			};
		}
	}

	private static class OptionChainColumn extends Column {
		private ViewSwiper m_swiper;
		
		public OptionChainColumn(ViewSwiper swiper) {
			super(100, Gravity.LEFT, -1, new String[] {""} );
			m_swiper = swiper;
		}

		@Override
		public ViewHolder createViewHolder(View view) {
			return new OptionChainViewHolder( view, m_swiper);
		}
	}
	
	private static OptionChainSpacerColumn spacer( int weight, int fieldId) {
		return new OptionChainSpacerColumn( weight, Gravity.RIGHT, fieldId);
	}

	@Override public String toString() {
		return "OptionChainTableAdapter[m_expiry=" + m_page.expiry() + "]";
	}

	/**
	 * Replaces the rows with the page's rows while keeping an existing add-stock-leg row at the
	 * end. For example, with rows [A, B, addStock] and page rows [C, D], the result is [C, D,
	 * addStock]; if the old last row is an ordinary row, it is dropped.
	 */
	private void initRowsFromPage() {
		List<OptionChainRow> pageRows = m_page.rows();
		int rowsNum = pageRows.size();
		
		ArrayList<OptionChainRow> rows = rows();
		OptionChainRow lastRow = null;
		if (!rows.isEmpty() ) {
			lastRow = lastRow();
			if (!lastRow.isAddStocklegRow() ) {
				lastRow = null;
			}
		}
		
		rows.clear();

		for (int i = 0; i < rowsNum; i++) {
			OptionChainRow row = pageRows.get(i);
			rows.add( row );
		}

		if (lastRow != null) {
			rows.add( lastRow);
		}
	}
	
	/**
	 * Does nothing on an empty table. Restores the saved scroll position, or falls back to the
	 * index of the at-the-money strike; if neither is found (pos stays -1), the list is not moved
	 * and visible rows are subscribed at once.
	 */
	void scrollAndSubscribe() {
		ArrayList<OptionChainRow> rows = rows();
		int rowsNum = rows.size();
		if (rowsNum > 0) {	
			int pos = m_page.scrollPosition();
			final boolean savedPos = pos != -1;
			if (pos == -1) {
				String atmStrike = m_page.atmStrike();
				if (S.isNotNull(atmStrike) ) {
					pos = getAtmStrikeIndex(atmStrike);
				}
			}
			OptionChainTableAdapter tableAdapter = m_page.tableAdapter();
			if (tableAdapter != null) {
				tableAdapter.startScrollListening();
			} else {
				S.warning("NO UI - can not startScrollListening on " + m_page);
			}

			if (pos != -1) {
				// Places a saved row at the top; otherwise places the target row 45% of the list
				// height from the top, e.g. 450 px for a 1000 px list.
				m_list.setSelectionFromTop( pos, savedPos ? 0 : (int)(m_list.getHeight() * 0.45) );
				final Runnable subscribeRunnable = new Runnable() {
					@Override public void run() {
						subscribeDisplayedRowsDelayed();
					}};
				// Posting defers the subscribe until after the list has handled the selection, so
				// the visible positions it reads are the new ones.
				m_list.post( subscribeRunnable);
			} else {
				subscribeDisplayedRowsDelayed();
			}
		}
	}
	
	/**
	 * Finds the row whose strike string equals the at-the-money strike.
	 */
	private int getAtmStrikeIndex(final String atmStrike) {
		ICriteria<OptionChainRow> criteria = new ICriteria<OptionChainRow>() {
			public boolean accept(OptionChainRow row) {
				return S.equals(atmStrike, row.strike() );
			}
		};
		return indexOf(criteria);
	}

	/**
	 * Order matters: rows must be reloaded before the change is announced, and the scroll target
	 * is computed from the reloaded rows.
	 */
	public void initScrollAndSubscribe() {
		initRowsFromPage();
		notifyChange();
		scrollAndSubscribe();
	}
	
	public void subscribeDisplayedRowsDelayed() {
		if (!rows().isEmpty() ) {
			final long millis = System.currentTimeMillis();
			m_lastMillis = millis;
			// only the latest scheduled request gets through
			m_list.postDelayed( new Runnable() {
				@Override public void run() {
					if (m_lastMillis == millis) {
						subscribeDisplayedRows();
					}
				}}, SUBSCRIBE_DELAY);
		}
	}
	
	/**
	 * Widens the visible range by two rows on each side and clamps it. For example, visible 10..15
	 * with 40 items gives 8..17, and visible 0..5 gives 0..7. A spread of zero, meaning a single
	 * visible item, skips the request.
	 */
	private void subscribeDisplayedRows() {
		int start = m_list.getFirstVisiblePosition();
		int end = m_list.getLastVisiblePosition();
		
		int spread = end - start;
		if (spread > 0) { // items on the list ?
			
			start -= MORE_ROWS_TO_REQUEST;
			if (start < 0) {
				start = 0;
			}
			
			// The count comes from the list's adapter and includes the footer, so it can exceed
			// rows(); the loop below is also bounded by rows_size.
			int count = m_list.getAdapter().getCount();
			
			end += MORE_ROWS_TO_REQUEST;
			if (end >= count) {
				end = count - 1;
			}
	
			// request details once per contiguous range of not yet requested rows
			List<OptionChainRow> rows = rows();
			int range = -1, end_of_range = -1;
			int rows_size = rows.size();
			// Rows are marked REQUESTED as they are collected, so a later pass never asks for them
			// again. For example, if rows 11 and 12 are already requested in 8..17, two requests
			// are made: 8..10 and 13..17.
			for (int j = start; j <= end && j < rows_size; j++) {
				OptionChainRow row = rows.get( j);
				if (row.state() == OptionChainRow.STATE.NOT_REQUESTED) {
					if (range == -1) range = j;
					end_of_range = j;
					row.state( OptionChainRow.STATE.REQUESTED);
				} else {
					if (range != -1) { // in range
						end_of_range( range, end_of_range);
						range = end_of_range = -1; // reset range
					}
				}
			}
			if (range != -1) { // last range still open
				end_of_range( range, end_of_range);
			}
		}
	}

	/**
	 * Sends one request for the range: a single strike, or "firstStrike-lastStrike" when the range
	 * covers more than one row.
	 */
	private void end_of_range( int range, int end_of_range) {
		String strike;
		if (range == end_of_range) {
			OptionChainRow row = rows().get( range);
			strike = row.strike(); 
		} else {
			OptionChainRow startRow = rows().get( range);
			OptionChainRow endRow = rows().get( end_of_range);
			strike = startRow.strike() + "-" + endRow.strike();
		}
		
		List<String> strikes = new ArrayList<String>();
		strikes.add( strike);
		m_provider.requestLegDetails( m_page, strikes);
	}

	/**
	 * Clicks on a leg with no contract identifier are ignored; the table is redrawn only when the
	 * provider reports that the selection changed.
	 */
	public void onClick(int position, boolean isCallRight) {
		List<OptionChainRow> rows = rows();
		OptionChainRow row = rows.get(position);
		OptionChainLegData legData = row.getLegData(isCallRight);
		String legConidex = legData.legConidex();
		if (S.isNotNull(legConidex) ) {
			boolean selectionChanged = m_provider.onLegClick(legData, Right.get(isCallRight), m_page.expiry() );
			if (selectionChanged) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * In combo builder mode with stock legs allowed, appends the add-stock-leg row unless it is
	 * already last; otherwise removes it if present. Because the row is only ever checked and
	 * appended at the end, it is never added twice.
	 */
	public void changeMode(boolean comboBuilderMode) {
		ArrayList<OptionChainRow> rows = rows();
		OptionChainRow lastRow = lastRow();
		if (comboBuilderMode && getSubscription().isStkLegAllowed() ) {
			if (lastRow != null && lastRow.isAddStocklegRow() ) {
				return;
			}
			rows.add( getAddStockLegRow() );
		} else {
			if (lastRow != null && lastRow.isAddStocklegRow() ) {
				rows.remove( rows.size() - 1);
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Removes the trailing add-stock-leg row if there is one; it does nothing otherwise.
	 */
	public void disallowStkLeg() {
		OptionChainRow lastRow = lastRow();
		if (lastRow != null && lastRow.isAddStocklegRow() ) {
			ArrayList<OptionChainRow> rows = rows();
			rows.remove( rows.size() - 1);
			notifyChange();
		}
	}

	public void setFooterHeight(int height) {
		m_footer.setMinimumHeight( height);
		m_footer.requestLayout();  // for the change to be effective
	}
}
