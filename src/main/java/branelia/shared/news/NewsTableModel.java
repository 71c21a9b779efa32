/*
 * Table model for one news list: it makes a NewsRow per record and hands loading and load-more to
 * a NewsLogic helper. It also keeps the last selected row, list scroll state and opened news
 * details so a screen can restore them. A timer runs every second and, only while the model is
 * dirty, posts a ResetFreshRowsTask to the UI thread. That task clears the fresh flag on rows
 * older than ten seconds, fires a row change if any were cleared, and clears the dirty flag once
 * no fresh row is left. Data changes and adapter notifications set dirty again, and destroy stops
 * the timer.
 */
package branelia.shared.news;

import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import android.os.Parcelable;

import contract.ConidEx;

import news.NewsDataRecord;
import news.NewsDetailsProcessor;

import branelia.shared.R;
import branelia.shared.activity.liveorders.BaseOrdersTableModel;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseTableAdapter;

import utils.BaseDataRecord;
import utils.ICriteria;
import utils.S;
import utils.Timer;

public class NewsTableModel extends BaseOrdersTableModel<NewsLogic> {

	private static final String NEW_ROWS_STATE_EXPIRED = "News_Bold_Rows_Checker";
	/**
	 * The check runs every 1000 ms, and a row stays fresh for 10000 ms after it is created.
	 */
	private static final int FRESH_ROWS_CHECK_INTERVAL = 1*1000;
	private static final long FRESH_OLD_CHECK_DELAY = 10*1000;

	private interface INewsRowTaskCriteria extends ICriteria {
		void executeTask(Object object);
	}

	/**
	 * This runs on the timer's thread and only posts work to the UI thread. It does nothing until
	 * a change has set the model dirty again.
	 */
	private final Runnable m_freshRowsChecker = new Runnable() {
		@Override
		public void run() {
			if (!m_dirty) {
				return;
			}
			runInUIThread(new ResetFreshRowsTask(NewsTableModel.this, m_resetFreshRowCriteria));
		}
	};

	/**
	 * A single shared instance accepts a row when it is fresh and more than 10 s have passed since
	 * it was created. For example, a row made at t=0 is skipped at t=9 s and cleared at t=10.5 s.
	 * The absolute value keeps the gap positive if the clock moves backward.
	 */
	private static final INewsRowTaskCriteria m_resetFreshRowCriteria = new INewsRowTaskCriteria() {
		@Override
		public boolean accept(Object object) {
			NewsRow acceptRow = (NewsRow) object;
			return acceptRow.isFresh() && Math.abs( System.currentTimeMillis() - acceptRow.rowCreateTime() ) > FRESH_OLD_CHECK_DELAY;
		}

		@Override
		public void executeTask(Object object) {
			NewsRow acceptRow = (NewsRow) object;
			acceptRow.markAsNotFresh();
		}

	};

	private static final class ResetFreshRowsTask implements Runnable {
		private final NewsTableModel m_tableModel;
		private final INewsRowTaskCriteria m_taskCriteria;

		ResetFreshRowsTask(NewsTableModel newsTableModel, INewsRowTaskCriteria taskCriteria) {
			m_tableModel = newsTableModel;
			m_taskCriteria = taskCriteria;
		}

		@Override
		public void run() {
			// The loop works on a copy of the rows, so changes to the model's list during the pass
			// do not affect it.
			ArTableRow rows = new ArTableRow();
			rows.addAll( m_tableModel.rows() );

			boolean fireDataChange = false;
			boolean freshRowDetected = false;
			for (int i = 0; i < rows.size(); i++) {
				NewsRow row = (NewsRow) rows.get(i);
				if ( m_taskCriteria.accept(row) ) {
					m_taskCriteria.executeTask(row);
					fireDataChange = true;
				}
				// This runs after executeTask, so rows cleared in this pass do not count. Only
				// rows still under 10 s old keep the model dirty.
				if (!freshRowDetected && row.isFresh()) {
					freshRowDetected = true;
				}
			}
			if (fireDataChange) {
				// This calls the parent's event directly, skipping the override that sets dirty;
				// otherwise every clear would restart the checker and it would never go idle.
				m_tableModel.superFireDataChangedEvent(BaseRowTableModel.ROWS_CHANGED, rows.size());
			}
			if (!freshRowDetected) {
			  m_tableModel.resetDirty();
		  }
		}
	}

