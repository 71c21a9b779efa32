/*
 * Backs a list view with a list of rows, drawing each row through per-column view holders, and
 * sizes the header text views from the column weights. getView inflates the row layout only for a
 * new view and keeps that view's holders in its tag. It then sets the visibility of the content,
 * fake-row and expander areas, and has every holder update from the row. Mode switching and header
 * layout both walk the same column list. Expand and collapse calls are passed to the
 * TableExpandLogic created in the constructor, which is null on tablet builds.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import build.BuildId;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

import ui.table.IExpanderDataProvider;

import utils.S;

public abstract class TableAdapter<RowType extends BaseTableRow> extends BaseAdapter {
	private final Activity m_activity;
	/**
	 * The same list is handed out by rows(), so callers change rows in place and then call
	 * notifyChange.
	 */
	private final ArrayList<RowType> m_rows;
	private final int m_resource;
	private final LayoutInflater m_inflater;
	private ArrayList<Column> m_columns;
	/**
	 * Null on tablet builds; otherwise whatever initExpandLogic returns, which by default is the
	 * do-nothing TableExpandLogic.NULL.
	 */
	private final TableExpandLogic<RowType, ?, ?> m_expandLogic;

	/**
	 * Kept as fields so that each notification posts the same Runnable instance instead of
	 * creating a new one.
	 */
	private Runnable CHANGE_NOTIFIER = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};

	private Runnable INVALIDATE_NOTIFIER = new Runnable() {
		public void run() {
			notifyDataSetInvalidated();
		}
	};

	private int m_mode;

	/**
	 * Set to true by both notify methods; the class itself only reads and clears it through the
	 * requestLayout accessors.
	 */
	private boolean m_requestLayout = true;

	public TableAdapter(Activity activity, int resource, int maxRows, Column... columns) {
		super();
		m_activity = activity;
		// Only a capacity hint, and a non-positive maxRows falls back to 12; the list still grows
		// past it.
		m_rows = new ArrayList<RowType>(maxRows <= 0 ? 12 : maxRows);
		m_resource = resource;
		m_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Calls an overridable method from the constructor, so an override runs before the
		// subclass's own fields are initialised.
		m_expandLogic = BuildId.IS_TABLET ? null : initExpandLogic();
		setColumns(columns);
	}

	public Activity activity() {
		return m_activity;
	}

	public int mode() {
		return m_mode;
	}

	public ArrayList<RowType> rows() {
		return m_rows;
	}

	protected TableExpandLogic<RowType, ?, ?> expandLogic() {
		return m_expandLogic;
	}

	public boolean requestLayout() {
		return m_requestLayout;
	}

	public void requestLayout(boolean v) {
		m_requestLayout = v;
	}

	@Override
	public int getCount() {
		return m_rows.size();
	}

	@Override
	public Object getItem(int position) {
		return m_rows.get(position);
	}

	public RowType getRowItem(int position) {
		return m_rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the row when rows are
		// inserted or moved.
		return position;
	}

	@Override
	public void notifyDataSetInvalidated() {
		BaseUIUtil.checkUiThread();
		super.notifyDataSetInvalidated();
	}

	protected ArrayList<ViewHolder> createViewHolder(View view) {
		// Holders come in column order, with the expander holder, if any, appended last.
		ArrayList<ViewHolder> res = new ArrayList<ViewHolder>(m_columns.size());

		for (Column column : m_columns)
			res.add(column.createViewHolder(view));

		if (m_expandLogic != null) {
			ViewHolder vh = m_expandLogic.createExpanderViewHolder(view);
			if (vh != null)
				res.add(vh);
		}

		return res;
	}

	/**
	 * ORs the market data bit flags of every IMktDataColumn column; for example, flags 1 and 4
	 * give 5, and there is 0 when no such column exists.
	 */
	public long getColumnsMktDataField() {
		long flag = 0;
		for (Column column : m_columns) {
			if (column instanceof IMktDataColumn)
				flag |= ((IMktDataColumn)column).getMktDataField();
		}

		return flag;
	}

	protected void setColumns(Column... columns) {
		m_columns = new ArrayList<Column>(columns.length);
		for (Column column : columns) {
			m_columns.add(column);
		}
	}

	protected void bindView(RowType row, View view) {
	}

	protected void bindViewHolder(RowType row, ArrayList<ViewHolder> holders) {
		for (ViewHolder holder : holders) {
			holder.update(row);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowType row = m_rows.get(position);

		ArrayList<ViewHolder> holder;
		// A recycled view is expected to carry the holder list in its tag, which is set only here
		// when a view is first inflated. The view is inflated without attaching it, because the
		// list view attaches it.
		if (convertView == null) {
			convertView = m_inflater.inflate(m_resource, parent, false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ArrayList<ViewHolder>) convertView.getTag();
		
		// A fake row hides CONTENT and shows FAKE_ROW, and a real row does the opposite; a layout
		// may lack either id.
		boolean isFakeRow = row instanceof IFakeRow;
		View v = convertView.findViewById(R.id.CONTENT);
		if (v != null)
			v.setVisibility(isFakeRow ? View.INVISIBLE : View.VISIBLE);
		
		v = convertView.findViewById(R.id.FAKE_ROW);
		if (v != null)
			v.setVisibility(isFakeRow ? View.VISIBLE : View.INVISIBLE);
		
		// A collapsed row uses GONE, so the expander area takes no space in the row.
		if (m_expandLogic != null && m_expandLogic != TableExpandLogic.NULL) {
			v = convertView.findViewById(R.id.EXPANDER);
			if (v != null)
				v.setVisibility( row.expanded() ? View.VISIBLE : View.GONE);
		}

		bindViewHolder(row, holder);
		return convertView;
	}

	public void notifyChange() {
		m_requestLayout = true;
		// Posting to the UI thread lets this be called from any thread.
		m_activity.runOnUiThread(CHANGE_NOTIFIER);
	}

	/**
	 * Needs to be called on UI thread!
	 */
	protected void notifyInvalidate() {
		m_requestLayout = true;
		BaseUIUtil.checkUiThread();
		// Here we are already on the UI thread, so runOnUiThread runs the notifier at once instead
		// of queueing it.
		m_activity.runOnUiThread(INVALIDATE_NOTIFIER);
	}

	public void adjustHeaders() {
		WindowManager wm = m_activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();

		adjustHeaders(width);
	}

	/**
	 * Each column's weight is a percentage of the width. A column that can switch only gets a
	 * minimum width, and only if it respects the header weight. A fixed column gets an exact width
	 * and its alignment. An ISpanColumnHeader takes in the widths of the next span-1 fixed
	 * columns, which shrink to 0. For example, with width 800, a span-3 header of weight 20
	 * followed by weights 10 and 15 becomes 160+80+120=360.
	 */
	public void adjustHeaders(int width) {
		if (width <= 0) // not initialized yet
			return;

		ViewGroup.LayoutParams spanColumnLayoutParams = null;
		int span = 0;
		for (Column column : m_columns) {
			final int resourceId = column.resourceId();
			// A resource id of -1 marks a column that has no header view.
			if (resourceId == -1)
				continue;

			String title = column.title();
			TextView view = (TextView) m_activity.findViewById(resourceId);
			if (view == null) {
				S.log("unable to find header for " + title);
				continue;
			}
			view.setText(title );
			if (column.switchable()) {
				if (column.respectHeaderWeight())
					view.setMinimumWidth(column.weight() * width / 100);
			} else {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				int columnWidth = column.weight() * width / 100;
				if (spanColumnLayoutParams != null && span > 0) {
					layoutParams.width = 0;
					spanColumnLayoutParams.width += columnWidth;
					if (--span < 1)
						spanColumnLayoutParams = null;
				} else {
					layoutParams.width = columnWidth;
					if (column instanceof Column.ISpanColumnHeader) {
						spanColumnLayoutParams = layoutParams;
						span = ((Column.ISpanColumnHeader) column).span() - 1;
					}
				}
				view.setGravity(column.align());
			}
		}
	}

	/**
	 * Only the first column that can switch changes mode, and headers are laid out again only on
	 * non-tablet builds.
	 */
	public void switchToNextMode() {
		for (Column col : m_columns) {
			if (col.switchable()) {
				col.switchToNextMode();
				if (!BuildId.IS_TABLET) 
					adjustHeaders();
				break;
			}
		}
	}

	public void switchToMode(int mode) {
		for (Column col : m_columns) {
			if (col.switchable()) {
				col.switchToMode(mode);
				if (!BuildId.IS_TABLET) 
					adjustHeaders();
				break;
			}
		}
	}

	/**
	 * Returns the first column whose header resource id matches, or null.
	 */
	public Column getColumn(int id) {
		for (Column column : m_columns) {
			if (column.resourceId() == id)
				return column;
		}

		return null;
	}
	
	public RowType findRow( ICriteria<RowType> criteria) {
		for( RowType row : rows() ) {
			if (criteria.accept(row) ) {
				return row;
			}
		}
		return null;
	}
	
	public int indexOf(ICriteria<RowType> criteria) {
		for (int i=0; i< m_rows.size(); i++) {
			if (criteria.accept(rows().get( i )))
				return i;
		}

		return -1;
	}
	
	/** sometimes rows in an ArrayList need to change its position */
	public static void moveRow(ArrayList rows, int fromIndex, int toIndex) {
		if (fromIndex == toIndex)
			return;

		Object item = rows.remove(fromIndex);
		// Removing the item shifts later items down by one, so a forward target index is lowered.
		// For example, moving index 0 to 3 in [A,B,C,D] gives [B,C,A,D], with the item placed
		// before the one that was at toIndex.
		rows.add(fromIndex < toIndex ? toIndex - 1 : toIndex, item);
	}
	
	protected TableExpandLogic<RowType, ?, ?> initExpandLogic() {
		return TableExpandLogic.NULL;
	}

	public void collapseAll() {
		m_expandLogic.collapseAll( m_rows );
	}

	public void expandRow(int index) {
		m_expandLogic.expandRow(index, m_rows);
	}
	
	// expanded row has been deleted, must make cleanup
	public void expandedKeyDeleted() {
		m_expandLogic.expandedRowDeleted(m_rows);
	}

	public void onExpandedRowDataUpdate(IExpanderDataProvider dataProvider) {
		m_expandLogic.onExpandedRowDataUpdate(dataProvider, m_rows, m_activity);
	}

	public RowType getExpandedRow() {
		return m_expandLogic.getExpandedRow(m_rows);
	}

	/**
	 * The key and index are captured, and the restore runs later on the UI thread.
	 */
	public void fireRestoreExpadedRow(final String key, final int index) {
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				m_expandLogic.restoreExpadedRow(m_rows, key, index );
			}
		});
	}
}
