/*
 * Forwards row-change and scroll events from BaseRowTableModel to an optional adapter and supplies
 * localized status strings. runInUIThread posts tasks to a Handler created along with the model.
 * When unsubscribeData clears the pending list, any task still queued is logged and skipped
 * instead of run.
 */
package branelia.shared.ui.table;

import amc.table.AbstractRowsHolder;
import amc.table.BaseRowTableModel;
import amc.table.RowsHolder;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

public class BaseTableModel extends BaseRowTableModel {
	/**
	 * Resolved once, when the class loads; the other strings are looked up on each call.
	 */
	private static final String LOADING = L.getString(R.string.LOADING);
  
    private BaseTableModelAdapter m_adapter;
	/**
	 * Created on the thread that constructs the model, so posted tasks run on that thread's
	 * looper.
	 */
	private final Handler m_handler = new Handler();
	private final Collection<Runnable> m_taskList = Collections.synchronizedCollection( new ArrayList<Runnable>() );

	
	public void adapter(BaseTableModelAdapter adapter) {
		m_adapter = adapter;
	}
	
	public BaseTableModelAdapter adapter() {
		return m_adapter;
	}
	
	public BaseTableModel(BaseTableModelAdapter adapter) {
		this(adapter, new RowsHolder());
	}
	
	public BaseTableModel(BaseTableModelAdapter adapter, AbstractRowsHolder rowsHolder) {
		super(rowsHolder);
		m_adapter = adapter;
	}
	
	@Override
	protected void fireDataChangedEvent(int[] rows) {
		if (m_adapter != null) {
			m_adapter.notifyChange(rows);
		}
	}
	
	@Override
	protected void fireDataChangedEvent(int status, int row) {
		if (m_adapter != null) {
			if (status == BaseRowTableModel.ROWS_CHANGED) {
				m_adapter.notifyChange(row);
			} else {
				m_adapter.notifyInvalidate();
			}
		}
	}

	
	public void runInUIThread(final Runnable task) {
		final Runnable wrapper = new Runnable() {
			@Override
			public void run() {
				// Only a wrapper still in the list runs its task; removing it afterwards leaves
				// the list holding only pending wrappers.
				if (m_taskList.contains(this) ) {
					task.run();
				} else {
					S.log("Ignored to process task since already destroyed:" + task);
				}
				m_taskList.remove(this);
			}
		};
		
		m_taskList.add(wrapper);
		m_handler.post(wrapper);
	}
	 
	@Override
	protected void fireSelectionChanged(int oldRow, int newRow) {
		
	}

	 
	@Override
	public void fireScrollTo(int newRow) {
		if (m_adapter != null) {
			m_adapter.notifyScrollTo(newRow);
		}
	}
 
	@Override
	public String loadingFailedString() {
		return L.getString(R.string.LOADING_DATA_FAILED);
	}
	

	@Override
	public String loadingString() {
		return LOADING;
	}

	@Override
	public String noDataString() {
		return L.getString(R.string.NO_DATA);
	}
	

	@Override
	public void unsubscribeData() {
		super.unsubscribeData();
		m_taskList.clear();
	}
}
