/*
 * Connects the portfolio table to its activity. The adapter builds a PortfolioTableModel from
 * saved Config settings (portfolio type, sort kind and direction) and from the activity's viewport
 * row count. It reuses the activity's existing PortfolioSubscription or creates a new one. It maps
 * header sort clicks to symbol or unrealized-PnL sorting. On bind it reattaches the account-data
 * listener, forces an account-data notify, resubscribes market data and syncs the headers; on
 * unbind it detaches the listener. The nested expand logic copies each expand result into the
 * model's expanded row key.
 */
package branelia.activity.portfolio;

import android.view.View;

import java.util.List;

import branelia.shared.activity.base.IExpandedRowSubscription;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.Layout;
import branelia.shared.ui.table.TableExpandLogic;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.sort.SortingModel;

import branelia.ui.table.ExpandContractDetailsViewHolder;

import zalbevio.ZalbeVioSorting;
import zalbevio.ZalbeVioType;

import utils.S;

public class PortfolioAdapter extends BaseTableModelAdapter {
	/**
	 * When true, visibleRowCount reports a single viewport row instead of the activity's own
	 * count.
	 */
	public static boolean s_simulateOneRowView = false;
	private static final int layoutResId = branelia.iblocalci.R.layout.portfolio_row;
	// market data fields always requested, combined with those of the layout's columns
	private static final long mktDataFlags = 0x54000008dc000L;
	private final PortfolioSubscription subscription;
	/**
	 * Row count seen at the previous invalidation, used to detect a table going from empty to
	 * populated.
	 */
	private int lastRowCount = 0;

	/**
	 * Expand/collapse behaviour that reaches the adapter's subscription and change notification,
	 * and records every expand result in the model.
	 */
	static class ExpandLogic extends TableExpandLogic {
		final PortfolioAdapter adapter;
		private ExpandLogic( PortfolioAdapter _adapter) {adapter = _adapter;}
		@Override protected ViewHolder createExpanderViewHolder(View view) {
			return new ExpandContractDetailsViewHolder(view);
		}
		@Override protected IExpandedRowSubscription expandedRowSubscription() { return adapter.subscription.expandedRowSubscription(); }
		@Override public void notifyChange() { adapter.notifyChange(); }
		@Override public boolean expandRow(int key, List columnsToDisplay) {
			boolean isExpand = super.expandRow(key, columnsToDisplay);
			// Read after super.expandRow so the model stores the key the base logic has just
			// settled on, whatever the expand outcome.
			adapter.portfolioModel().expandedRowKey( expandedRowKey() );
			return isExpand;
		}
	};
	
	public PortfolioAdapter( PortfolioActivity activity, PortfolioTableModel tableModel) {
		super( activity, tableModel, layoutResId, true, portfolioLayout() );
		// An existing subscription from the activity is kept with its own model; only when there
		// is none is a new one built around this adapter's model.
		PortfolioSubscription result = (PortfolioSubscription)activity.locateSubscription();
		this.subscription = result == null ? new PortfolioSubscription( portfolioModel(), activity.createSubscriptionKey() ) : result;
	}

	public PortfolioTableModel portfolioModel() {
		return (PortfolioTableModel)tableModel();
	}
	
	private PortfolioActivity portfolioActivity() {
		return (PortfolioActivity)activity();
	}

	public PortfolioSubscription portfolioSubscription() {
		return subscription;
	}
	
	private static Layout portfolioLayout() { return BaseLayoutManager.getPortfoliotLayout(); }
	
	/**
	 * Turns the model's sort kind into a header column: SYMBOL selects "p.sy", PNL selects
	 * "p.unr.pnl", and any other kind or null leaves no sort column. The sort model is initialised
	 * before the base class lays out the headers.
	 */
	@Override public void adjustHeaders() {
		Column sortColumn = null;
		ZalbeVioSorting sortingType = portfolioModel().sortingType();
		if (sortingType != null) {
			char type = sortingType.code();
			if (type == ZalbeVioSorting.SYMBOL .code() ) {
				sortColumn = portfolioLayout().getColumn( "p.sy" );
			} else if (type == ZalbeVioSorting.PNL.code() ) {
				sortColumn = portfolioLayout().getColumn( "p.unr.pnl" );
			}
		}
		// Direction is the inverse of the model's ascending flag, so ascending true gives
		// descending false; with no sort column it stays null.
		Boolean sortDescending = sortColumn != null ? !portfolioModel().sortAscending() : null;
		m_sortModel.init(sortColumn, sortDescending);
		
		super.adjustHeaders();
	}

