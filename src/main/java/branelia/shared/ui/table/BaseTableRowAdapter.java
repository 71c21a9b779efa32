/*
 * Keeps its own row list, pre-sized for 12 entries, plus a request-layout flag that notifyChange
 * and notifyInvalidate set before delegating; callers read and clear the flag through
 * requestLayout. The helpers find a column by resource id, merge the market-data fields of the
 * columns, switch the first switchable column's mode, and move a row within a list.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.app.Activity;

import build.BuildId;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.util.BaseUIUtil;

public abstract class BaseTableRowAdapter<RowType extends BaseTableRow> extends BaseTableAdapter<RowType> {	
	private static final int DEF_INIT_ROWS_COUNT = 12;
	
	/**
	 * Starts true so that the first layout happens, and is set again on every change or
	 * invalidation.
	 */
	private boolean m_requestLayout = true;
	private final ArrayList<RowType> m_rows = new ArrayList<RowType>( DEF_INIT_ROWS_COUNT);
	
	public ArrayList<RowType> rows() {
		return m_rows;
	}
	
	protected TableExpandLogic<RowType, ?, ?> expandLogic() {
		return m_expandLogic;
	}

	public boolean requestLayout() {
		return m_requestLayout;
	}

	/** call this method in adapter's code every time layout needs change */
	public void requestLayout(boolean v) {
		m_requestLayout = v;
	}

	public RowType getRowItem(int position) {
		return m_rows.get( position);
	}

	public RowType getSortedRowItem(int position) {
		return getSortedRows().get( position);
	}

	@Override
	public List<RowType> getRows() {
		return m_rows;
	}

	@Override
	public void notifyDataSetInvalidated() {
		BaseUIUtil.checkUiThread();
		super.notifyDataSetInvalidated();
	}

	public long getColumnsMktDataField() {
		// Combines each IMktDataColumn's field bits with OR, so repeated fields add nothing; other
		// column types are skipped, and 0 means no market-data column is present.
		long res = 0;
		for (Column<? extends BaseTableRow> col : columns() ) {
			if (col instanceof IMktDataColumn) {
				res |= ((IMktDataColumn) col).getMktDataField();
			}
		}
		return res;
	}
	
	public BaseTableRowAdapter(Activity ctx, int layoutID, Column... fixed) {
		this( ctx, layoutID, new Layout(Layout.toList(fixed)) );
	}
	
	public BaseTableRowAdapter(Activity ctx, int layoutID, Layout layout) {
		super(ctx, layoutID, false, layout);
	}

	@Override
	public void notifyChange() {
		m_requestLayout = true;
		super.notifyChange();
	}

	@Override
	protected void notifyInvalidate() {
		m_requestLayout = true;
		super.notifyInvalidate();
	}

	public void switchToMode( int id) {
		for (Column<RowType> col : columns() ) {
			if (col.switchable() ) {
				col.switchToMode(id);
				// After a mode switch, the headers are rebuilt only on non-tablet builds.
				if (!BuildId.IS_TABLET) {
					adjustHeaders();
				}
				break;
			}
		}
	}

	public Column<RowType> getColumn(int resID) {
		for (Column<RowType> col : columns() ) {
			if (col.resourceId() == resID) {
				return col;
			}
		}
		// The first column with a matching resource id wins; null is returned when none matches.
		return null;
	}

	public static void moveRow(ArrayList rowObjs, int fromPos, int toPos) {
		// toPos is an index in the list before the move: in [A,B,C,D], moving 1 to 3 removes B to
		// give [A,C,D], then inserts at 2 to give [A,C,B,D]; moving 3 to 1 gives [A,D,B,C].
		if (fromPos != toPos) {
			Object obj = rowObjs.remove( fromPos);
			rowObjs.add( fromPos < toPos ? toPos-1 : toPos, obj);
		}
	}
}
