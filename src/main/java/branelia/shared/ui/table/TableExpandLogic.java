/*
 * Tracks the one expanded row of a table and keeps its data subscription in step. The expanded
 * row's location is cached as an index plus the row's subscription key string. Lookups trust the
 * cached index only when the row there has the same key; otherwise they scan the rows by key and
 * then update or clear the cache. Expanding a row collapses and unsubscribes the previous one,
 * marks the new row, subscribes it through the subclass's expandedRowSubscription and calls
 * notifyChange. Incoming data is attached to the expanded row on the UI thread.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.view.View;

import control.Control;

import java.util.List;

import branelia.shared.R;
import branelia.shared.activity.base.ExpandedRowSubscription;
import branelia.shared.activity.base.IExpandedRowSubscription;

import ui.table.IExpanderDataProvider;

import utils.IntCodeText;
import utils.S;

/** logic taking care of expanded rows */
public abstract class TableExpandLogic<RowType extends BaseTableRow, Key, Param> {
	/**
	 * Sentinel used when expansion is off: expandRow returns false, and the data update and change
	 * notification do nothing.
	 */
	public static final TableExpandLogic NULL = new TableExpandLogic() {
		protected ViewHolder createExpanderViewHolder(View parentView) { return null; };
		protected ExpandedRowSubscription<?> expandedRowSubscription() { return null; };
		public void notifyChange() {};
		public boolean expandRow(int row, List rows) { return false; }
		public void onExpandedRowDataUpdate( IExpanderDataProvider dataProvider, List rows, Activity activity) {}
	};

	/**
	 * Code is the row index and text is the subscription key; null means no expanded row is known.
	 */
	private IntCodeText m_keyIndexPair;

	protected abstract ViewHolder createExpanderViewHolder(View parentView);
	protected abstract IExpandedRowSubscription<Key, Param> expandedRowSubscription();
	public abstract void notifyChange();
	public String expandedRowKey() { return m_keyIndexPair == null ? null : m_keyIndexPair.text(); }
	public IntCodeText expandedRowLoc() { return m_keyIndexPair; }