	private final Timer m_freshRowTimer;
	private boolean m_dirty;
	private Runnable m_tableModelListener;
	private NewsRow m_lastSelectedRow;
	private Parcelable m_lastListState;
	private NewsDetailsProcessor.NewsDetailsProxy m_lastNewsDetails;
  private INewsListSubscription m_subscription;

	public NewsTableModel( INewsListSubscription subscription) {
	  m_subscription = subscription;
	  // The timer starts with no delay and runs until destroy stops it.
	  m_freshRowTimer = Timer.shedule(NEW_ROWS_STATE_EXPIRED, 0L, FRESH_ROWS_CHECK_INTERVAL, m_freshRowsChecker);
	  helper( new NewsLogic(this, this) );
  }

	public Parcelable lastListState() {
		return m_lastListState;
	}

	public NewsRow lastSelectedNews() {
		return m_lastSelectedRow;
	}

	public NewsDetailsProcessor.NewsDetailsProxy lastNewsDetails() {
		return m_lastNewsDetails;
	}

	public String serverId() {
	  return m_subscription.serverId();
  }

  public ConidEx conidEx() {
	  return m_subscription.conidEx();
  }

	private void setDirty() {
		m_dirty = true;
	}

	private void resetDirty() {
		m_dirty = false;
	}

	public void setTableModelListener(Runnable listener) {
		m_tableModelListener = listener;
	}

	public void lastListState(Parcelable lastSelectedPosition) {
		m_lastListState = lastSelectedPosition;
	}

	public void lastSelectedRow(NewsRow row) {
		m_lastSelectedRow = row;
		if (S.debugEnabled() && row != null) {
			S.debug("News Row selected ID="+row.id());
		}
	}

	public void lastNewsDetails(NewsDetailsProcessor.NewsDetailsProxy newsDetails){
		m_lastNewsDetails = newsDetails;
	}

	@Override
  public void showUserMsg(String msg) {
    m_subscription.showMessage(msg);
  }

  @Override
	public BaseTableRow createRow( BaseDataRecord dataRecord, BaseTableRow oldRow) {
		// oldRow is ignored, so each update builds a new row with load-more state back at NONE and
		// freshness taken from the record again.
		return new NewsRow( (NewsDataRecord) dataRecord );
	}

	/**
	 * After this the listener is null, so later notifyDataSetChanged calls run no callback.
	 */
	public void destroy() {
		helper().destroy();
		if (m_freshRowTimer != null) {
		  m_freshRowTimer.stopTimer();
	  }
		m_tableModelListener = null;
	}

	public void loadMore() {
		helper().loadMore();
	}

	public void loadMorePaused() {
		helper().loadMorePaused();
	}

	public NewsRow loadMoreRow() {
		return helper().loadMoreRow();
	}

	public void loadMoreLabel(String label) {
		helper().loadMoreLabel(label);
	}

	protected void superFireDataChangedEvent(int status, int firstChangedRow) {
		super.fireDataChangedEvent(status, firstChangedRow);
	}

	@Override
	protected void fireDataChangedEvent(int status, int firstChangedRow) {
		// Every change event marks the model dirty so the fresh-row checker runs again.
		setDirty();
		super.fireDataChangedEvent(status, firstChangedRow);
	}

	public void notifyDataSetChanged() {
		BaseTableAdapter adapter = adapter();
		if (adapter != null) {
			// Dirty is set only when an adapter is attached.
			setDirty();
			adapter.notifyChange();
		}
		// Reading the field into a local first keeps a destroy between the check and the call from
		// causing a null call.
		Runnable listener = m_tableModelListener;
		if (listener != null) {
			listener.run();
		}
	}

	@Override
	public String noDataString() {
		return L.getString(R.string.NO_NEWS);
	}
}
