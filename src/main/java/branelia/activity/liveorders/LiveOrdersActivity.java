/*
 * Shows live orders in a table and lets the user cancel one order, cancel all orders of one
 * contract, switch between all and own orders, filter by symbol and open an order for editing. The
 * mode depends on whether the intent carries a symbol: filtered by symbol uses the trade layout
 * with old-style columns, is not a navigation root and hides the quick-start and type menu items;
 * otherwise the configurable-columns layout with an orders header is used. Order data comes from a
 * LiveOrdersSubscription, reused when locateSubscriptionByOwnKey finds one, whose table model
 * feeds the LiveOrdersAdapter. Dialogs are Android managed dialogs keyed by SharedDialogId
 * constants.
 */
package branelia.activity.liveorders;

import amc.datamodel.orders.AbstractOrdersLogic;
import amc.datamodel.orders.LiveOrdersLogic;

import account.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import control.Control;

import orders.CancelOrderMessage;
import orders.OrderDataRecord;
import orders.OrderStatus;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.ColumnsEditorActivity;
import branelia.activity.base.IConditionalNavigationRootActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.app.Client;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.AlertsDialogFactory;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.liveorders.IOrdersActivity;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.activity.liveorders.LiveOrdersAdapter;
import branelia.shared.activity.liveorders.LiveOrdersTableModel;
import branelia.shared.activity.liveorders.OrdersHeaderAdapter;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.Suppressible;
import branelia.shared.persistent.Config;
import branelia.shared.ui.component.AccountChooserAdapter;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.LayoutType;
import branelia.shared.ui.table.LayoutType.LAYOUT_STYLE;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.IInputDialogCallback;
import branelia.ui.table.TableListActivity;
import branelia.util.UIUtil;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class LiveOrdersActivity extends TableListActivity implements IOrdersActivity, INavMenuHeaderContainer,
			IConditionalNavigationRootActivity {

	private static Config config() { return Config.INSTANCE; }
	/**
	 * Bundle key under which saveLogicState writes symbolFilter and initActivity reads it back.
	 */
	private static final String symbolFilterKey = "SYMBOL_FILTER";
	private static final String activityStoredKey = "ACTIVITY_STORED";
	private LiveOrdersAdapter adapter;
	private LiveOrdersSubscription subscription;
	private OrdersHeaderAdapter headerAdapter;
	/**
	 * Null until the user enters a filter or one is restored; setSymbolFilter stores it trimmed
	 * and upper-cased.
	 */
	private String symbolFilter;
	/**
	 * Set only when onCreateDialog builds the filter dialog; onPrepareDialog relies on that, which
	 * managed dialogs guarantee by creating a dialog before preparing it.
	 */
	private EditText filterEditText;
	/**
	 * True when the intent carried a non-null symbol; it selects layout, column style, menu items
	 * and navigation-root status.
	 */
	private boolean filteredBySymbol;
	private AccountChooserAdapter accountChooser;
	public static int reopenCount;

	@Override protected int getListViewId() {
		return R.id.listview;
	}

	@Override protected BaseTableModelAdapter getTableAdapter() {
		return adapter;
	}
	
	/**
	 * Only the unfiltered list acts as a navigation root; the symbol-filtered view is reached from
	 * elsewhere.
	 */
	@Override public boolean isNavigationRoot() {
		return !filteredBySymbol;
	}

	@Override public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.ORDERS_LIST;
	}

	@Override protected void initActivity(Bundle savedInstanceState) {
		final String symbol = getIntent().getStringExtra("branelia.activity.symbol");
		filteredBySymbol = S.isNotNull(symbol);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// adjust layout
		if( filteredBySymbol) {
			setContentView(R.layout.livetrade_activity);
			new WindowHeaderAdapter(this);
	{if( reopenCount != 0 ) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;}
		}
		if( !filteredBySymbol ) {
			setContentView(R.layout.liveorders_activity);
			headerAdapter = new OrdersHeaderAdapter(this);
			
			final View quickStartView = findViewById(R.id.quickstartView);
			quickStartView.setVisibility(View.GONE);
		}

		// Only the caption is updated from the restored filter here.
		if( savedInstanceState != null) {
			symbolFilter = savedInstanceState.getString(symbolFilterKey);

			// apply saved filter
			if( headerAdapter != null) {
				headerAdapter.updateCaptionByFilter(symbolFilter);
			}
		}
		
		accountChooser = AccountChooserAdapter.createPortfolioAccountChooserAdapter( this, filteredBySymbol);
		ViewGroup accountHolder = (ViewGroup) findViewById(R.id.accountHolder);
		accountHolder.addView(accountChooser.content() );
		
		final ArrayList accounts= Control.instance().accounts();
		// && binds tighter than ||, so the holder is hidden when the accounts list is null, or
		// when there is at most one account and the view is unfiltered. Example: one account and
		// filtered keeps it visible; one account and unfiltered hides it.
		if( accounts == null || accounts.size() <= 1 && !filteredBySymbol)
			accountHolder.setVisibility(View.GONE);
		
		// Integer.MAX_VALUE is the default when the extra is absent; S.isNull below decides
		// whether a conid reaches a new subscription.
		int conid = getIntent().getIntExtra("branelia.activity.conid", Integer.MAX_VALUE );
		
		HorizontalScrollView categoryBar = (HorizontalScrollView)findViewById(R.id.buttons_bar);
		BaseUIUtil.allowHorizontalScrollWithDelay(categoryBar, 2000);

		// A subscription found under this activity's own key is reused, so the model survives
		// recreation; a new one is made only when none is found.
		LiveOrdersSubscription ordersSubscription = (LiveOrdersSubscription) locateSubscriptionByOwnKey();
		if ( ordersSubscription == null) {
			ordersSubscription = new LiveOrdersSubscription(
					S.isNull(conid) ? null : Integer.valueOf(conid), filteredBySymbol, createSubscriptionKey() );
		}
		
		subscription = ordersSubscription;

		// do custom initialization for filtered by symbol
		if( filteredBySymbol) {
			TextView symbolTV = (TextView) findViewById( R.id.symbol);
			if( symbolTV != null)
				symbolTV.setText( L.getString(R.string.live_orders_title).replace("%s", symbol) );
			
			TextView typeTV = (TextView) findViewById( R.id.table_header_2);
			if( typeTV != null)
				typeTV.setText(L.getString( 
						config().showAllOrders() ? R.string.ALL_ORDERS : R.string.LIVE_ORDERS));
		}

		final LiveOrdersTableModel tm = subscription.model();
		final ListView lv = findListView();
		
		// Must match the style chosen in onColumnsConfigure so the column editor edits the layout
		// the table actually uses.
		final LayoutType.LAYOUT_STYLE layoutStyle = filteredBySymbol ? LAYOUT_STYLE.OLD_STYLE : LAYOUT_STYLE.CONFIGURABLE_CULUMNS_STYLE;
		adapter = new LiveOrdersAdapter(this, tm, layoutStyle);
		// The model is given the adapter and the adapter the model, so model changes can reach the
		// list.
		tm.adapter(adapter);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
		UIUtil.bindEmptyView(this, lv, adapter);

		// false means refreshOrders applies the all/own mode and header text but does not call
		// subscribeData.
		refreshOrders(false);
		
		// show information about all orders mode if it is not hidden
		if( savedInstanceState == null) showAllOrdersInfo();
	}
	
	/**
	 * Opens the column editor for the same layout the table uses, as chosen by filteredBySymbol.
	 */
	public void onColumnsConfigure(View v) {
		final LayoutType.LAYOUT_STYLE layoutStyle = filteredBySymbol ? LAYOUT_STYLE.OLD_STYLE : LAYOUT_STYLE.CONFIGURABLE_CULUMNS_STYLE;
		ColumnsEditorActivity.startActivityForResult(activity(),
				BaseLayoutManager.getLiveOrdersLayout(layoutStyle));
	}
	
	@Override protected BaseSubscription getSubscription() {
		return subscription;
	}
	
	/**
	 * Repeats the scroll setup from initActivity each time the screen comes back to the
	 * foreground.
	 */
	@Override protected void onResumeGuarded() {
		accountChooser.onResume();
		HorizontalScrollView categoryBar = (HorizontalScrollView)findViewById(R.id.buttons_bar);
		BaseUIUtil.allowHorizontalScrollWithDelay(categoryBar, 2000);
		super.onResumeGuarded();
	}
	
	/**
	 * The filter is written only when it is non-null; the stored flag is written every time.
	 */
	@Override protected void saveLogicState(Bundle outState) {
		if( S.isNotNull(symbolFilter))
			outState.putString(symbolFilterKey, symbolFilter);
		
		outState.putBoolean( activityStoredKey, true );
		super.saveLogicState(outState);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.liveorders_options, menu);
		final MenuItem typeItem = menu.findItem(R.id.orders_type);
		final MenuItem quickStartMenuItem = menu.findItem(R.id.quickstart_menu_item);
		quickStartMenuItem.setVisible(!filteredBySymbol);
		typeItem.setVisible(!filteredBySymbol);
		return true;
	}

	/**
	 * Android calls this before each display of the menu, so visibility follows the current
	 * selection and model. Cancel is shown only when the selected row's status allows
	 * cancellation; cancel-all is visible only when the model has a conid and enabled only when it
	 * holds rows.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		final Object selected = getSelectedItem();
		boolean cancelEnabled = false;
		if (selected instanceof LiveOrderRow) {
			final String orderStatus = ((LiveOrderRow) selected).record().orderStatus();
			cancelEnabled = OrderStatus.cancelationAllowed(orderStatus);
		}
		
		menu.findItem(R.id.cancel_menu_item).setVisible(cancelEnabled);
		
		MenuItem cancelAllItem = menu.findItem(R.id.cancel_all_menu_item);
		cancelAllItem.setVisible(adapter.liveOrdersTableModel().conid() != null );
		cancelAllItem.setEnabled(adapter.liveOrdersTableModel().getSize() > 0);
		// show the symbol in the cancel-all title
		if( filteredBySymbol ) {
			Intent intent = getIntent();
			String symbol = intent.getStringExtra("branelia.activity.symbol");
			if( S.isNotNull(symbol) ) {
				// With symbol XYZ the title becomes the cancel-all text, a space and XYZ.
				cancelAllItem.setTitle( L.getString(R.string.cancel_all_title) + ' ' + symbol);
			}
		}
		menu.findItem(R.id.orders_type).setIcon(ordersToggleIcon());
	{if( BaseActivity.sDisplayFlag ) reopenCount++;}
		return true;
	}

	private int ordersToggleIcon() {
		return config().showAllOrders() ?
				R.drawable.btn_live_orders_my_active : R.drawable.btn_live_orders_all_active;
	}
	
	/**
	 * subscribeWasNotCalled true makes this call subscribeData itself; the mode flag is applied
	 * first, so the subscription uses the new all/own setting.
	 */
	private void refreshOrders( boolean subscribeWasNotCalled ) {
		// apply toggle all/my orders mode
		AbstractOrdersLogic ordersHelper = subscription.model().helper();
		if( ordersHelper instanceof LiveOrdersLogic) {
			((LiveOrdersLogic)ordersHelper).allOrders(config().showAllOrders() );
		}
		if( subscribeWasNotCalled ) ordersHelper.subscribeData();
		if( headerAdapter != null)
			headerAdapter.setTypeHeader(ordersTypeToggleText());
	}

	/**
	 * The filter is set only on LiveOrdersLogic helpers, but subscribeData is called on any
	 * helper.
	 */
	private void applySymbolFilter() {
		AbstractOrdersLogic ordersHelper = subscription.model().helper();
		// apply symbol filter
		if( ordersHelper instanceof LiveOrdersLogic)
			((LiveOrdersLogic)ordersHelper).symbolFilter(symbolFilter);
		// resubscribe
		ordersHelper.subscribeData();

	}

	/**
	 * Example: input " abc " becomes "ABC"; if the previous filter was already "ABC", no
	 * resubscription happens, but the caption is still refreshed.
	 */
	private void setSymbolFilter(String newSymbolFilter) {
		final String oldSymbolFilter = this.symbolFilter;
		this.symbolFilter = newSymbolFilter.trim().toUpperCase();
		final boolean notChanged = S.equals(oldSymbolFilter, symbolFilter);
		if( !notChanged ) applySymbolFilter();
		
		// apply changes in adapter
		if( headerAdapter != null)
			headerAdapter.updateCaptionByFilter(symbolFilter);
	}

	/**
	 * ListView returns null when nothing is selected, and the instanceof checks on the result then
	 * fail.
	 */
	private Object getSelectedItem() {
		return ((ListView) findViewById(R.id.listview)).getSelectedItem();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.cancel_menu_item:
				cancelSelectedOrder();
				return true;
			case R.id.cancel_all_menu_item:
				// The confirmation dialog appears only when startFullAuthIfNeeded returns false.
				if( !startFullAuthIfNeeded() )
					showDialog(SharedDialogId.ORDER_CANCEL_MESSAGE_BY_CONID);
				return true;
			case R.id.orders_type:
				onOrdersTypeToggle();
				return true;
			case R.id.quickstart_menu_item:
				showDialog(SharedDialogId.ORDERS_SYMBOL_FILTER);
				return true;
			default: return super.onOptionsItemSelected(item);
		}
	}

	private void cancelSelectedOrder() {
		// Both conditions are needed: no authentication started and a live order row selected.
		if (!startFullAuthIfNeeded() && getSelectedItem() instanceof LiveOrderRow) {
			showDialog(SharedDialogId.ORDER_CANCEL_MESSAGE);
		}
	}

	/**
	 * Three gates in order: the dialog was not suppressed, all-orders mode is on, and the user is
	 * not a demo user.
	 */
	private void showAllOrdersInfo() {
		if( Suppressible.getDialogHidden(SharedDialogId.ORDERS_ALL_SWITCH_INFO) )
			return; // already hidden
		// show only for real user
		if( !config().showAllOrders() || Client.instance().isDemoUser() ) return;
		
		showDialog(SharedDialogId.ORDERS_ALL_SWITCH_INFO);
	}

	/**
	 * setText(null) shows an empty field when no filter is set; otherwise the cursor is placed
	 * after the last character of the filter.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == SharedDialogId.ORDERS_SYMBOL_FILTER) {
			filterEditText.setText(symbolFilter);
			if( symbolFilter == null) return;
			
			filterEditText.setSelection(symbolFilter.length());
	{if( reopenCount == 0 ) return;}
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * With managed dialogs this runs once per id, so values needed at confirm time are read inside
	 * the OK runnables rather than captured here.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		if (id == SharedDialogId.ORDER_CANCEL_MESSAGE) {
			dialog = createConfirmDialog(R.string.dialog_alert_cancel_order_message, new Runnable() {
				@Override public void run() {
					// cancel the selected order
					Object selected = getSelectedItem();

					if (selected instanceof LiveOrderRow) {
						LiveOrderRow liveRow = (LiveOrderRow) selected;
						// The request carries only the order id; account and conid are passed as
						// null.
						Control.instance().requestCancelOrder(
							CancelOrderMessage.createRequest(null, liveRow.record().orderId(), null ),
							subscription.getCancelOrderProcessor()
							);
					}
				}

			});
		} else if( id == SharedDialogId.ORDER_CANCEL_MESSAGE_BY_CONID ) {
			dialog = createConfirmDialog( R.string.cancel_all_title, new Runnable() {
					@Override public void run() {
						// cancel all orders of the contract
						Account account = Control.instance().account();
						if( account != null ) {
							// Targets every order of the contract identified by the model's conid,
							// with no order id.
							CancelOrderMessage cancelAll = CancelOrderMessage.createRequest( 
									account.account(), null, adapter.liveOrdersTableModel().conid() );
		
							Control.instance().requestCancelOrder(
								cancelAll, subscription.getCancelOrderProcessorWithAction()
								);
						}
					}

				});
		} else if( id == SharedDialogId.ORDERS_SYMBOL_FILTER ) {
			// The hint is the sample symbol wrapped in angle brackets; confirming passes the typed
			// text to setSymbolFilter.
			IInputDialogCallback.Wrapper iid = UIUtil.createInputDialog( this, id, 
					L.getString(R.string.filter_orders_title), 
					StringUtils.concatAll("<", L.getString(R.string.symbol_sample), ">"),
					L.getString(R.string.ok),
					new IInputDialogCallback() {
						@Override public boolean onOK(String symbol) {
							setSymbolFilter( symbol );
							return true; 
						}
			});
			// Kept so onPrepareDialog can prefill the field each time the dialog is shown again.
			filterEditText = iid.textField();
			dialog = iid.dialog();
		} else if( id == SharedDialogId.ORDERS_ALL_SWITCH_INFO ) {
			dialog = AlertsDialogFactory.createOrdersLiveSwitchInfo(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The cancel action is null, so cancelling only closes the dialog.
	 */
	private Dialog createConfirmDialog(int messageID, Runnable okAction) {
		return UIUtil.createOKCancelDialog(this, messageID, L.getDrawable(R.drawable.alert_dialog_icon),
				okAction, null); 
	}

	/**
	 * Pairs with the accountChooser.onResume call in onResumeGuarded.
	 */
	@Override protected void onPause() {
		accountChooser.onPause();
		super.onPause();
	}

	@Override public Activity activity() {
		return this;
	}
	
	/**
	 * Flips the persisted mode, then refreshOrders(true) resubscribes with it, then the info
	 * dialog may appear.
	 */
	@Override public void onOrdersTypeToggle() {
		config().showAllOrders( !config().showAllOrders() );
		
		refreshOrders( true );
		
		// show information about all orders mode if it is not hidden
		showAllOrdersInfo();
	}
	
	/**
	 * The label names the mode the toggle switches to: while all orders are shown it offers my
	 * orders, and the other way round.
	 */
	@Override public CharSequence ordersTypeToggleText() {
		return L.getString( config().showAllOrders() ? R.string.show_my_orders : R.string.show_all_orders);
	}

	@Override public void onOrderFilter() {
		showDialog(SharedDialogId.ORDERS_SYMBOL_FILTER);
	}

	/** Order click listener */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// The row is looked up by adapter position. An order without conidExch is logged and
		// reported with a toast; an order with one opens the editor only if its status is null or
		// still cancellable and no authentication was started, and otherwise the click does
		// nothing.
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final LiveOrderRow row = (LiveOrderRow) adapter.getItem( position);
			final OrderDataRecord order = row.record();
			
			final String conidExchange = order.conidExch();
			if( conidExchange != null) {
				String orderStatus = order.orderStatus();
				// allow edit active orders only
				if( (orderStatus == null || OrderStatus.cancelationAllowed(orderStatus)) && !startFullAuthIfNeeded() ) {
					// Contract details for the editor are built from the order's own fields, so no
					// lookup is needed.
					final ContractSelectedParcelable contract = new ContractSelectedParcelable( 
							conidExchange, order.symbol(),
							order.companyName(), 
							order.secType(), 
							null,
							order.symbol(),
							order.contractDescription1(),
							order.contractDescription2(),
							order.contractDescription3(),
							order.contractDescription4(), 
							order.listingExchange()
						);
					
					// The editor receives the contract, the order side and the order id under
					// these extra keys.
					Intent intent = new Intent( LiveOrdersActivity.this, OrderEditActivity.class);
					intent.putExtra( "branelia.contractdetails.data", contract);
					intent.putExtra( "branelia.act.contractdetails.orderSide", order.side() );
					intent.putExtra( "branelia.act.order.orderId", order.orderId() );
					startActivity( intent );
				}
				return;
			}
			
			S.err("Click on order without conidExch: " + row.record() );
			Toast.makeText( LiveOrdersActivity.this, L.getString(R.string.order_id_not_defined),
					Toast.LENGTH_SHORT).show();
		}};

}
