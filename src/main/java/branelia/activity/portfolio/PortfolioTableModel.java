/*
 * Portfolio table model that hands nearly every query and command to a ZalbeVioBaseLogic built in
 * its constructor. As IZalbevioTableModel it takes that logic's callbacks: viewport checks and
 * expanded-row events go to the PortfolioAdapter when one is attached, data arrival goes to
 * BaseActivity.notifyOnData, and each position becomes a PortfolioRow. Account data passes through
 * AccountDataListener, which re-posts updates to its Handler's thread. Sort changes are saved to
 * Config before the logic sees them.
 */
package branelia.activity.portfolio;

import account.Account;
import account.AccountDataMktWrapper;

import android.os.Handler;

import amc.datamodel.portfolio.IZalbevioTableModel;
import amc.datamodel.portfolio.PortfolioBaseRow;
import amc.datamodel.zalbevio.ZalbeVioBaseLogic;
import amc.table.BaseRowTableModel;

import portfolio.Position;

import branelia.activity.base.BaseActivity;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.ICashPriceSupport;

import ui.table.CtExpanderChartParams;

import zalbevio.ZalbeVioSorting;
import zalbevio.ZalbeVioType;

/**
 * Most state and subscription work lives in ZalbeVioBaseLogic. This class forwards calls to it
 * and routes its callbacks back to the adapter.
 */
public class PortfolioTableModel extends BaseTableModel implements IZalbevioTableModel {

	private final ZalbeVioBaseLogic logic;
	private final AccountDataListener accountDataListener;

	AccountDataListener accountDataListener() { return accountDataListener; }

	PortfolioTableModel(
			PortfolioAdapter adapter,
			ZalbeVioType selectedType,
			ZalbeVioSorting sortingType,
			boolean sortAscending,
			int viewportItemCount,
			int firstViewportRow,
			Integer firstRowToRequest,
			Integer rowRequestCount,
			long mktDataFlags,
			PortfolioAccountDataAdapter accountDataAdapter) {
		super(adapter);
		// The listener must exist before the logic is built, because the logic is given it.
		accountDataListener = new AccountDataListener(accountDataAdapter);
		logic = new ZalbeVioBaseLogic(	this, mktDataFlags, 
				selectedType, sortingType, sortAscending, 
				viewportItemCount, firstViewportRow, firstRowToRequest, rowRequestCount, accountDataListener, PortfolioAccountDataAdapter.accountDataConids() );
	}

	public ZalbeVioType type() { return logic.type(); }
	public Account subscribedAccount() { return logic.subscribedAccount(); }
	public ZalbeVioSorting sortingType() { return logic.sortingType(); }
	public boolean sortAscending() { return logic.sortAscending(); }
	/**
	 * The one-argument form always sorts descending, since it passes ascending false.
	 */
	public void sortingTypeChanged(ZalbeVioSorting sortingType) { sortingTypeChanged(sortingType, false); }
	public void sortingTypeChanged(ZalbeVioSorting sortingType, boolean sortAscending) { 
		// Saved first so that the next createTableModel reads the same sort kind and direction
		// from Config.
		Config.INSTANCE.portfolioSorting(sortingType, sortAscending);
		logic.sortingTypeChanged(sortingType, sortAscending); 
	}
	public void portfolioTypeChanged(ZalbeVioType selectedType) { logic.portfolioTypeChanged(selectedType); }
	public void onViewportPositionChanged(int firstViewportRow, boolean forcePopulateRowsToRequest) {logic.viewportPositionChanged(firstViewportRow, forcePopulateRowsToRequest);}
	public int viewportPosition() {return logic.viewportPosition();	}
	public int viewportHeight() { return logic.viewportHeight(); }
	public void searchSymbol(String symbol) { logic.searchSymbol(symbol); }
	public void forceAccountDataNotify() { logic.forceAccountDataNotify(); }
	public void subscribeAccountData(String[] tags) { logic.subscribeAccountData(tags, accountDataListener);	}
	@Override public void subscribeData() { logic.subscribeData(); }
	/**
	 * The parameterless form clears the base model and then the logic; the modelOnly overload goes
	 * only to the logic.
	 */
	@Override public void unsubscribeData() { super.unsubscribeData(); logic.unsubscribeData(); }
	public void unsubscribeData( boolean modelOnly) { logic.unsubscribeData(modelOnly); }
	public void resubscribeData() { logic.resubscribeData(); }
	public void resubscribeData( long mktDataFlags) { logic.resubscribeData(mktDataFlags); }
	@Override public void forceViewportCheck() { 
		PortfolioAdapter adapter = (PortfolioAdapter)adapter();
		// If no adapter is attached, the request is silently dropped; the two methods below do the
		// same.
		if (adapter != null) adapter.forceViewportCheck();
	}
	@Override public void fireExpandedKeyDeleted() {
		PortfolioAdapter adapter = (PortfolioAdapter)adapter();
		if (adapter != null) adapter.fireExpandedKeyDeleted(); 
	}
	@Override public void fireRestoreExpadedRow(String  rowKey, int columnWidth) {
		PortfolioAdapter adapter = (PortfolioAdapter)adapter();
		if (adapter !=  null) adapter.fireRestoreExpadedRow(rowKey, columnWidth);

	}
	public void  expandedRowKey(String rowKey) { logic.expandedRowKey(rowKey); }
	public String expandedRowKey() { return logic.expandedRowKey(); }
	@Override public void onData() { BaseActivity.notifyOnData();}
	@Override public PortfolioBaseRow createPortfolioRow(Position position) { return new PortfolioRow(position); }
	@Override public BaseRowTableModel tableModel() { return this; }
	
	static class AccountDataListener implements AccountDataMktWrapper.IAccountDataMktListener {
		/**
		 * A Handler built with no Looper argument belongs to the constructing thread's Looper, so
		 * updates arriving from any thread are run there.
		 */
		private final Handler handler;
		private PortfolioAccountDataAdapter accountDataAdapter;
		public AccountDataListener( PortfolioAccountDataAdapter da) { 
			accountDataAdapter = da; 
			handler = new Handler();
		}
		public void unbind() { accountDataAdapter = null; }
		public void bind(  PortfolioAccountDataAdapter da) { accountDataAdapter = da; }

		@Override public void onUpdate( final String accountCode, final String tag, final String value) {
			handler.post(new Runnable() {
				// The adapter is checked when the runnable runs, since unbind may clear it after
				// the update was posted.
				@Override public void run() { if (accountDataAdapter != null) accountDataAdapter.onUpdate( accountCode, tag, value); }
			});
		}
	}
	
	
	static class PortfolioRow extends PortfolioBaseRow implements ICashPriceSupport {
		public PortfolioRow(Position position) {
			super(position);
		}
		@Override public CtExpanderChartParams chartParams() {
			CtExpanderChartParams chartParams = null;
			Position position = position();
			// Dummy positions get no chart parameters, so chartParams returns null for them.
			if (!position.isDummy()) {
				chartParams = new CtExpanderChartParams(position.chartCapabilities(), position.secType(), position.listingExchange());
				chartParams.mktDataAvailability(position.mktDataAvailability());
			}
			return chartParams;
		}
		/**
		 * Row actions are ignored.
		 */
		@Override public void actionPerformed(Object action) {
		}
		@Override public int getPriceRenderingHint() {
			return position().priceRenderingHint();
		}
	}
}