	@Override protected SortingModel createSortModel() { return new SortingModel(this, false); }

	/**
	 * An isDescending of null or true both give ascending false; only an explicit false gives
	 * ascending. This calls super.adjustHeaders, not this class's override, so m_sortModel is not
	 * rebuilt from the model here. Any other column leaves the model's sorting unchanged.
	 */
	@Override public void onSort(Column column, Boolean isDescending) {
        if (column instanceof PortfolioSymbolColumn) {
            portfolioModel().sortingTypeChanged(ZalbeVioSorting.SYMBOL, isDescending != null && !isDescending);
            super.adjustHeaders();
            return;
        }
        if (column instanceof PortfolioValueUPnLColumn) {
            portfolioModel().sortingTypeChanged(ZalbeVioSorting.PNL, isDescending != null && !isDescending);
            super.adjustHeaders();
            return;
        }

        S.err(String.format("Portfolio doesn't support sorting by column with id=%s & Column Name =%s )", column.columnId(), column.columnName()));
    }

	@Override protected BaseTableModel createTableModel( BaseTableModelAdapter adapter) {
        PortfolioActivity activity = portfolioActivity();
        // Config picks the portfolio type: the forex variant when the fx portfolio is enabled,
        // otherwise the common one.
        ZalbeVioType type = Config.INSTANCE.fxPortfolioEnabled() ? ZalbeVioType.COMMON_FOREX : ZalbeVioType.COMMON;
        ZalbeVioSorting sortingType = Config.INSTANCE.portfolioSorting();
        boolean sortAscending = Config.INSTANCE.portfolioSortingAscending();
        // The scroll position starts at the top, and the row request window is left null.
        int scrollPos = 0;
        Integer firstRowToRequest = null;
        Integer rowRequestCount = null;
        // The fixed flags are OR'd with the layout's column fields; bindModel uses the same
        // expression when it resubscribes.
        long mktDataFields = mktDataFlags | portfolioLayout().getColumnsMktDataField();
        return new PortfolioTableModel((PortfolioAdapter) adapter, type, sortingType, sortAscending, visibleRowCount(activity), scrollPos, firstRowToRequest, rowRequestCount, mktDataFields, activity.accountDataAdapter());
    }

	private int visibleRowCount(PortfolioActivity activity) { return s_simulateOneRowView ? 1 : activity.getViewportRows(); }

	@Override public void bindModel() {
		super.bindModel();
		PortfolioAccountDataAdapter da = portfolioActivity().accountDataAdapter();
		// The listener is bound before forceAccountDataNotify. Its onUpdate only forwards to a
		// non-null adapter, so binding afterwards would drop the forced updates.
		portfolioModel().accountDataListener().bind(da);
		portfolioModel().forceAccountDataNotify();
		portfolioModel().resubscribeData(mktDataFlags | portfolioLayout().getColumnsMktDataField());
		adjustHeaders();
	}

	@Override public void unbindModel() {
		super.unbindModel();
		// Clearing the listener's adapter makes any updates still queued on its Handler do
		// nothing.
		portfolioModel().accountDataListener().unbind();
	}

	public void forceViewportCheck() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				// bound() is checked when the runnable runs, because the adapter may have been
				// unbound between posting and running.
				if( bound() ) portfolioActivity().forceViewportSynch();
			}
		});
	}
	
	@Override protected TableExpandLogic initExpandLogic() { return new ExpandLogic(this); }
	
	@Override public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		String  ek = portfolioModel().expandedRowKey();
		// Only the change from zero rows to some rows forces the saved expanded row to refresh.
		// For example, 0 to 12 rows triggers it and 12 to 15 does not, because lastRowCount is
		// updated just after.
		if (lastRowCount == 0 && S.isNotNull(ek) && (getCount() > 0)) { forceRowUpdate(ek); }
		lastRowCount = getCount();
	}
}
