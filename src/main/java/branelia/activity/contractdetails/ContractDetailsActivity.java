/*
 * Runs the details screen for one contract. It reads the selected contract from the launching
 * intent, looks up its market-data record, and reuses or creates a subscription for that contract.
 * It then builds panels for position, orders, news and buttons, plus an optional chart. Record
 * changes arrive through updateFromRecord, which posts updateRunnable to the UI thread to refresh
 * the panels, chart loading and caption. The chart is sized after the first layout pass, and again
 * when the position panel shows. initActivity must run first, because nearly every other member
 * reads the record, secType or subscription it sets.
 */
package branelia.activity.contractdetails;

import account.Account;
import account.IAccountListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;
import amc.util.TwsColor;

import chart.TimeSeriesKey;

import contract.ConidEx;
import contract.ContractInfo;
import contract.SecType;

import control.Control;
import control.Record;

import orders.OrderDataRecord;
import orders.OrderStatus;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.alrafen.AlraFenActivity;
import branelia.activity.news.NewsDetailsActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.app.Client;
import branelia.chart.FullScreenChartActivity;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.contractdetails.AdvancedContractDetailsPanelViewHolder;
import branelia.shared.activity.contractdetails.ContractDetailsLogic;
import branelia.shared.activity.contractdetails.IContractDetailsProvider;
import branelia.shared.activity.liveorders.ChildOrderShiftViewHolder;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.activity.liveorders.StatusView;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.chart.ChartAdapter;
import branelia.shared.chart.ChartPainter;
import branelia.shared.chart.ChartSettingsDialog;
import branelia.shared.chart.IChartPaintCallback;
import branelia.shared.chart.XScroll;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.md.RecordListener;
import branelia.shared.news.INewsListSubscription;
import branelia.shared.news.INewsListViewProvider;
import branelia.shared.news.NewsListAdapter;
import branelia.shared.news.NewsListViewLogic;
import branelia.shared.news.NewsTableModel;
import branelia.shared.ui.component.AccountChoicerView;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.util.BaseUIUtil;
import branelia.ui.table.TableListActivity;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

import utils.NumberUtils;
import utils.S;

/**
 * Serves as record listener, chart host, news list provider and details provider for the shared
 * logic classes, which call back into the accessor methods near the end of the class.
 */
