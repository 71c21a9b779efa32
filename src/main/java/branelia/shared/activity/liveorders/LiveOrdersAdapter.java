/*
 * Table adapter for live orders that chooses its row layout and column layout from the layout
 * style and keeps the rows sorted through LiveOrdersSortingModel. Each column sort is saved, and
 * the saved sort is cleared after a reset or an apply. On invalidation the rows are sorted before
 * the base notification, and on change the sorted rows are updated. The sorting model gives the
 * "o.qt" column a special cycle: its sort field changes when sorting moves to it or when it is
 * sorted again with sign -1, and it is reset when another column takes over. Parent and child
 * orders are kept together by OrdersParentChildSorter.
 */
package branelia.shared.activity.liveorders;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.BaseTableAdapter;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.LayoutType;
import branelia.shared.ui.table.sort.OrdersParentChildSorter;
import branelia.shared.ui.table.sort.SortingModel;

import utils.ISortableOrder;
import utils.S;

public class LiveOrdersAdapter extends BaseTableModelAdapter {
	/**
	 * The value is in pixels and is applied with COMPLEX_UNIT_PX, so it is not scaled again.
	 */
	private final static int HEADER_TEXT_SIZE = L.getDimensionPixels(R.dimen.live_orders_table_header_text_size);
	
	public LiveOrdersTableModel liveOrdersTableModel() {
		return (LiveOrdersTableModel)tableModel();
	}
	
	public LiveOrdersAdapter(Activity context, 
			LiveOrdersTableModel tableModel, LayoutType.LAYOUT_STYLE layoutStyle) {
		super(context, 
				tableModel, 
				layoutStyle.isOld()
					? R.layout.live_orders_row
					: R.layout.live_orders_row_adv, 
				BaseLayoutManager.getLiveOrdersLayout(layoutStyle));
	}

    @Override
    protected void resetSorting() {
        super.resetSorting();
        // This clears the sort saved under the same null key that onSort writes to.
        clearSorting(null);
    }
    
    @Override
    protected void notifyInvalidate() {
		// The rows are sorted first, so the base invalidation follows the new order.
		this.initialSort(null);
		this.sortRowsAndNotify();
    	super.notifyInvalidate();
    }
    
    @Override
    public void notifyChange() {
        this.updateSortedRows();
        super.notifyChange();
    }    
    
	@Override
	protected void applySorting() {
		super.applySorting();
        clearSorting(null);
    }
    
    @Override
    protected View inflateHeaderCell(Column<BaseTableRow> column) {
    	View headerCell = super.inflateHeaderCell(column);
    	
    	final int resId = column.headerCellResourceId();
    	// A null header cell, or one without the header id, keeps its default text size.
    	TextView view = headerCell != null  ? (TextView)headerCell.findViewById(resId) : null;
    	if (view != null) {
    		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, HEADER_TEXT_SIZE);
    	}
    	
    	return headerCell;
    }
    
	@Override
	public void onSort(Column<BaseTableRow> column, Boolean forwardSorted) {
		super.onSort(column, forwardSorted);
		saveSorting(null, column.columnId(), forwardSorted);
	}
    
	@Override
	protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
		return null;
	}
	
	@Override
	protected branelia.shared.ui.table.sort.SortingModel<BaseTableRow> createSortModel() {
		return new LiveOrdersSortingModel(this);
	}
	
	private static class LiveOrdersSortingModel extends SortingModel<BaseTableRow> {

		/**
		 * Null defers to the base allowNoSort rule; FALSE forbids the unsorted state.
		 */
		private Boolean m_allowOrdColumnNoSort;
		
		@Override
		protected boolean allowNoSort() {
			return m_allowOrdColumnNoSort != null ? m_allowOrdColumnNoSort : super.allowNoSort(); 
		}

		private LiveOrdersSortingModel(
				BaseTableAdapter<BaseTableRow> tableAdapter) {
			super(tableAdapter);
		}		

		@Override
		public void onSort(Column<BaseTableRow> column) {
			final Column<BaseTableRow> sortColumn = sortColumn();
			// Any column with id "o.qt" is assumed to be an OrdersFillQtyColumn.
			if (column != null && S.equals(column.columnId(), "o.qt")) {
				final OrdersFillQtyColumn ordersFillQtyColumn = (OrdersFillQtyColumn) column;
				// Sorting the same column again with sign -1 changes its sort field. While
				// isNoneSort is false the unsorted state is forbidden; once it is true, the base
				// rule applies again.
				if (sortColumn == column) {
					if (sign() == -1) {
						ordersFillQtyColumn.changeSortField();
						m_allowOrdColumnNoSort = !ordersFillQtyColumn.isNoneSort() ? Boolean.FALSE : null;  
					}
				} else {
					ordersFillQtyColumn.changeSortField();
				}
			} else {
				// Moving to another column clears the flag and resets a fill-qty column that was
				// sorting.
				m_allowOrdColumnNoSort = null; 
				if (sortColumn != null && S.equals(sortColumn.columnId(), "o.qt")) {
					final OrdersFillQtyColumn ordersFillQtyColumn = (OrdersFillQtyColumn) sortColumn;
					ordersFillQtyColumn.resetSort();
				}
			}
			
			// The base sort runs last, so it sees the updated allowNoSort and sort field.
			super.onSort(column);
		}

		@Override
		protected int getSortUnderlinedTextColor(final Column<BaseTableRow> column, final Boolean forwardSorted) {
			return column instanceof OrdersFillQtyColumn ? ((OrdersFillQtyColumn) column).getSortingColor(forwardSorted) : super.getSortUnderlinedTextColor(column, forwardSorted);
		}
		
		@Override
		public List<BaseTableRow> sort(List<BaseTableRow> rows) {
			
			// The rows are sorted in a copy, which leaves the caller's list order untouched.
			final List<BaseTableRow> sortedRows = new ArrayList<>(rows);

			final OrdersParentChildSorter comparator = new OrdersParentChildSorter(sortedRows) {
				
				@Override
				protected int compareTimeStamps(final ISortableOrder o1, final ISortableOrder o2) {
					// When isSorted() is true, the timestamp order is replaced by compareRows with
					// the current sign; otherwise the default timestamp comparison applies.
					return isSorted() 
							? compareRows(sign(), (BaseTableRow)o1, (BaseTableRow)o2)
							: super.compareTimeStamps(o1, o2);
				}
			};
			
			Collections.sort(sortedRows, comparator);
			
			return sortedRows;
		}
		
	}
}
