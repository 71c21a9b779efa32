/*
 * Adapts a list of table rows to Android list-row views, laying out fixed and configurable columns
 * from a Layout and keeping header cells in step with the cells of each row. Subclasses supply
 * rows through getRows, and getView reads them through getSortedRows, which uses the sort model's
 * sorted copy when one is cached. Configurable header cells and row cells get their widths from
 * the same formula: column weight as a percent of the shorter display side, plus an even share of
 * leftover width. They also get ids from the same sequence, so headers line up over cells. Sort
 * choices can be saved per layout type in static maps shared by every adapter instance, and
 * initialSort(String) restores them.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import build.BuildId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branelia.shared.R;
import branelia.shared.ui.table.sort.SortingModel;
import branelia.shared.util.BaseUIUtil;

import ui.table.IExpanderDataProvider;

import utils.S;

public abstract class BaseTableAdapter<RowType extends BaseTableRow> extends BaseAdapter {
	private static final boolean COLORIZE = false;
	

	/**
	 * Base of the id sequence used for both configurable row cells and header cells; the n-th
	 * configurable column gets this plus n in each, and the header RIGHT_OF rules rely on that.
	 */
	private static int FIRST_ID = 1862861109;
	
	/**
	 * Saved sort column and direction, keyed by createSaveSortKey; being static, they are shared
	 * by all adapters and kept until resetSavedSorting clears them.
	 */
	private static Map<String, String> s_pageSortColumns = new HashMap<String, String>();
	private static Map<String, Boolean> s_pageSortDirections = new HashMap<String, Boolean>();
	
	private Layout<RowType> m_layout;
	private final Activity m_activity;
	private final LayoutInflater m_inflater;
	private final int m_resource;
	private final boolean m_zebraStrip;
	/**
	 * Sorted copy of getRows produced by the sort model; while null, getSortedRows returns getRows
	 * unchanged.
	 */
	private List<RowType> m_sortedRows;
	private int m_mode;	
	protected final TableExpandLogic<RowType, ?, ?> m_expandLogic;
	protected final SortingModel<RowType> m_sortModel;
	
	/**
	 * The empty text is refreshed before the notification so the list sees it when it redraws;
	 * notifyChange posts this to the UI thread.
	 */
	protected Runnable CHANGE_NOTIFIER = new Runnable() {
		@Override
		public void run() {
			setEmptyText();
			notifyDataSetChanged();
		}
	};
	
	/**
	 * Same as CHANGE_NOTIFIER but reports the data as invalid rather than changed; posted by
	 * notifyInvalidate.
	 */
	protected Runnable INVALIDATE_NOTIFIER = new Runnable() {
		@Override
		public void run() {
			setEmptyText();
			notifyDataSetInvalidated();
		}
	};
	
	public Activity activity() { return m_activity; }
	
	public BaseTableAdapter(final Activity context, final int resource, boolean zebraStrip, final Layout<RowType> layout) {
		m_activity = context;
		m_resource = resource;
		m_zebraStrip = zebraStrip;
		m_layout = layout;
		m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Tablets get no expand logic at all (null), phones get what initExpandLogic returns.
		// initExpandLogic and createSortModel are overridable and run inside this constructor, so
		// an override runs before the subclass's own field initializers.
		if (BuildId.IS_TABLET) {
			m_expandLogic = null;
		} else {
			m_expandLogic = initExpandLogic();
		}
		
		m_sortModel = createSortModel();
	}
	
	public int mode() {
		return m_mode;
	}

	public Layout<RowType> layout() {
		return m_layout;
	}
		
	@Override
	public int getCount() {
		return getRows().size();
	}
		
	@Override
	public Object getItem(int position) {
		return getSortedRows().get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected View findViewById(int viewId)
	{
		return m_activity.findViewById(viewId);
	}

	protected List<Column<RowType>> columns() {
		return m_layout.allColumns();
	}
	 
	public RowType expandedRow() {
		// Null on tablets; otherwise the expand logic picks the expanded row out of the sorted
		// list.
		return  m_expandLogic != null ? m_expandLogic.getExpandedRow(getSortedRows() ) : null;
	}
		
	protected int extraPixelForOverscroll() {
		return 0;
	}
	
	 
	// creates the sort model, override if you want to customize it 
	protected SortingModel<RowType> createSortModel() { 
		return new SortingModel<RowType>(this);
	}
	
	protected void setEmptyText() {
	}
	
	protected TableExpandLogic<RowType, ?, ?> initExpandLogic() {
		return TableExpandLogic.NULL;
	}
	
	protected void runOnUiThread(Runnable action) {
		m_activity.runOnUiThread(action);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions index the sorted list, so the row drawn here matches getItem, indexOf and
		// expandRow.
		RowType row = getSortedRows().get(position);
		View view;
		ArrayList<ViewHolder> holders;
			
		
		// A recycled view is reused only if its holder list was built for the current layout
		// version; otherwise its tag and children are dropped and a new view is inflated, so
		// holders for an older column layout are never bound.
		if (convertView == null || layoutVerNotMatched(convertView) ) {
			if (convertView != null) {
				convertView.setTag(null);
				if (convertView instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) convertView;
					vg.removeAllViews();
				}
			}
				
			view = m_inflater.inflate(m_resource, parent, false);
			holders = createViewHolders(view, row);
			// The zebra holder is appended last, which keeps the version holder at index 0.
			if (m_zebraStrip) {
				holders.add(new ZebraStripViewHolder(view));
			}
			
			view.setTag(holders);
		} else { 
			view = convertView;
			holders = (ArrayList<ViewHolder>) view.getTag();
		}
	
		// A fake row shows FAKE_ROW and hides CONTENT, a real row the reverse; either view may be
		// absent from the row resource.
		boolean isFakeRow = isFakeRow(row);
		// hide real data rows in case of emulating fake row
		View v = view.findViewById(R.id.CONTENT);
		if (v != null) {
			v.setVisibility(isFakeRow ? View.GONE : View.VISIBLE);
		}
		
		// show extra fake row
		v = view.findViewById(R.id.FAKE_ROW);
		if (v != null) {
			v.setVisibility(isFakeRow ? View.VISIBLE : View.GONE);
		}
		
		if (TableExpandLogic.isNotNull(m_expandLogic)) {
			v = view.findViewById(R.id.EXPANDER);
			if (v != null) {
				// The expander area is visible only for the row marked expanded.
				v.setVisibility(!row.expanded() ? View.GONE : View.VISIBLE);
			}
		}
		
		// allow for fake rows to be populated as well 
		bindViewHolder(row, holders, position);
		return view;
	}
	
	// override if you need custom fake rows 
	public boolean isFakeRow(RowType row) {
		// A row counts as fake when it implements IFakeRow or reports itself auxiliary.
		return row instanceof IFakeRow || row.auxiliary();
	}

	private boolean layoutVerNotMatched(View convertView) {
		@SuppressWarnings("unchecked")
		List<ViewHolder> holders = (List<ViewHolder>) convertView.getTag();
		if (holders != null) {
			// Index 0 is always the LayoutVersionHolder, since createViewHolders puts it first on
			// both its normal and its error path; a view with no tag counts as mismatched.
			LayoutVersionHolder lvh = (LayoutVersionHolder)holders.get(0);					
			return m_layout.version() != lvh.version();
		}
		return true;
	}
	
	// assembles column views (receives column cells and assembles them into columns). 
	private ArrayList<ViewHolder> createViewHolders(View view, RowType row) {
		// Holder order is the version holder, then one holder per column in layout order, then an
		// optional expander holder.
		ArrayList<ViewHolder> ret = new ArrayList<ViewHolder>(m_layout.size());
		ret.add(new LayoutVersionHolder(m_layout.version()));
		
		try {
			final List<Column<RowType>> allColumns = m_layout.allColumns();
			// The container lookup, extra width and padding reduction happen once, on the first
			// configurable column; from then on minDisplaySize means the width available inside
			// the container's padding.
			int minDisplaySize = minDisplaySize();

			int extraWidth = 0;
			ViewGroup cellContainer = null;
			int count = 0;
			for (Column<RowType> column : allColumns) {
				ViewHolder holder;
				// inflate cells for configurable columns
				if (column.isConfigurableColumn() ) {
					if (cellContainer == null) {
						cellContainer = (ViewGroup)view.findViewById(R.id.cell_container);
						extraWidth = calcExtraWidth(allColumns, cellContainer);
						int padding = getLeftRightPaddings(cellContainer);
						minDisplaySize -= padding;
					}
					
					final View cellView = m_inflater.inflate(column.cellLayoutId(), cellContainer, false);
					cellContainer.addView(cellView);
					
					holder = column.createViewHolder(cellView);
					if (holder instanceof FixedColumnTextViewHolder) {
						((FixedColumnTextViewHolder)holder).setFixedLayoutWidth(minDisplaySize);
					}
					
					// Same id as this column's header cell in adjustConfigurableHeaders.
					cellView.setId(FIRST_ID + count);
					count++;
					ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
					// Integer arithmetic: weight 25 with 680 px available and 40 px extra gives 25
					// * 680 / 100 + 40 = 210 px.
					int columnWidth = column.weight() * minDisplaySize / 100 + extraWidth;
					layoutParams.width = columnWidth;
				} else {
					// Fixed columns look up their views in the inflated row itself, not in a
					// separately inflated cell.
					holder = column.createViewHolder(view);
				}

				BaseUIUtil.adjustExpandRowWidthIfNeeded(view);
				// Holders that implement IExtraWidthSupport learn the extra width, and only when
				// some was added.
				if (extraWidth > 0 && holder instanceof IExtraWidthSupport) {
					IExtraWidthSupport spacerSupport = (IExtraWidthSupport)holder;
					spacerSupport.extraWidth(extraWidth);
				}

				ret.add(holder);
			}	
			
			if (m_expandLogic != null) {
				ViewHolder vh = m_expandLogic.createExpanderViewHolder(view);
				if (vh != null) {
					ret.add(vh);
				}
			}
		} catch (NullPointerException e) {
			S.err(e);
			ret = new ArrayList<ViewHolder>();
			ret.add(new LayoutVersionHolder(m_layout.version()));
		}
		return ret;
	}

	/**
	 * Spreads the screen width left over by configurable columns evenly across them. Column widths
	 * come from the shorter display side minus padding, and the leftover from the current screen
	 * width minus padding. Example: shorter side 720, padding 20, screen width 1280, weights 40
	 * and 30: the columns take 280 + 210 = 490 of 1260, so each gets (1260 - 490) / 2 = 385 extra.
	 * Returns 0 when there are no configurable columns or the columns already fill the width.
	 */
	protected int calcExtraWidth(final List<Column<RowType>> allColumns, final ViewGroup container) {
		final int leftRightPaddings = getLeftRightPaddings(container);
		final int minDisplaySize = minDisplaySize();
		final int minWidthForColumns = minDisplaySize - leftRightPaddings;
		final int screenWidth = m_activity.getWindowManager().getDefaultDisplay().getWidth();
		final int layoutWidth = screenWidth - leftRightPaddings;		
		int allColumnsWidth = 0;
		int configurableColumnsNum = 0;
		for (Column<RowType> column : allColumns) {
			if (column.isConfigurableColumn()) {
				int columnWidth = column.weight() * minWidthForColumns / 100;
				allColumnsWidth += columnWidth;
				configurableColumnsNum++;
			}
		}
		
		return configurableColumnsNum > 0 && layoutWidth > allColumnsWidth ? (layoutWidth - allColumnsWidth)/configurableColumnsNum : 0;
	}

	protected static int getLeftRightPaddings(final ViewGroup container) {
		final int paddingRight = container.getPaddingRight();
		final int paddingLeft = container.getPaddingLeft();
		return paddingRight + paddingLeft;
	}
	
	/**
	 * Applies the row to every holder in list order.
	 */
	protected static void bindViewHolder(BaseTableRow row, ArrayList<ViewHolder> holders, int position) {
		for (ViewHolder holder : holders) {
			holder.update(position, row);
		}
	}
	

	// extra holder to keep layout version
	private static class LayoutVersionHolder extends ViewHolder {
		/**
		 * Records the layout version a row view was built for; it is given no view, and its update
		 * ignores the row.
		 */
		public LayoutVersionHolder(int version) {
			super(null);
			 m_version = version;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void update(BaseTableRow row) { }
		
		private int version() {
			return m_version;
		}		
		private int m_version;
	}
	
	/**
	 * May be called from any thread; the change is posted to the UI thread and runs at once if
	 * already on it.
	 */
	public void notifyChange() {
		runOnUiThread(CHANGE_NOTIFIER);
	}
	
	protected void notifyInvalidate() {
		BaseUIUtil.checkUiThread();
		runOnUiThread(INVALIDATE_NOTIFIER);
	}
	
	public void adjustHeaders() {
		adjustHeaders(null);
	}

	/**
	 * Sizes the fixed column headers against the full screen width, then rebuilds the configurable
	 * headers; a null root means the header container is looked up in the activity.
	 */
	public void adjustHeaders(View root) {
		Display display = m_activity.getWindowManager().getDefaultDisplay();		
	    adjustHeaders(display.getWidth());
	    adjustConfigurableHeaders(root);
	}
	
	/**
	 * The shorter display side, so weight-based widths come out the same in portrait and
	 * landscape.
	 */
	private int minDisplaySize() {
		final Display display = m_activity.getWindowManager().getDefaultDisplay();
		return Math.min(display.getWidth(), display.getHeight());
	}
	
	// rebuilds the header cells of the configurable columns
	public void adjustConfigurableHeaders(View root) {
		// Does nothing while the display reports no size.
		int minWidth = minDisplaySize();
		if (minWidth > 0) {
			final List<Column<RowType>> allColumns = m_layout.allColumns();

			int extraWidth = 0;
			ViewGroup headerContainer = null;
			int count = 0, totalWidth = 0;
			for (Column<RowType> column : allColumns) {
				if (column.isConfigurableColumn()) {

					if (headerContainer == null) {
						headerContainer = (ViewGroup)(root == null ? findViewById(R.id.header_container) : root.findViewById(R.id.header_container));
						// Existing children are removed first, so each call rebuilds the headers
						// rather than appending to them.
						headerContainer.removeAllViews();
						extraWidth = calcExtraWidth(allColumns, headerContainer);
						int padding = getLeftRightPaddings(headerContainer);
						minWidth -= padding;
					}
					
					if (count == 0) { // anchor view the header cells are aligned to
						addAnchor(headerContainer);
					}
					
					View headerView = inflateHeaderCell(column);
					int ctrlId = FIRST_ID + count;
					headerView.setId(ctrlId);

					headerContainer.addView(headerView);
					int weight = column.weight();
					// Same width formula as createViewHolders, so each header cell spans its
					// column's cells.
					int columnWidth = minWidth * weight / 100 + extraWidth;
					
					totalWidth += columnWidth;
					updateHeaderCellLayout(headerContainer, headerView, columnWidth);
					count++;
				}
			}
			
			// With no configurable columns, headerContainer is still null here and nothing is
			// added.
			addSpacerIfNeeded(headerContainer, totalWidth);
		}
	}
	
	protected static void updateHeaderCellLayout(ViewGroup headerContainer, View headerView, int columnWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
		layoutParams.width = columnWidth;
		if (headerView instanceof TextView) { 
			layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.anchor);
		}
		// A sole child is pinned to the parent's left edge; otherwise the view goes right of the
		// view whose id is one less in the FIRST_ID sequence.
		if (headerContainer.getChildCount() == 1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		} else {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, headerView.getId() - 1);
		}
	}
	
	protected void addAnchor(ViewGroup headerContainer) {
		// The anchor sits vertically centred at the right edge; text header cells align their
		// baseline to it.
		View anchorView = m_inflater.inflate(R.layout.table_header_anchor, null, false);
		headerContainer.addView(anchorView);
		
		ViewGroup.LayoutParams params = anchorView.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	}
	
	protected View inflateHeaderCell(Column<RowType> column) {
		int headerLayoutId = column.headerCellLayoutId();
		View headerView = m_inflater.inflate(headerLayoutId, null, false);
		
		int resId = column.headerCellResourceId();
		TextView headerCell = (TextView) headerView.findViewById(resId);
		
		// A header layout without the expected text view is logged and returned with no title,
		// alignment or sort model set.
		if (headerCell == null) {
			S.err("no headerCell for column " + column.columnId() + " found");
		} else {
			headerCell.setText( column.shortTitle() );
			headerCell.setGravity( column.align() );
			m_sortModel.install(headerCell, column);
		}
		
		return headerView;
	}
	
	protected void addSpacerIfNeeded(ViewGroup headerContainer, int totalWidth) {
		if (headerContainer != null) {
			int count = headerContainer.getChildCount();
			int screenWidth = m_activity.getWindowManager().getDefaultDisplay().getWidth();
			int padding = getLeftRightPaddings(headerContainer);
			int layoutWidth = screenWidth - padding;
			// When the headers don't reach the container width, an invisible 10 px spacer fills
			// the remainder plus any overscroll extra. The count was taken before the spacer was
			// added: with the anchor and three header cells it is 4, so the spacer goes right of
			// FIRST_ID + 2, the third header cell.
			if (totalWidth <= layoutWidth) 
			{
				// add an invisible spacer
				View last = new View(headerContainer.getContext());
				headerContainer.addView(last);
						
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) last.getLayoutParams();							
				int compensateWidth = (layoutWidth - totalWidth + extraPixelForOverscroll());
				layoutParams.width = compensateWidth;
				layoutParams.height = 10;
				layoutParams.addRule(RelativeLayout.RIGHT_OF, FIRST_ID + count - 1 - 1); 
			}

		}
	}

	/**
	 * Sets the title, width and alignment of each fixed column header found by resource id,
	 * skipping configurable columns, negative ids and missing views. Switchable columns and
	 * FixedColumnTextView headers get only a minimum width, and only when respectHeaderWeight asks
	 * for it.
	 */
	public void adjustHeaders(int width) {

		if (width <= 0) {
			return;
		}

	    ViewGroup.LayoutParams spanColumnLayoutParams = null;
	    int span = 0;
		for (Column<RowType> column : m_layout.allColumns()) {
			if (column.isConfigurableColumn()) {
				continue;
			}
			
			int resourceId = column.resourceId();
			if (resourceId < 0) {
				continue;
			}
			
			String title = column.title();
			TextView view = (TextView) findViewById(resourceId);
			if (view == null)
			{
				S.log("unable to find header for " + title );
				continue;
			}
			
			view.setText(title);
			
			if (column.switchable() || view instanceof FixedColumnTextView) {
				// if you want to enforce the weight
				if (column.respectHeaderWeight()) {
					view.setMinimumWidth( column.weight() * width/100);
				}
			} else {
			    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

	    		int columnWidth = column.weight() * width/100;	
			    // A span header absorbs the widths of the next span - 1 sized columns, which are
			    // collapsed to 0. Example: width 500, span 3, weights 20, 10, 10: the span header
			    // ends at 100 + 50 + 50 = 200 px and the other two at 0. Skipped columns and
			    // min-width-only columns don't count toward the span.
			    if ( spanColumnLayoutParams != null && span > 0) {
		    		layoutParams.width = 0;
				    spanColumnLayoutParams.width += columnWidth;
				    if (--span < 1) {
				    	spanColumnLayoutParams = null;
				    }
			    } else {
		    		layoutParams.width = columnWidth;
				    
				    // initialize span columns if any
				    if (column instanceof Column.ISpanColumnHeader) {
				    	spanColumnLayoutParams = layoutParams;
				    	span = ((Column.ISpanColumnHeader)column).span() - 1;
				    }
			    }
			}
						
			view.setGravity( column.align() );	
		}
	}
	
	public void switchToNextColumnMode() {
		// Only the first switchable column advances its mode; the headers are resized again except
		// on tablets.
		for (Column<RowType> col : m_layout.allColumns() ) {
			if (col.switchable() ) {
				col.switchToNextMode();
				if (!BuildId.IS_TABLET) {
					adjustHeaders(); 
				}
				break;
			}
		}
	}
	
	
	/**
	 * Returns an index into the sorted list, matching getView positions, or -1 when no row is
	 * accepted.
	 */
	public int indexOf(ICriteria<RowType> criteria) {
		List<RowType> rows = getSortedRows();
		for (int i = 0; i < rows.size(); i++) {
			if (criteria.accept(rows.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first accepted row in sorted order, or null when none is accepted.
	 */
	public RowType findRow(ICriteria<RowType> criteria) {
		List<RowType> rows = getSortedRows();
		for (RowType row : rows) {
			if (criteria.accept(row)) {
				return row;
			}
		}
		return null;
	}

	public void onSort(Column<RowType> column, Boolean forwardSorted) {
		sortRowsAndNotify();
	}

	/**
	 * Rebuilding the configurable headers reinstalls each header cell with the sort model after
	 * the new order is posted.
	 */
	protected void sortRowsAndNotify() {
		updateSortedRows();
		notifyChange();
		adjustConfigurableHeaders(null);
	}
	
	protected void updateSortedRows() {
		List<RowType> rows = getRows();
		m_sortedRows = m_sortModel.sort(rows);
	}

	public List<RowType> getSortedRows() {
		return m_sortedRows == null  ? getRows() : m_sortedRows;
	}
	
	protected void resetSortedRows() {
		m_sortedRows = null;
	}
	
	protected void resetSorting() {
		// After a reset or an apply, m_sortedRows is cleared, so reads go straight to getRows
		// until the next sort.
		m_sortModel.resetSorting(getRows());
		m_sortedRows = null;
	
		notifyChange();
		adjustConfigurableHeaders(null);
	}
	
	protected void applySorting() {
		m_sortModel.applySorting(getRows(), m_sortedRows);
		m_sortedRows = null;
		
		notifyChange();
		adjustConfigurableHeaders(null);
	}
	    
	/**
	 * The sort model is always initialized, even for a null column id; the sorted copy is rebuilt
	 * only when an id is given, and otherwise any earlier copy stays.
	 */
	protected void initialSort( String columnId, Boolean forwardSorted) {
		Column<RowType> column = m_layout.getColumn(columnId);
		m_sortModel.init( column, forwardSorted);

		if (columnId != null) {
			List<RowType> rows = getRows();
			m_sortedRows = m_sortModel.initialSort(rows);
		}
	}

	public void sortBy( String columnId, Boolean forwardSorted) {
		Column<RowType> column = m_layout.getColumn(columnId);
		sortBy(column, forwardSorted);
	}

	public void sortBy( Column<RowType> column, Boolean forwardSorted ) {
		m_sortModel.onSort( column, forwardSorted );
	}
	
	/*
	 * key: layout type id + "_" + extraKey
	 */
	protected void initialSort( String extraKey ) {
		// Restores this layout's saved choice; if nothing was saved, both id and direction are
		// null, and initialSort then only initializes the model.
		String key = createSaveSortKey(extraKey);
		if (S.isNull(key) ) {
			return;
		}

		String sortColumnId = s_pageSortColumns.get(key); 
		Boolean forwardSorted = s_pageSortDirections.get(key); 
		initialSort( sortColumnId, forwardSorted );
	}
	
	protected void saveSorting( String extraKey, String columnId, Boolean forwardSorting) {
		String key = createSaveSortKey(extraKey);
		if (S.isNull(key) ) {
			S.err("Failed to save sorting since layout is unknown.");
			return;
		}

		s_pageSortColumns.put(key, columnId);
		s_pageSortDirections.put(key, forwardSorting);
	}
	
	protected void clearSorting( String extraKey ) {
		String key = createSaveSortKey(extraKey);
		if (S.isNull(key) ) {
			return;
		}

		s_pageSortColumns.remove(key);
		s_pageSortDirections.remove(key);
	}
	
	/**
	 * The key is the layout type id, plus an underscore and extraKey when S.isNotNull accepts it:
	 * type id "orders" with extraKey "2" gives "orders_2". Returns null when there is no layout.
	 */
	private String createSaveSortKey( String extraKey) {
		Layout<RowType> layout = layout();
		if (layout == null) {
			return null;
		}
		String key = layout.layoutType().id();
		if (S.isNotNull(extraKey) ) {
			key += "_" + extraKey;
		}
		return key;
	}
	
	public static void resetSavedSorting() {
		s_pageSortColumns.clear();
		s_pageSortDirections.clear();
	}

	/**
	 * Unsorted rows supplied by the subclass; being package-private, it can only be implemented by
	 * subclasses in this package.
	 */
	abstract List<RowType> getRows();
	
	/**
	 * The row index is into the sorted list.
	 */
	public void expandRow(int row) {
		m_expandLogic.expandRow( row, getSortedRows() );
	}

	public void onExpandedRowDataUpdate(IExpanderDataProvider update) {
		m_expandLogic.onExpandedRowDataUpdate( update, getSortedRows(), m_activity);
	}
	
	public void fireRestoreExpadedRow(final String rowId, final int r) {
		// Posted to the UI thread, where the row id and index are passed, together with the sorted
		// rows, to the expand logic.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_expandLogic.restoreExpadedRow( getSortedRows(), rowId, r);
			}
		});
	}
}
