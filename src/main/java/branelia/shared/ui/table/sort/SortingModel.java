/*
 * Holds the current and previous sort column and direction for one table adapter. Header cells get
 * click listeners in `install`. A click goes to `onSort`, which advances the direction and reports
 * the new state to the adapter's `onSort`. `sort` returns a copy ordered by the current column,
 * with the previous column breaking ties and fake rows placed last. `initialSort` restores the
 * order kept in `ISortableRow` indexes.
 */
package branelia.shared.ui.table.sort;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import branelia.shared.ui.table.BaseTableAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.UnderlinedTextView;

import utils.S;

public class SortingModel<RowType extends BaseTableRow> {
	/**
	 * Rows that carry a stored position; `resetSorting` sets it to −1 and `initialSort` orders by
	 * it.
	 */
	public static interface ISortableRow {
		void sortOrder(int index);
		int sortOrder();
	}
	
	private final BaseTableAdapter<RowType> m_tableAdapter;
	private Column<RowType> m_sortColumn;
	private Column<RowType> m_prevSortColumn;
	/**
	 * Tri-state value: TRUE means ascending, FALSE means descending, and null means not sorted
	 * even when a column is set.
	 */
	private Boolean m_forwardSorted;
	private Boolean m_prevForwardSorted;
	/**
	 * When true, clicking the active descending column clears sorting instead of going back to
	 * ascending.
	 */
	private final boolean m_allowNoSort;
	
	public boolean isSorted() { return m_sortColumn != null && m_forwardSorted != null; }
	protected Column sortColumn() { return m_sortColumn; }
	/**
	 * Also gives −1 when the direction is null, but `sort` only calls it after checking that the
	 * direction is non-null.
	 */
	protected int sign() { return m_forwardSorted != null && m_forwardSorted ? 1 : -1; }
	
	protected boolean allowNoSort() { return m_allowNoSort; }
	
	public SortingModel(BaseTableAdapter<RowType> tableAdapter) {
		this(tableAdapter, true);
	}
	
	public SortingModel(BaseTableAdapter<RowType> tableAdapter, boolean allowNoSort) {
		m_tableAdapter = tableAdapter;
		m_allowNoSort = allowNoSort;
	}
	
	
	/**
	 * Sets the state directly. It leaves the previous column alone and does not notify the
	 * adapter.
	 */
	public void init(Column<RowType> sortColumn, Boolean forward) {
		m_sortColumn = sortColumn;
		m_forwardSorted = forward;
	}
	
	/**
	 * Clears the current column and direction but keeps the previous ones. Each sortable row's
	 * stored index becomes −1.
	 */
	public void resetSorting(List<RowType> rows) {
		m_sortColumn = null;
		m_forwardSorted = null;

		for (RowType row : rows) {
			if (row instanceof ISortableRow) {
				ISortableRow sortableRow = (ISortableRow)row;
				sortableRow.sortOrder(-1);
			}
		}
	}

	/**
	 * Copies `sortedRows` into `rows` in place. When `sortedRows` is null, `rows` is left
	 * unchanged, though the sort state is cleared either way.
	 */
	public void applySorting(List<RowType> rows, List<RowType> sortedRows) {
		m_sortColumn = null;
		m_forwardSorted = null;
		if (sortedRows != null) {
			rows.clear();
			rows.addAll(sortedRows);
		}
	}
	
	/**
	 * Only sortable columns get a listener. The active column's header is coloured as an underline
	 * when the view supports one, and as a background otherwise.
	 */
	public void install(TextView headerCell, final Column<RowType> column) {
		if (column.isSortable()) {
			headerCell.setOnClickListener(new View.OnClickListener() { 
				@Override public void onClick(View v) { onSort(column); }
			});
			if (column == m_sortColumn) {
				int underlineColor = getSortUnderlinedTextColor(column, m_forwardSorted);
				if (headerCell instanceof UnderlinedTextView) {
					UnderlinedTextView utView = (UnderlinedTextView)headerCell;
					utView.underlineColor(underlineColor);
				} else {
					headerCell.setBackgroundColor(underlineColor);
				}
			}
		}
	}
	
	/**
	 * Gives 0 when unsorted, blue for ascending and red for descending.
	 */
	protected int getSortUnderlinedTextColor(Column<RowType> column, Boolean forwardSorted) {
        return forwardSorted == null ? 0 : (forwardSorted ? TwsColor.BLUE : TwsColor.RED);
	}

	/**
	 * Clicks cycle through states. A new column starts ascending, and the old column and direction
	 * become the tie-break. Repeated clicks on the same column go ascending → descending →
	 * unsorted → ascending. Without `allowNoSort` they go ascending → descending → ascending.
	 */
	public void onSort(Column<RowType> column) {
		S.log("onSort " + column);
		
		if (column != m_sortColumn) {
			m_prevSortColumn = m_sortColumn;
			m_sortColumn = column;
			m_prevForwardSorted = m_forwardSorted;
			m_forwardSorted = Boolean.TRUE;
			S.log("sorting changed. sortColumn=" + m_sortColumn + ", prevSortColumn=" + m_prevSortColumn + ", forwardSorted=" + m_forwardSorted + ", prevForwardSorted=" + m_prevForwardSorted);
		} else {
			if (m_forwardSorted == null) {
				m_forwardSorted = Boolean.TRUE;
			} else if (m_forwardSorted) { 
				m_forwardSorted = Boolean.FALSE;
			} else if (!allowNoSort()) {
				m_forwardSorted = Boolean.TRUE;
			} else {
				m_forwardSorted = null;
			}
			S.log("sorting direction changed. sortColumn=" + m_sortColumn + ", prevSortColumn=" + m_prevSortColumn + ", forwardSorted=" + m_forwardSorted + ", prevForwardSorted=" + m_prevForwardSorted);
		}
		m_tableAdapter.onSort(m_sortColumn, m_forwardSorted);
	}
	
