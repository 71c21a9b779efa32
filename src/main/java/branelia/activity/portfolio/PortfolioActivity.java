package branelia.activity.portfolio;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AbsListView;

import branelia.R;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.base.IRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ExpandedRowSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.AccountChooserAdapter;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.CtExpanderDataProvider;
import branelia.shared.ui.table.IScrollable;
import branelia.shared.util.IInputDialogCallback;
import branelia.ui.table.TableListActivity;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

import scanner.CodeText;

/**
 * Root portfolio screen: account selector, account summary and the positions table. The server
 * sends the rows of the visible viewport only, so the list reports its scroll position.
 */
public class PortfolioActivity extends TableListActivity implements IRootActivity, INavMenuHeaderContainer, INavigationRootActivity, IScrollable,
		ExpandedRowSubscription.IExpandedRowDataReceiver {
	/** Height of one position row, used to size the viewport before the list is laid out. */
	private static final int ROW_HEIGHT_DP = 48;
	private PortfolioAdapter adapter;
	private PortfolioAccountDataAdapter accountDataAdapter;
	private AccountChooserAdapter accountChooser;

	@Override protected BaseSubscription getSubscription() { return adapter.portfolioSubscription(); }
	@Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.PORTFOLIO; }
	@Override protected BaseTableModelAdapter getTableAdapter() { return adapter; }
	@Override protected int getListViewId() { return R.id.portfolio_list; }
	public PortfolioAccountDataAdapter accountDataAdapter() { return accountDataAdapter; }

	@Override protected void initActivity(Bundle savedInstanceState) {
		WindowHeaderAdapter.changeHeaderToCustom(this);
		setContentView(R.layout.portfolio_activity);
		new PortfolioHeaderAdapter(this);

		accountChooser = AccountChooserAdapter.createPortfolioAccountChooserAdapter(this);
		((ViewGroup) findViewById(R.id.account_selector_container)).addView(accountChooser.content());
		// The account adapter must exist before the table model, which is handed it.
		accountDataAdapter = new PortfolioAccountDataAdapter((ViewGroup) findViewById(R.id.portfolio_account_data));

		// A saved subscription keeps its model, so the rows survive re-creation.
		PortfolioSubscription saved = (PortfolioSubscription) locateSubscription();
		adapter = new PortfolioAdapter(this, saved == null ? null : saved.model());

		findListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (adapter.bound()) adapter.portfolioModel().onViewportPositionChanged(firstVisibleItem, false);
			}
		});
	}

	@Override protected void onResumeGuarded() {
		accountChooser.onResume();
		super.onResumeGuarded();
	}

	@Override protected void onPause() {
		accountChooser.onPause();
		super.onPause();
	}

	/** Visible rows of a full-height list; at least one. */
	public int getViewportRows() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return Math.max(1, dm.heightPixels / (int) (ROW_HEIGHT_DP * dm.density));
	}

	/** Asks the server again for the rows at the list's current position. */
	public void forceViewportSynch() {
		adapter.portfolioModel().onViewportPositionChanged(findListView().getFirstVisiblePosition(), true);
	}

	@Override public void scrollTo(int position) {
		findListView().setSelection(position);
	}

	@Override public void onExpandedRowDataUpdate(CtExpanderDataProvider dataUpdate) { adapter.onExpandedRowDataUpdate(dataUpdate); }
	/** This screen has no market data availability prompt (not a MktAvailabilityListActivity). */
	@Override public boolean needMarketDataAvailabilityUpdates() { return false; }
	@Override public void showDataAvailabilityDialog(String symbol, CodeText exchange) { }

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.portfolio_menu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.portfolio_search) {
			showDialog(SharedDialogId.PORTFOLIO_SEARCH_FOR_SYMBOL);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected Dialog onCreateDialog(int id) {
		if (id == SharedDialogId.PORTFOLIO_SEARCH_FOR_SYMBOL) {
			return UIUtil.createInputDialog(this, id, L.getString(R.string.SEARCH_FOR_SYMBOL), null, null, new IInputDialogCallback() {
				@Override public boolean onOK(String symbol) {
					adapter.portfolioModel().searchSymbol(symbol);
					return true;
				}
			}).dialog();
		}
		return super.onCreateDialog(id);
	}

	@Override public RootActivityDescription description() {
		return new RootActivityDescription(L.getString(R.string.PORTFOLIO), PortfolioActivity.class);
	}
}