public class ContractDetailsActivity extends TableListActivity 
		implements IRecordLisenable, ChartSubscription.IChartActivity, INewsListViewProvider, IContractDetailsProvider {
	/**
	 * Static, so it is shared by every instance. When true, the click, menu and dialog handlers
	 * keep checking later cases after a match instead of returning, and hidden buttons still get
	 * listeners.
	 */
	public static boolean debugMode = false;
	public static Client client() { return Client.instance(); }
	public static Control control() { return Control.instance(); }
	private static boolean isFreeUser2() { return client().isFreeUser(); }
	/**
	 * Base field mask for a newly built RecordListener. initActivity ORs in extra bits when the
	 * contract has no description or when news is allowed.
	 */
	private static final long recordFieldMask = 520901150662655L;
	
	/**
	 * Combos never get the inline chart. Other contracts get it in portrait, when not tradable, or
	 * when the display is taller than PORTRAIT_HEIGHT_THRESHOLD pixels.
	 */
	private boolean shouldShowChart() {
		return !isCombo() && (inPortraitNow() || !isTradable() || isTallDisplay());
	}
	
	private ViewGroup contentView;
	private PositionAdapter positionAdapter;
	private AccountChoicerView accountChoicer;
	private ContractOrdersAdapter ordersAdapter;
	private ChartAdapter chartAdapter;
	private HeaderAdapter headerAdapter;
	private Account account;
	private ListView newsListView;
	/**
	 * Filled lazily by getContractSubscription; read directly elsewhere only after initActivity
	 * has called that method.
	 */
	private ContractDetailsSubscription subscription;
	private ContractSelectedParcelable selectedContract;
	private Record record;
	private MarketDataAvailabilityStorage dataAvailability;
	private AdvancedContractDetailsPanelViewHolder advPanel;
	/**
	 * True only from a restore out of saved state until the first global layout pass clears it.
	 */
	private boolean restored;
	private NewsListViewLogic newsLogic;
	private ContractDetailsLogic detailsLogic;
	private RecordListener recordListener;
	private SecType secType;
	/**
	 * Set on the first arrow tap, so further taps before finish() takes effect start no second
	 * activity.
	 */
	private boolean redirected;
	private XScroll scrollView;
	
	@Override
	protected BaseSubscription getSubscription() {
		return getContractSubscription();
	}
	
	/**
	 * Caches its result in subscription. It reuses the subscription located for this activity, or
	 * builds a new one bound to record, so record must be set before the first call.
	 */
	protected ContractDetailsSubscription getContractSubscription() {
		if (subscription == null) {
			ContractDetailsSubscription existingSubscription = (ContractDetailsSubscription)locateSubscription();
			// A new subscription is built when none was located, when the located one follows a
			// different contract, or in debug mode.
			if (existingSubscription == null || !existingSubscription.sameContract(record) || debugMode) { // we need new subscription
				subscription = new ContractDetailsSubscription(this, record);
			} else
				subscription = existingSubscription;
		}
		return subscription;
	}
	
	@Override
	public void updateFromRecord() {
		// Listener callbacks may come from another thread, so all view work is moved to the UI
		// thread through updateRunnable.
		runOnUiThread(updateRunnable);
	}
	
	@Override
	protected boolean isTransparent() {
		// With two or more instances of this activity on the root stack, transparency is off;
		// otherwise the base class decides.
		return RootActivityDescription.countSameActivityClass(this) > 1 ? false : super.isTransparent();
	}
	
	private void openAdjacentContract(int offset) {
		if (redirected)
			return;
		redirected = true;
		// Finds the shown contract in the list by conidEx and steps by offset with wraparound.
		// With 5 entries, index 0 and offset -1 give (0 - 1 + 5) % 5 = 4, the last one. The full
		// list is passed on so the next screen can keep cycling. If no entry matches, nothing
		// opens, but redirected stays true.
		Parcelable[] parcelables = getIntent().getExtras().getParcelableArray("branelia.quotes.contracts");
		for (int i = 0, len = parcelables.length; i < len; i++) {
			if (((ContractSelectedParcelable)parcelables[i]).quoteItem().conidEx().equals(selectedContract.quoteItem().conidEx())) {
				i = (i + offset + len) % len;
				Intent intent = new Intent(this, ContractDetailsActivity.class);
				intent.putExtra("branelia.contractdetails.data", parcelables[i]);
				intent.putExtra("branelia.quotes.contracts", parcelables);
				startActivity(intent);
				finish();
				break;
			}
		}
	}
	
	private boolean isTradeBlocked() {
		return false;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		selectedContract = (ContractSelectedParcelable)intent.getExtras().getParcelable("branelia.contractdetails.data");
		ContractInfo contractInfo = selectedContract.contractInfo();
		secType = SecType.get(contractInfo.secType());
		// The record is looked up by the contract's conid/exchange object and sec type key.
		record = Control.instance().getRecord(selectedContract.conidExchObj(), secType.key());
		restored = savedInstanceState != null;
		
		// Created before the views, because the orders model and record listener below come from
		// the subscription.
		getContractSubscription();
				
		contentView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.contract_details, null);
		setContentView(contentView);
		advPanel = new PhoneAdvContractDetailsPanelViewHolder(this, contractInfo);
		positionAdapter = new PositionAdapter(contentView, this);
		scrollView = (XScroll)findViewById(R.id.scroll_view);

		if (isTradingSupported()) {
			ContractDetailsSubscription.OrdersTableModel ordersModel = getContractSubscription().model();
			ListView ordersView = findListView();
			ordersAdapter = new ContractOrdersAdapter(this, ordersModel);
			// Model and adapter are linked both ways, so model changes reach the list and the list
			// reads rows from the model.
			ordersModel.adapter(ordersAdapter);
			ordersView.setAdapter(ordersAdapter);
			ordersView.setOnItemClickListener(orderClickListener);
			UIUtil.bindEmptyView(this, ordersView, ordersAdapter);
			if (debugMode) {
				sDisplayFlag = !sDisplayFlag;
				findViewById(R.id.ordersHolder).setVisibility(View.GONE);
			}
		} else
			findViewById(R.id.ordersHolder).setVisibility(View.GONE);
		
		if (isNewsAvailable()) {
			newsListView = (ListView)findViewById(R.id.contractNewsList);
			newsLogic = new NewsListViewLogic(this) {
				@Override
				protected NewsListAdapter createAdapter(Activity activity, NewsTableModel newsListModel) {
					return new ContractNewsAdapter((ContractDetailsActivity)activity, newsListModel);
				};
			};
			scrollView.stopScroll(XScroll.PROGRAMM_SCROLLING);
			if (debugMode)
				findViewById(R.id.newsHolder).setVisibility(View.GONE);
		} else {
			findViewById(R.id.newsHolder).setVisibility(View.GONE);
		}
		
		Parcelable[] parcelables = getIntent().getExtras().getParcelableArray("branelia.quotes.contracts");
		// The previous/next arrows work only when the intent carries two or more contracts. A
		// missing array counts as none.
		headerAdapter = new HeaderAdapter(this, parcelables != null && parcelables.length > 1);
		updateCaption(contractInfo);
		
		setUpPanels();
		
		// A listener already held by a reused subscription is kept, so its mask and registration
		// carry over. Otherwise a new one is built from the base mask plus extra bits and stored
		// on the subscription.
		if (recordListener == null) {
			recordListener = subscription.getRecordListener();
			if (recordListener == null) {
				long mask = recordFieldMask;
				if (S.isNull(contractInfo.description())) 
					mask |= 0x1c000L;
				if (isNewsAvailable())
					mask |= 0x10000000000000L;
				recordListener = new RecordListener(this, mask);
				subscription.setRecordListener(recordListener);
			}
		}
		
		account = Control.instance().account();
		
		// Runs once, after the first layout pass, when view sizes are known. It sizes the chart,
		// subscribes it, then removes itself.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateChartSize();
				// Both lines together leave subscribe equal to chartAdapter != null, whether or
				// not state was restored.
				boolean subscribe = restored && chartAdapter != null;
				if (!subscribe && chartAdapter != null)
					subscribe = true;
				if (subscribe)
					getContractSubscription().getChartSubscription().subscribeToChart();
				restored = false;
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		detailsLogic = new ContractDetailsLogic(this);
		
		// Restored under the same key saveLogicState writes; a fresh storage otherwise.
		dataAvailability = savedInstanceState != null ? (MarketDataAvailabilityStorage)savedInstanceState.getParcelable("branelia.form.quotes.mktDataAvailability") : new MarketDataAvailabilityStorage();
	}

	private void updateCaption(ContractInfo contractInfo) {
		String oldCaption = headerAdapter.captionText();
		String caption = BaseUIUtil.getDescription(contractInfo);
		// Keeps the old caption when the new description is empty or unchanged, so repeated record
		// updates don't reset the header text.
		if (S.isNull(caption) || S.equals(oldCaption, caption))
			return;
		headerAdapter.setCaption(caption);
	}
	
	private void setUpPanels() {
		ViewGroup panelsHolder = (ViewGroup)findViewById(R.id.panelsHolder);
		
		String message = "Tradable contact:" + isTradable() + ", secType=" + secType.key();
		S.log(message, true);

		accountChoicer = (AccountChoicerView)findViewById(R.id.accountChoicer);
		accountChoicer.applyDefVisibility();
		if (shouldShowChart())
			chartAdapter = createChartAdapter(panelsHolder, false);

		// The constructor wires the listeners itself, so the instance is not kept.
		new ButtonsPanelAdapter(this);
	}

	/**
	 * Wires buy, sell, AlraFen and chart buttons to one shared listener that dispatches on view
	 * id. It hides the panel when trading is unsupported.
	 */
	private class ButtonsPanelAdapter {
		private final ContractDetailsActivity activity;

		private final View.OnClickListener listener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Each matched id returns after its action, except in debug mode, where later ids
        		// are checked too.
        		boolean ddMode = debugMode;
        		int id = v.getId();
        		if (id == R.id.buyButton) {
        			activity.openOrderEdit('B', false);
        			if (!ddMode) return;
        		}
        		if (id == R.id.sellButton) {
        			activity.openOrderEdit('S', false);
        			if (!ddMode) return;
        		}
        		if (id == R.id.alraFenButton) {
        			activity.openAlraFen();
        			if (!ddMode) return;
        		}
        		if (id == R.id.openChartButton || id == R.id.showChartButton) { 
        			activity.showFullScreenChart();
        		}

			}
        };
        
        private ButtonsPanelAdapter(ContractDetailsActivity activity) {
        	boolean ddMode = debugMode;
        	this.activity = activity;
			View panel = activity.findViewById(R.id.buttonPanel);
			
			View openChart = panel.findViewById(R.id.openChartButton);
			
			// Buy, sell and AlraFen are wired only when trading is supported. Combos hide
			// AlraFen and the open-chart button. Otherwise the whole panel is hidden.
			if (activity.isTradingSupported()) {
				panel.findViewById(R.id.buyButton).setOnClickListener(listener);
				panel.findViewById(R.id.sellButton).setOnClickListener(listener);
				View alraFenButton = activity.findViewById(R.id.alraFenButton);
				if (activity.isCombo()) {
					alraFenButton.setVisibility(View.GONE);
					if (debugMode)
						alraFenButton.setOnClickListener(listener);
				}
				else
					alraFenButton.setOnClickListener(listener);
				// The open-chart button is hidden in portrait and for combos, where the chart is
				// inline or not offered.
				if (activity.inPortraitNow() || activity.isCombo()) {
					openChart.setVisibility(View.GONE);
					if (ddMode) 
						openChart.setOnClickListener(listener);
				} else 
					openChart.setOnClickListener(listener);
				if (!ddMode)
					return;
			}
			panel.setVisibility(View.GONE);
			
			// For a non-combo contract without an inline chart, a separate show-chart button is
			// made visible instead.
			if (!activity.shouldShowChart() && !activity.isCombo()) { // add landscape mode button to show 'Show chart' button
				View button = activity.findViewById(R.id.showChartButton);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(listener);
			}
        }
	};
			
	/**
	 * Stops if a full-authorization flow was started instead. For a normal order, size stays 0 and
	 * side is kept. To close a position, size is the signed position and side is the opposite: -3
	 * gives 'B', 5 gives 'S', and 0 gives 'S'. If the app package context can't be made, the error
	 * is logged and nothing opens.
	 */
	void openOrderEdit(char side, boolean closePosition) {
		if (startFullAuthIfNeeded()) 
			return;
	    int size = 0;
	    if (closePosition) {
	    	size = computePositionSize();
	    	side = size < 0 ? 'B' : 'S';
	    }
		Intent intent;
		try {
			intent = new Intent(createPackageContext(UIUtil.APP_PACKAGE_NAME, 0), OrderEditActivity.class);
			intent.putExtra("branelia.contractdetails.data", selectedContract);
			intent.putExtra("branelia.act.contractdetails.orderSize", size);
			intent.putExtra("branelia.act.contractdetails.orderSide", side);
			intent.putExtra("branelia.act.contractdetails.orderClose", closePosition);
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			S.err(e);
		}
	}
	
	private int computePositionSize() {
		// An absent position gives 0. The parsed long is narrowed to int by the cast.
		long positionSize = S.isNotNull(record.position()) ? NumberUtils.parseLong(record.position()) : 0L;
		return (int)(!S.isNull(positionSize) ? positionSize : 0);
	}

	/**
	 * Like order entry, it stops early when a full-authorization flow starts. It passes
	 * conid/exchange, sec type and symbol rather than the whole parcelable.
	 */
	void openAlraFen() {
		if (startFullAuthIfNeeded())
			return;
		Intent intent = new Intent(this, AlraFenActivity.class);
		intent.putExtra("branelia.activity.conidExchange", selectedContract.conidExch());
		intent.putExtra("branelia.activity.secType", selectedContract.contractInfo().secType());
		intent.putExtra("branelia.activity.symbol", selectedContract.quoteItem().getSymbolString(false));
		startActivity(intent);
	}
	
	/**
	 * Tapping an order row opens the edit screen for that existing order. This happens only if its
	 * status is null or allows cancellation, and only if no authorization flow starts. The
	 * contract parcelable is built from the order record's own fields, and the order id tells the
	 * edit screen which order to change.
	 */
	private final AdapterView.OnItemClickListener orderClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			OrderDataRecord orderRec = ((LiveOrderRow)ordersAdapter.getItem(position)).record();
			String conidExchange = orderRec.conidExch();
			String status = orderRec.orderStatus();
			if (status == null || OrderStatus.cancelationAllowed(status))	
				if (!startFullAuthIfNeeded()) {
					// here is opening order edit by pressing order row
					ContractSelectedParcelable selectedContract = new ContractSelectedParcelable(conidExchange, 
						orderRec.symbol(), orderRec.companyName(), orderRec.secType(), null, 
						orderRec.symbol(), orderRec.contractDescription1(), orderRec.contractDescription2(), orderRec.contractDescription3(), orderRec.contractDescription4(), orderRec.listingExchange());
					
					Intent intent = new Intent(ContractDetailsActivity.this, OrderEditActivity.class);
					intent.putExtra("branelia.contractdetails.data", selectedContract);
					intent.putExtra("branelia.act.contractdetails.orderSide", orderRec.side());
					intent.putExtra("branelia.act.order.orderId", orderRec.orderId());
					startActivity(intent);
				}
		}
	};
	
    @Override
    protected Dialog onCreateDialog(int id) {
       	// A chart settings dialog is made only while an inline chart exists; otherwise this id
       	// falls through to the news logic and then the base class.
       	if (id == SharedDialogId.CHART_SETTINGS) {
       		if (chartAdapter != null)
       			return new ChartSettingsDialog(this, chartAdapter, record, subscription);
    	} else if (id == SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY) {
    		return MarketDataAvailabilityStorage.createMarkedDataPromptDialog(this, this);
    	} 
    	// News logic gets the first try at any other id; the base class handles what it returns
    	// null for.
    	Dialog dialog = newsLogic == null ? null : newsLogic.onCreateDialog(id); 
    	return dialog != null ? dialog : super.onCreateDialog(id);
    }
    
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
    	boolean ddMode = debugMode;
    	if (dialog instanceof ChartSettingsDialog) {
    		((ChartSettingsDialog)dialog).updateSelection();
    		if (!ddMode) {
    			super.onPrepareDialog(dialogId, dialog);
    			return;
    		}
    	}
    	// The message is refreshed from dataAvailability each time this dialog is shown.
    	if (dialogId == 6) {
			((AlertDialog)dialog).setMessage(dataAvailability.getMessage());
			if (!ddMode) {
				super.onPrepareDialog(dialogId, dialog);
				return;
			}
    	}
    	if (newsLogic != null)
    		newsLogic.onPrepareDialog(dialogId, dialog);        	
    	super.onPrepareDialog(dialogId, dialog);
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.single_contract, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ddMode = debugMode;
        // Handle item selection
        int id = item.getItemId();
        // Each menu item returns right after its action, unless in debug mode. Close position
        // passes 'B', but openOrderEdit replaces the side with the opposite of the position sign.
        if (id == R.id.itemBOrder) {
            openOrderEdit('B', false);
            if (!ddMode) return super.onOptionsItemSelected(item);
        }
        if (id == R.id.itemSOrder) {
            openOrderEdit('S', false);
            if (!ddMode) return super.onOptionsItemSelected(item);
        }
        if (id == R.id.itemClosePosition) {
            openOrderEdit('B', true);
            if (!ddMode) return super.onOptionsItemSelected(item);
        }
        if (id == R.id.itemAlraFen) {
        	openAlraFen();
            if (!ddMode) return super.onOptionsItemSelected(item);
        }
        if (id == R.id.menuOpenChart) {
        	showFullScreenChart();
            if (!ddMode) return super.onOptionsItemSelected(item);
        }
        if (id == R.id.itemChartSettings) {
          	showDialog(SharedDialogId.CHART_SETTINGS);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if (menu != null) {
    		// Same test as isTradable plus isTradeBlocked. Close position also needs a non-zero
    		// position, and chart settings needs an inline chart.
    		boolean tradable = !isFreeUser2() && secType.isTradeable() && !isTradeBlocked() && SecType.isSupported(secType);
    		boolean combo = isCombo();
    		menu.findItem(R.id.itemAlraFen).setVisible(tradable && !combo);
    		menu.findItem(R.id.itemBOrder).setVisible(tradable);
    		menu.findItem(R.id.itemSOrder).setVisible(tradable);
    		menu.findItem(R.id.itemClosePosition).setVisible(tradable && computePositionSize() != 0);
    		menu.findItem(R.id.itemChartSettings).setVisible(chartAdapter != null && !combo);
    		menu.findItem(R.id.menuOpenChart).setVisible(!combo);
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
    	// Account changes aren't delivered while paused; onResumeGuarded re-registers and replays
    	// the current account to catch up.
    	control().removeAccountListener(accountListener);
    	if (accountChoicer != null)
    		accountChoicer.onPause();
    	super.onPause();
    }

    @Override
    protected void onResumeGuarded() {
    	control().addAccountListener(accountListener);
    	// Replays the current account at once, so an account switch made while paused clears the
    	// position panel.
    	accountListener.accountSelected(control().account());
    	if (accountChoicer != null)
    		accountChoicer.onResume();
    	super.onResumeGuarded();
    }

    @Override
    protected void saveLogicState(Bundle outState) {
    	// Key matches the one initActivity reads on restore.
    	outState.putParcelable("branelia.form.quotes.mktDataAvailability", dataAvailability);
    }

    @Override
    protected void onDestroyGuarded() {
    	// Nulling the field makes later chart checks, such as updateChartSize and the menu, skip
    	// chart work.
    	if (chartAdapter != null) {
    		chartAdapter.destroy();
    		chartAdapter = null;
    	}
    	super.onDestroyGuarded();
    }
	
	/**
	 * Title bar for the screen. It wires the previous/next arrows to openAdjacentContract and sets
	 * up a back button from the root activity description.
	 */
	private class HeaderAdapter extends WindowHeaderAdapter {
		final ContractDetailsActivity activity;

		private HeaderAdapter(final ContractDetailsActivity a, boolean twoArrows) {
			super(a);
			activity = a;
			
			Button leftArrow = (Button)a.findViewById(R.id.leftArrow);
			Button rightArrow = (Button)a.findViewById(R.id.rightArrow);
			Button backButton = (Button)a.findViewById(R.id.backButton);

			if (!twoArrows) {
				rightArrow.setVisibility(View.GONE);
				leftArrow.setVisibility(View.GONE);
			}
			if (twoArrows || debugMode) { 
				leftArrow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.openAdjacentContract(-1);
					}
				});
				rightArrow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.openAdjacentContract(1);
					}
				});
			}
			
			// No root description hides the back button. Otherwise it shows only if canShowBack; a
			// tap collapses to the root class when one is known, and finishes this screen when
			// not.
			final RootActivityDescription description = RootActivityDescription.rootActivity();
			if (description == null)
				backButton.setVisibility(View.GONE);
			else
				if (description.canShowBack()) {
					backButton.setVisibility(View.VISIBLE);
					backButton.setBackgroundDrawable(L.getDrawable(R.drawable.backbuttonstyle));
					backButton.setText(description.buttonCaption());
					backButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (description.rootActivityClass() != null) {
								activity.collapseTo(description.rootActivityClass());
								if (!debugMode) return;
							}
							activity.finish();
						}
					});
				}
		}

		@Override
		protected int layoutResId() {
			return -1;
		}

		/**
		 * Returns null when the caption view has no text yet, which updateCaption treats as
		 * different from any new caption.
		 */
		private String captionText() {
			return caption().getText() != null ? caption().getText().toString() : null;
		}
		
		@Override
		protected Drawable createBg() {
			return new ColorDrawable(ContractDetailsActivity.this.getResources().getColor(R.color.titlebg_dd));
		}
	}
	
	/**
	 * Column whose view holder draws order rows: status color, description colored by order side,
	 * fill text and child-order indent.
	 */
	public static class OrderColumn extends Column {
			
		public OrderColumn() {
			super(100, 3, -1, new String[] {""});
		}

		@Override
		public ViewHolder createViewHolder(View row) {
			return new ViewHolderAdvImpl(row);
		}
		
		class ViewHolderAdvImpl extends ViewHolder {
			private final TextView descriptionView;
			private final StatusView statusView;
			private final TextView fillView;
			private final ChildOrderShiftViewHolder childShift;
			
			public ViewHolderAdvImpl(View row) {
				super(row);
				descriptionView = UIUtil.findTextView(row, R.id.liveOrderDescription);
				statusView = (StatusView)row.findViewById(R.id.item_order_status);
				fillView = UIUtil.findTextView(row, R.id.orderFillInfo);
				childShift = new ChildOrderShiftViewHolder(row);
			}
			
			protected void applyStatusColor(BaseOrderRow rec) {
				statusView.setColor(rec.getBgColor(), true);
			}
			
			/**
			 * Rows that aren't BaseOrderRow are left unchanged.
			 */
			@Override
			public void update(BaseTableRow rec) {
				if (rec instanceof BaseOrderRow) {
					BaseOrderRow r = (BaseOrderRow)rec;
					applyStatusColor(r);
					descriptionView.setText(S.notNull(r.getDescription()));
					descriptionView.setTextColor(TwsColor.getInstance().getColorBySide(r.record().side()));
					fillView.setText(r.getFillString());
					childShift.update(r);
				}
			}
		}
	};	
	
	/**
	 * Runs on the UI thread. The position panel is cleared only when the account really changes,
	 * so replaying the same account on resume keeps the shown position.
	 */
	private final IAccountListener accountListener = new IAccountListener() {
		@Override
		public void accountSelected(final Account selectedAccount) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!S.equals(selectedAccount, account)) {
						positionAdapter.clear();
						account = selectedAccount;
					}
				}
			});
		}
	};	
	
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			boolean debugMode = ContractDetailsActivity.debugMode; 
			// The show mode is computed once and shared by the advanced panel and the position
			// panel, so both show data the same way.
			int mktDataShowMode = UIUtil.getMktDataShowMode(record, record.getExchangeOrListingExchange(), false);
			advPanel.updateFromRecord(record, mktDataShowMode);
			// Free users always see a position of 0.
			int positionSize = isFreeUser2() ? 0 : computePositionSize();
			boolean positionPanelVisible = positionAdapter.update(record, positionSize, mktDataShowMode);
			// Without a chart, data is reported at once; with one, onBitmapReady reports it when a
			// bitmap or a non-loading message arrives.
			if (chartAdapter != null) {
				chartAdapter.tryStartLoading(record);
				if (debugMode) 
					BaseActivity.notifyOnData();
			} else
				BaseActivity.notifyOnData();
			// The caption is rebuilt from live record fields each update. The underlying comes
			// from contract details once loaded, else the first description line.
			String underlying = record.contractDetails() != null ? record.contractDetails().underlying() : record.contractDescription1();
			ContractInfo contractInfo = new ContractInfo(underlying, record.contractDescription1(), record.contractDescription2(), 
					record.conidExchObj().exchange(), record.secType(), record.contractDescription3(), record.contractDescription4(), 
					record.availComboTypes(), 
					record.conidExchObj());
			updateCaption(contractInfo);
			
			// The position panel showing changes the layout, so the chart is resized on a post,
			// after layout has happened.
			if (positionPanelVisible) {
				contentView.post(new Runnable() {
					@Override
					public void run() {
						updateChartSize();
					}
				});
			}
			
			detailsLogic.onRecordChanged(record);
			if (BaseActivity.sDisplayFlag)
				ContractDetailsActivity.debugMode = !debugMode;
		} 
    };    

    @Override
    public XScroll xScroll() { return scrollView; }
	public ListView newsList() { return newsListView; }
	@Override
	public ConidEx conidEx() { return record.conidExchObj(); }
	@Override
	public void showDataAvailabilityDialog() { 	showDialog(SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY);	}
	@Override
	public MarketDataAvailabilityStorage dataAvailabilityStorage() { return dataAvailability; }
	@Override
	public boolean isPaidUser() { return Client.instance().isPaidUser(); } 
	
	/**
	 * Stores the choice, clears the storage, then refreshes from the record so items switch
	 * between showing data and showing empty.
	 */
	@Override
	public void onDataAvailabilitySelected(boolean instantReaction) {
		dataAvailability.storeItems(instantReaction);
		dataAvailability.clear(); // clear just after user interaction
		updateFromRecord(); // for refreshing of items which displays data or empty
	}

	@Override
	public String getMdDialogMessage() {
		return dataAvailability.getMessage().toString();
	}
	
	@Override
	public void clearStorage() {
	}
	
	void updateOrdersTableHeight() {
		// Both height helpers resize a list to fit its rows, so the outer scroll view scrolls
		// instead of the lists.
		BaseUIUtil.updateTableHeight(ordersAdapter, findListView());
	}
	
	void updateNewsTableHeight() {
		BaseUIUtil.updateTableHeight(getNewsTableModelAdapter(), newsListView);	
	}

	BaseTableModelAdapter getNewsTableModelAdapter() {
		return newsLogic != null ? newsLogic.adapter() : null;
	}
	
	private  boolean isCombo() {
		return secType.isCombo();
	}
	
	@Override
	protected BaseTableModelAdapter getTableAdapter() {
		return ordersAdapter;
	}
	
	@Override
	public IChartPaintCallback getChartPaintCallback() {
		return chartAdapter; 
	}
	
	/**
	 * The chart view goes at the top of panelsHolder unless addToEnd is set; the only caller
	 * passes false. Tapping the chart opens the full-screen chart.
	 */
	private ChartAdapter createChartAdapter(ViewGroup panelsHolder, boolean addToEnd) {
		ChartAdapter chartAdapter = new ChartAdapter(this, addToEnd, getContractSubscription().getChartSubscription()) {
			@Override
			public void onBitmapReady(Bitmap bmp, TimeSeriesKey key, String msg, ChartPainter p) {
				super.onBitmapReady(bmp, key, msg, p);
				// && binds tighter than ||: any bitmap counts, and so does a message that doesn't
				// contain "loading".
				if (bmp != null || msg != null && !msg.contains("loading")) {
					BaseActivity.notifyOnData();
				}
			}
		};
		View chartView = chartAdapter.chart();
		if (addToEnd) {
			panelsHolder.addView(chartView);
			if (debugMode)
				panelsHolder.addView(chartView, 0);
		} else
			panelsHolder.addView(chartView, 0);
		chartAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFullScreenChart();
			}
		});
		return chartAdapter;
	}

	/**
	 * Built against the app package context, like order entry; a missing package is logged and
	 * nothing opens.
	 */
	public void showFullScreenChart() {
		Intent intent;
		try {
			intent = new Intent(createPackageContext(UIUtil.APP_PACKAGE_NAME, 0), FullScreenChartActivity.class);
			intent.putExtra("branelia.contractdetails.data", selectedContract);
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			S.err(e);
		}
	}
	
	@Override
	protected int getListViewId() {
		return R.id.ordersList;
	}
		
	/**
	 * Height is 19/28 of width with integer division: w = 560 gives 380, w = 100 gives 1900 / 28 =
	 * 67.
	 */
	private int chartHeightForWidth(int w) { return w * 19 / 28; }
	
	private boolean isTallDisplay() {
		return UIUtil.getDisplayDimension(this).heightPixels > PORTRAIT_HEIGHT_THRESHOLD;
	}
	
	private static final int PORTRAIT_HEIGHT_THRESHOLD = 500;

	/**
	 * Sets the chart to the content width and a height fitted to the free space below the measured
	 * panel. For example, page bottom 1000, top 0, header 60, scroll top 60, layout top 0 and
	 * panel bottom 600 give delta = 280. With w = 560 the ratio height is 380; since 60 + 280 =
	 * 340 is not above 380, the height is 340.
	 */
	private void updateChartSize() {
		boolean ddMode = debugMode;
		if (chartAdapter == null)
			return;
		int pageHeight = contentView.getBottom();
		int left = contentView.getLeft();
		int right = contentView.getRight();
		int top = contentView.getTop();
		int w = right - left;
		int n;
		View title = findViewById(R.id.header);
		// Before the header exists there is nothing to measure, so the chart keeps its size.
		if (title == null)
			return;
		int heightSubtract = title.getHeight();
		// extra space kept below the chart when it has to shrink
		int bottomMargin = 1;
		View measuredPanel;
		measuredPanel = findViewById(R.id.buttonPanel);
		if (measuredPanel.getVisibility() == View.VISIBLE) {
			int screenLayout = getResources().getConfiguration().screenLayout;
			// On long screens the shrink margin grows to half a panel button height.
			if ((screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES) {
				bottomMargin = L.getDimensionPixels(R.dimen.panelButton_height) / 2;
				if (ddMode) 
					measuredPanel = findViewById(R.id.quotes_details_wrapper);
			}
		} else
			measuredPanel = findViewById(R.id.quotes_details_wrapper);
		if (measuredPanel.getVisibility() == View.VISIBLE) {
			int optPanelBottom = measuredPanel.getBottom();
			// Expects the panel's parent and grandparent to be LinearLayouts and the next parent a
			// ScrollView; changing that layout nesting breaks these casts.
			LinearLayout lLayout = (LinearLayout)measuredPanel.getParent();
			lLayout = (LinearLayout)lLayout.getParent(); 
			ScrollView sView  = (ScrollView)lLayout.getParent();
			int scrollTop = sView.getTop();
			int lLayoutTop = lLayout.getTop();
			int delta = pageHeight - top - heightSubtract - scrollTop - lLayoutTop - optPanelBottom;
			if (delta > 0) {
				n = chartHeightForWidth(w);
				if (n > heightSubtract) { // chart is bigger than header
					// When header plus free space exceeds the ratio height, the ratio height is
					// kept, except in debug mode.
					if (heightSubtract + delta > n) {
						if (ddMode)
							n += delta;
					} else
						n = heightSubtract + delta;
				} else
					n = heightSubtract;
			} else
				n = heightSubtract;
			// Negative space shrinks the height below the header height, minus the margin, with a
			// floor. For example, header 60, delta -50 and margin 1 give 9, which is raised to 10.
			if (delta < 0) {
				n += delta;
				n -= bottomMargin;
				if (n < MIN_CHART_HEIGHT)
					n = MIN_CHART_HEIGHT;
			}
			if (ddMode) 
				n = chartHeightForWidth(w); 
		} else
			n = chartHeightForWidth(w);
		// requestLayout makes the new chart size take effect.
		chartAdapter.updateSize(w, n);
		contentView.requestLayout();
	}

	/**
	 * Gives the same result as isTradable.
	 */
	boolean isTradingSupported() {
		return isTradable() && SecType.isSupported(secType);
	}
	
	private boolean isTradable() {
		return (!isFreeUser2() && secType.isTradeable())
				&& SecType.isSupported(secType);
	}

	boolean isNewsAvailable() {
		return control().allowedFeatures().allowNews();
	}
	
	/**
	 * Floor applied when the chart must shrink for lack of space.
	 */
	private static final int MIN_CHART_HEIGHT = 10;

	@Override
	public INewsListSubscription subscription() {
		return getContractSubscription().newsListSubscription();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ListView getNewsList() {
		return newsListView;
	}

	@Override
	public View newsContentView() {
		return findViewById(R.id.newsHolder);
	}

	@Override
	public void onViewClicked(View view, int pos) {
	}

	/**
	 * Retargets the given intent to the news details screen. It forwards this screen's intent
	 * counter only when one was set; -1 is the default for a missing extra.
	 */
	@Override
	public void showNewsDetails(Intent intent) {
		intent.setClass(this, NewsDetailsActivity.class);
		intent.putExtra("branelia.news.close.on.same.contract.click", true);
		int intentCounter = getIntent().getIntExtra("branelia.intent.counter", -1);
		if (intentCounter != -1) {
			intent.putExtra("branelia.intent.counter.delegate", intentCounter);
		}
		startActivity(intent);
	}

}