	public void updateExpanderVisiblity(View parentView, RowType row) {
		View v = parentView.findViewById(R.id.EXPANDER);
		if (v != null ) {
			v.setVisibility( row.expanded() ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Unsubscribes the subscription's current key with the acknowledgement flag set. It then
	 * clears every expanded row, calling notifyChange once per cleared row, and forgets the cached
	 * location.
	 */
	public void expandedRowDeleted(List<RowType> rows) {
		IExpandedRowSubscription<Key, Param> exp = expandedRowSubscription();
		Key key = exp.key();
		exp.unsubscribe(key, true);
		for (RowType row : rows) {
			if (row.expanded()) {
				row.expanded( false );
				notifyChange();
			}
		}
		m_keyIndexPair = null;
	}

	/**
	 * Caches the first expanded row; if none is expanded, the cache is left as it was.
	 */
	public void setLocationFromRows(List<RowType> rows) {
		for (int i = 0; i < rows.size(); i++) {
			RowType row = rows.get(i);
			if (row.expanded()) { // found the expanded row
				m_keyIndexPair = new IntCodeText( i, row.expanderSubscriptionKeyString());
				break;
			}
		}
	}
	public void forceRowUpdate(String key, List<RowType> rows) {
		IExpandedRowSubscription<Key, Param> exp = expandedRowSubscription();
		if (exp == null) {
			S.err( "Row force update while subscription not defined!" );
			return;
		}

		if (key == null) {
			S.err( "Row force update while key not defined!");
			return;
		}

		Key expkey = exp.strToKey(key);
		// This either moves the cached location to the row with this key or clears it; the forced
		// update is sent in both cases.
		findRowByKey(key, rows, true);
		exp.forceUpdate( expkey );
	}

	public void restoreExpadedRow(List<RowType> rows, final String key, int index) {
		RowType row = null;
		// An index outside the list never passes this check, so it always goes through the key
		// search.
		if (index >= 0 && index < rows.size()) {
			row = rows.get(index);
		}
		
		// The saved index is used only if that row is expanded and both the subscription's current
		// key and the saved key match it. Otherwise the row is searched by key and expanded again
		// with force, which subscribes it again.
		if (row == null
				|| !row.expanded()
				|| !S.equals(expandedRowSubscription().key(), row.expanderSubscriptionKey() )
				|| !S.equals(key, row.expanderSubscriptionKeyString()) ) {
			// row not located at saved index - search by key
			findRowByKey(key, rows, true);
			if ( m_keyIndexPair != null ) {
				expandRow(m_keyIndexPair.code(), rows, true);
			}
		} else { // row is here - instantly restore state
			// The row and subscription already agree, so only the cache is restored and nothing is
			// sent.
			m_keyIndexPair = new IntCodeText( index, key );
		}
	}


	public boolean expandRow(int index, List<RowType> rows) {
		return expandRow(index, rows, false);
	}

	/**
	 * Fills the cache if it is empty, then collapses and unsubscribes that row. It calls
	 * notifyChange even when nothing was expanded.
	 */
	public void collapseAll(List<RowType> rows) {
		locateAndSetExpandedRow(rows);
		collapseRow(rows, m_keyIndexPair);
		notifyChange();
	}

	/**
	 * @param index - index of row to be expanded
	 * @param rows - rows
	 * @param force - true of you want to force subscription even row is that same
	 * @return false if the row was already the expanded one and nothing was done
	 */
	private boolean expandRow(int index, List<RowType> rows, boolean force) {
		boolean wasExpanded = false;

		locateAndSetExpandedRow(rows);

		RowType selectedRow = rows.get(index);
		String subscrkey = selectedRow.expanderSubscriptionKeyString();

		IntCodeText selectedRowLoc = new IntCodeText( index, subscrkey );
		IntCodeText myExpandedRowLoc = m_keyIndexPair; 
		
		// Nothing happens when the requested location equals the cached one, unless force is set.
		if (force || !S.equals(myExpandedRowLoc, selectedRowLoc) ) {
			wasExpanded = true;
			collapseRow( rows, myExpandedRowLoc);

			selectedRow = rows.get(index);
			selectedRow.expanded( true );
			m_keyIndexPair = new IntCodeText(index, subscrkey);
			
			IExpandedRowSubscription<Key, Param> exp = expandedRowSubscription();
			Param param = exp.rowToParam( (BaseTableRow<?, Param>) selectedRow );
			// expanded() was just set to true, so this call always subscribes.
			subscribeExpandRow(subscrkey, param, selectedRow.expanded());
			
			notifyChange();
		}

		return wasExpanded;
	}

	/**
	 * Unsubscribes by the cached key even when no row matches any more, and always clears the
	 * cache.
	 */
	private void collapseRow(List<RowType> rows, IntCodeText loc) {
		if (loc != null) {
			RowType expandedRow = locateExpandedRow(loc, rows);
			if (expandedRow != null ) {
				expandedRow.expanded( false );
				IExpanderDataProvider provider = expandedRow.expanderDataProvider();
				if (provider != null )
					provider.cleanup();
				expandedRow.expanderDataProvider( null );
			}
			
			subscribeExpandRow(loc.text(), null, false);
			
			m_keyIndexPair = null; // collapsed, no row to be expanded
		}
	}

	/**
	 * Scans only when the cache is empty; callers here rely on the cache it fills and ignore the
	 * returned row.
	 */
	private RowType locateAndSetExpandedRow(List<RowType> rows) {
		RowType expandedRow = null;

		if (m_keyIndexPair == null) {
			int n = rows.size();
			for (int i = 0; i < n; i++) {
				expandedRow = rows.get(i);
				if (expandedRow.expanded()) {
					m_keyIndexPair = new IntCodeText(i, expandedRow.expanderSubscriptionKeyString() );
					break;
				}
			}
		}
		return expandedRow;
	}

	private RowType locateExpandedRow( final IntCodeText loc, final List<RowType> rows) {
		RowType row = null;
		if (loc == null) {
			return row;
		} else if (loc.code() < rows.size() - 1) {
			RowType r1 = rows.get(loc.code());
			if (S.equals(r1.expanderSubscriptionKeyString(), loc.text()) ) {
				return r1;
			}
		} 
		
		// try to find expanded row in list using key
		row = findRowByKey( loc.text(), rows, true);
		return row;
	}

	public RowType getExpandedRow(List<RowType> rows) {
		return locateExpandedRow(m_keyIndexPair, rows);
	}

	private RowType findRowByKey(String key, List<RowType> rows, boolean updateLoc) {
		for (int i=0; i < rows.size(); i++) {
			RowType r = rows.get(i);
			if (S.equals(r.expanderSubscriptionKeyString(), key)) {
				if (updateLoc) {
					m_keyIndexPair = new IntCodeText(i, key);
				}
				return rows.get(i);
			}
		}
		
		if (updateLoc) {
			m_keyIndexPair = null;
		}
		
		return null;
	}
	private void subscribeExpandRow(String key, Param param, boolean isExpanded) {
		subscribeExpandRow(key, param, isExpanded, false);
	}
	/**
	 * Logs and returns without sending anything when there is no subscription or S.isNull reports
	 * the key.
	 */
	private void subscribeExpandRow(String key, Param param, boolean isExpanded, boolean suppressAck) {
		IExpandedRowSubscription<Key, Param> exp = expandedRowSubscription();
		if (exp == null || S.isNull(key)) {
			S.err( "Row expand while subscription or key not defined!");
			return;
		}

		Key expkey = exp.strToKey( key );
		if (isExpanded)
			exp.subscribe(expkey, param);
		else
			exp.unsubscribe(expkey, suppressAck );
	}

	/**
	 * Attaches the provider only when the cached row is still expanded and the provider's key
	 * matches the row's subscription key. Misses are logged only when Control.logAll is on.
	 */
	public void onExpandedRowDataUpdate(final IExpanderDataProvider dataProvider, final List<RowType> rows, Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				IntCodeText loc = m_keyIndexPair;
				if (loc != null) {
					RowType row = locateExpandedRow(loc, rows);
					if (row != null && row.expanded() && dataProvider.keyEquals(row.expanderSubscriptionKey()) ) {
						row.expanderDataProvider(dataProvider);
						notifyChange();
						if (Control.logAll() ) S.log( "Expander updated" + dataProvider.toLongString(), true);
					} else {
						if (Control.logAll() ) S.warning("Failed to apply expader data ROW not found! loc" + loc + dataProvider.toLongString());
					}
				} else {
					if (Control.logAll() ) {
						S.warning("Expand logic ignore update loc == null!" + dataProvider.keyString());
					}
				}
				
			}
		});
	}

	/**
	 * True only for a real logic instance, which excludes both Java null and the NULL sentinel.
	 */
	public static boolean isNotNull(TableExpandLogic<? extends BaseTableRow, ?, ?> el) {
		return el != null && el != NULL;
	}


}