	/**
	 * Sets an explicit direction. Asking for the direction already in effect returns without
	 * notifying the adapter. `forward` is unboxed here, so it must not be null once a direction is
	 * set.
	 */
	public void onSort(Column<RowType> column, Boolean forward) {
		S.log("onSort " + column + ", forward=" + forward);
		
		if (column != m_sortColumn) {
			m_prevSortColumn = m_sortColumn;
			m_sortColumn = column;
			m_prevForwardSorted = m_forwardSorted;
			m_forwardSorted = forward;
			S.log("sorting changed. sortColumn=" + m_sortColumn + ", prevSortColumn=" + m_prevSortColumn + ", forwardSorted=" + m_forwardSorted + ", prevForwardSorted=" + m_prevForwardSorted);
		} else {
			if (m_forwardSorted == null) {
				m_forwardSorted = forward;
			} else if (m_forwardSorted.booleanValue() == forward.booleanValue()) {
				return;
			} else {
				m_forwardSorted = forward;
			}
			S.log("sorting direction changed. sortColumn=" + m_sortColumn + ", prevSortColumn=" + m_prevSortColumn + ", forwardSorted=" + m_forwardSorted + ", prevForwardSorted=" + m_prevForwardSorted);
		}
		m_tableAdapter.onSort(m_sortColumn, m_forwardSorted);
	}

	/**
	 * Returns the input list itself when there is no active sort. Otherwise it returns a new
	 * sorted list and leaves the input untouched.
	 */
	public List<RowType> sort(List<RowType> rows) {
		List<RowType> sortedRows = rows;
		if (m_sortColumn != null && m_forwardSorted != null) {
			final int sign = sign();
			sortedRows = new ArrayList<RowType>(rows);

			Collections.sort(sortedRows, new Comparator<RowType>() {
				@Override public int compare(RowType o1, RowType o2) {
					return compareRows(sign, o1, o2);
				}
			});
		}
		return sortedRows;
	}

	/**
	 * A fake `row1` gives 1 and a fake `row2` gives −1, so fake rows end up after real ones.
	 * Exceptions from `getValueForSort` leave the value null, which the sorters rank before typed
	 * values. Ties are re-compared on the previous column using that column's own direction.
	 */
	protected int compareRows(final int sign, RowType row1, RowType row2) {
		int result = 1;
		
		if (!m_tableAdapter.isFakeRow(row1)) {
			if (m_tableAdapter.isFakeRow(row2)) {
				result = -1;
			} else {
				Object o1 = null;
				Object o2 = null;
				try {
					o1 = m_sortColumn.getValueForSort(row1);
				} catch (Exception ex) {}
				try {
					o2 = m_sortColumn.getValueForSort(row2);
				} catch (Exception ex) {}
				result = sign * m_sortColumn.sorter().compare(o1, o2);
				// equal values fall back to the previous sort column
				if (result == 0 && 
					m_prevSortColumn != null && 
					m_prevForwardSorted != null) {
					Object o11 = null;
					Object o12 = null;
					try {
						o11 = m_prevSortColumn.getValueForSort(row1);
					} catch (Exception ex) {}
					try {
						o12= m_prevSortColumn.getValueForSort(row2);
					} catch (Exception ex) {}
					result = (m_prevForwardSorted ? 1 : -1) * m_prevSortColumn.sorter().compare(o11, o12);
				}
			}
		}
		
		return result;
	}

	/**
	 * Sorts a copy by ascending stored index, with fake rows last. Rows that are not
	 * `ISortableRow` compare as equal, and because `Collections.sort` is stable they keep their
	 * relative order.
	 */
	public List<RowType> initialSort(List<RowType> rows) {
		List<RowType> sortedRows = new ArrayList<RowType>(rows);
		Collections.sort(sortedRows, new Comparator<RowType>() {
			@Override public int compare(RowType o1, RowType o2) {
				int result = 1;
				if (!m_tableAdapter.isFakeRow(o1)) {
					if (m_tableAdapter.isFakeRow(o2)) {
						result = -1;
					} else if (o1 instanceof ISortableRow && o2 instanceof ISortableRow) {
						int sortOrder1 = ((ISortableRow)o1).sortOrder();
						int sortOrder2 = ((ISortableRow)o2).sortOrder();
						result = sortOrder1 < sortOrder2 ? -1 : (sortOrder1 == sortOrder2 ? 0 : 1);
					} else {
						result = 0;
					}
				}
				return result;
			}
		});
		return sortedRows;
	}
	
	
	
}
