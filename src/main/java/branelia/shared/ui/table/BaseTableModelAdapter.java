/*
 * Binds a table adapter to a BaseTableModel and serves that model's rows for display, falling back
 * to a snapshot of the last rows after unbinding. The constructor takes the saved model or builds
 * one through createTableModel, then builds the headers. bindModel registers this adapter on the
 * model and fires a table change, and unbindModel copies the current rows into a cache before
 * detaching. Row access, the expansion helpers and empty-text updates all go through
 * getRowsForDisplay or the model, so they see live model rows only while bound() holds.
 */
package branelia.shared.ui.table;

import amc.table.ArTableRow;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import branelia.shared.util.BaseUIUtil;

import utils.IntCodeText;
import utils.S;

public class BaseTableModelAdapter extends BaseTableAdapter<BaseTableRow> {	
	private boolean m_binded;
	/**
	 * Snapshot filled by unbindModel and served whenever the adapter is not bound; it is empty
	 * until the first unbind.
	 */
	private ArTableRow m_cachedRows = new ArTableRow();

	private final IScrollable m_scrollable;
	private final BaseTableModel m_model;
	private TextView m_emptyView;

	public BaseTableModelAdapter(Activity context, BaseTableModel savedModel, int layoutID, Column... fixed) {
		this(context, savedModel, layoutID, false, fixed);
	}

	public BaseTableModelAdapter(Activity context, BaseTableModel savedModel, int layoutID, Layout layout) {
		this(context, savedModel, layoutID, false, layout);
	}

	public BaseTableModelAdapter(Activity context, BaseTableModel savedModel, int layoutID, boolean stripedMode, Column... fixed) {
		this(context, savedModel, layoutID, stripedMode, new Layout(Layout.toList(fixed)));
	}

	public BaseTableModelAdapter(Activity context, BaseTableModel savedModel, int layoutID, boolean stripedMode, Layout layout) {
		super(context, layoutID, stripedMode, layout);
		// Activities that don't implement IScrollable get IScrollable.NULL, which notifyScrollTo
		// compares against to skip scrolling.
		m_scrollable = context instanceof IScrollable ? (IScrollable)context : IScrollable.NULL;
		// use the saved table model if there is one
		m_model = savedModel == null ? createTableModel(this) : savedModel;  
		// create headers		
		adjustHeaders();
	}
	
	protected BaseTableModel tableModel() {
		return m_model;
	}

	/**
	 * Hook called from the constructor when no saved model is given, so subclasses can supply
	 * their own model type; it runs before a subclass's own fields are initialised, so an override
	 * must not rely on them.
	 */
	protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
		return new BaseTableModel( thisAdapter);
	}
	
	protected TextView emptyView() {
		return m_emptyView;
	}

	@Override
	protected void setEmptyText() {
		if (m_emptyView != null) {
			m_emptyView.setText( m_model.emptyString() );
		}
	}
	
	public boolean bound() {
		// Both the flag and the model's back-reference are needed: if another adapter later binds
		// the same model, this returns false and rows come from the cache instead.
		return m_binded && m_model.adapter() == this;
	}

	public boolean useCompactEmptyView() {
		return false;
	}

	@Override
	List<BaseTableRow> getRows() {
		return getRowsForDisplay();
	}

	public void unbindModel() {
		// cache last row values after unbinding
		m_cachedRows.clear();
		// The copy is taken before m_binded is cleared, because getRowsForDisplay reads the
		// model's rows only while bound; after clearing, it would return the cache itself.
		m_cachedRows.addAll( getRowsForDisplay() );

		// unbind
		m_binded = false;
		// The model is detached only if it still points to this adapter, so unbinding never clears
		// another adapter's binding.
		if (m_model.adapter() == this) {
			m_model.adapter(null);
		}
		S.log("Table model unbind done", true);
	}
	public void bindModel() {
		// bind
		m_binded = true;
		// The flag is set first, so from here on getRowsForDisplay returns the model's live rows
		// instead of the cache.
		m_model.adapter(this);
		m_model.fireTableChanged();
		S.log("Table model bind done", true);
	}

	public ArTableRow getRowsForDisplay() {
		return bound() ? m_model.rows() : m_cachedRows;
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		BaseUIUtil.checkUiThread();
		super.notifyDataSetInvalidated();
	}
	
	public void setEmptyView(TextView emptyView) {
		m_emptyView = emptyView;
		// emptyView must be non-null; its text is set at once from the model, and later changes
		// arrive through setEmptyText.
		m_emptyView.setText( m_model.emptyString() );
	}

	public void notifyScrollTo( final int newIndex) {
		// make sure to call scroll to in UI
		if (m_scrollable != IScrollable.NULL) {
			runOnUiThread( new Runnable() {
				@Override public void run() {
					m_scrollable.scrollTo( newIndex);					
				}
			});
		}
	}

	/** no underlying data change is allowed here! */
	public int currentColumnMode() {
		// Returns the mode of the last switchable column in the list, or 0 when no column is
		// switchable.
		int res = 0;
		for (Column<? extends BaseTableRow> column_ : columns() ) {
			if (column_.switchable() ) {
				res = column_.currentMode();
			}
		}
		return res;
	}

	public void currentColumnMode( int id) {
		// Only the first switchable column is changed, and the headers are rebuilt immediately
		// after.
		for (Column<? extends BaseTableRow> column_ : columns() ) {
			if (column_.switchable() ) {
				column_.currentMode( id);
				adjustHeaders();
				break;
			}
		}
	}

	public String currentColumnTitle() {
		// Returns the last switchable column's title, or null when no column is switchable.
		String res = null;
		for (Column<? extends BaseTableRow> column_ : columns() ) {
			if (column_.switchable() ) {
				res = column_.title();
			}
		}
		return res;
	}

	public void swtichToTitle(String title) {
		for (Column<? extends BaseTableRow> column_ : columns() ) {
			if (column_.switchable() ) {
				column_.switchToTitle( title);
				adjustHeaders();
				break;
			}
		}
	}

	//--- expansion row functions	
	public String expandedRowKey() {
		return m_expandLogic.expandedRowKey();
	}

	/**
	 * The row list is read inside the posted Runnable, so it reflects the bound state at the
	 * moment the task runs, not at call time.
	 */
	public void fireExpandedKeyDeleted() {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				m_expandLogic.expandedRowDeleted( getRowsForDisplay() );
			}
		});
	}
	
	public IntCodeText expandedRowLoc() {
		return m_expandLogic.expandedRowLoc();
	}

	public void forceRowUpdate(String valueRowKey) {
		m_expandLogic.forceRowUpdate(valueRowKey, getRowsForDisplay() );
	}

	/**
	 * The message code is ignored; every code leads to the same full notifyChange.
	 */
	public void notifyChange(int axMsgCode) {
		notifyChange();
	}
	
	public void notifyChange(int[] axMsgCodes) {
		notifyChange();
	}
}
