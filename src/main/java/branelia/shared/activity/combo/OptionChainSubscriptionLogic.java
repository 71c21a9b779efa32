/*
 * Drives the option chain screen's requests to the combo service. An initial request returns a
 * combo key and an expiry list, which set up the page tracker and pick a starting expiry page.
 * Each page then asks for its strikes and for call and put leg details, and the first leg-details
 * reply sets off a single stock-leg request. Replies come back on processor callbacks and move to
 * the UI thread when an activity is attached; failures record the last error and tell the
 * provider. The record listener must be set before preBind, and strike and leg requests need the
 * combo key from the initial reply.
 */
package branelia.shared.activity.combo;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.content.Intent;

import combo.BuildComboByLegMessage;
import combo.ComboProcessor;
import combo.LegContractDescription;
import combo.LegContractsReply;
import combo.OptionChainLegData;
import combo.OptionChainSelectedLeg;
import combo.SelectedLegsModel;

import contract.Right;
import contract.SecType;

import control.Control;
import control.MktDataAvailability;
import control.Record;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.app.AWorker;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.md.RecordListener;
import branelia.shared.persistent.DataAvailabilityPersistentItem;

import utils.ArString;
import utils.S;
import utils.StringUtils;

/**
 * Subscription logic for the option chain ui.
 */
public abstract class OptionChainSubscriptionLogic {
	/**
	 * Market-data flags sent unchanged with every option leg, stock leg and complete-combo
	 * request.
	 */
	private final static long LEG_MKT_FLAGS = 123;
	
	private final String m_conidEx;
	private final String m_underlying;
	private final OptionChainPageTracker m_pageTracker;
	/**
	 * Holds the combo key stored by the initial reply; strike, leg-detail and complete-combo
	 * requests read it from here, so they are only meaningful after that reply.
	 */
	private final SelectedLegsModel m_legSelection = new SelectedLegsModel();
	
	/**
	 * Created lazily by getAddStockLegRow and later filled from the stock leg-details reply.
	 */
	private OptionChainRow m_addStockLegRow;
	/**
	 * Null until the initial reply arrives; preBind treats null as the cue to send the initial
	 * request.
	 */
	private ArString m_expiries;
	/**
	 * The regular expiry comes from the server; the selected expiry is a one-shot override that
	 * setInitialExpiry uses and then clears.
	 */
	private String m_regularExpiry, m_selectedExpiry;
	private boolean m_comboBuilderMode;
	private boolean m_comboBuilderExpanded = true;
	/**
	 * Started by finishComboPlacing and cleared by HIDE_HOURGLASS_TASK on both the success and
	 * failure paths.
	 */
	private final StatefullSubscription.HourglassState m_hourglassState;
	protected final List<QuotePersistentItem> m_lastContractList = new ArrayList<QuotePersistentItem>();
	protected final StatefullSubscription<?> m_statefullSubscription;
	protected final Record m_record;
	protected RecordListener m_recordListener;
	protected IOptionChainProvider m_provider;
	/**
	 * Set to false by stkFailed and never set back to true within this instance.
	 */
	private boolean m_stkLegAllowed = true;
	private String m_lastError;
	/**
	 * Guards requestStockLegDetails so the first leg-details reply triggers it and later replies
	 * do not.
	 */
	private boolean m_stockLegDetailsRequested;
	
	public OptionChainSubscriptionLogic(final StatefullSubscription<?> uiSubscription, final IOptionChainProvider provider,
			final String conidex, final String underlying, final Record record) {
		m_statefullSubscription = uiSubscription;
		m_provider = provider;
		// Qualified creation of the subscription's inner HourglassState, so the state is bound to
		// this subscription.
		m_hourglassState = m_statefullSubscription.new HourglassState(true, null);
		m_conidEx = conidex;
		m_underlying = underlying;
		m_record = record;
		m_pageTracker = new OptionChainPageTracker();
		
		// Registers the subscription at construction; subscribe registers it again on each
		// resubscription.
		SharedFactory.getSubscriptionMgr().setSubscription(m_statefullSubscription);
	}
	
	public OptionChainPageTracker pageTracker() {
		return m_pageTracker;
	}

	public ArString expiries() {
		return m_expiries;
	}

	public boolean isInComboBuilderMode() {
		return m_comboBuilderMode;
	}
	
	public SelectedLegsModel legsSelectionModel() {
		return m_legSelection;
	}
	
	public boolean comboBuilderExpanded() {
		return m_comboBuilderExpanded;
	}
	
	public void comboBuilderExpanded(final boolean expanded) {
		m_comboBuilderExpanded = expanded;
	}
	
	public List<QuotePersistentItem> lastContractList() {
		return m_lastContractList;
	}
		
	public RecordListener recordListener() {
		return m_recordListener;
	}
	
	public void recordListener(final RecordListener recordListener) {
		m_recordListener =  recordListener;
	}

	public void setProvider(IOptionChainProvider provider) {
		m_provider = provider;
	}
	
	public String mktDataAvailability() {
		return m_record.mktDataAvailability();
	}
	
	public boolean isStkLegAllowed() {
		return m_stkLegAllowed;
	}

	public String lastError() {
		return  m_lastError;
	}
	
	/**
	 * Starts record updates through the current listener and re-registers the subscription; the
	 * provider subscribes only while an activity is attached.
	 */
	public void subscribe() {
		m_record.subscribe(m_recordListener);
		SharedFactory.getSubscriptionMgr().setSubscription(m_statefullSubscription);
		Activity activity = m_statefullSubscription.activity();
		if (activity != null) {
			m_provider.subscribe();
		}
		S.log("OptionChain subscribed", true);
	}

	/**
	 * Stops record updates and page tracking; the provider is not unsubscribed here.
	 */
	public void unsubscribe() {
		m_record.unsubscribe(m_recordListener);
		m_pageTracker.unsubscribe();
		S.log("OptionChain unsubscribed", true);
	}
	
	public void resubscribe() {
		// Only queues the hourglass-clearing task on the worker; no data requests are sent again.
		AWorker.instance().addTask(HIDE_HOURGLASS_TASK);
	}

	/**
	 * Shared task that clears the hourglass and refreshes the UI, queued by resubscribe and by
	 * both outcomes of the complete-combo request.
	 */
	private final Runnable HIDE_HOURGLASS_TASK = new Runnable() {
		@Override
		public void run() {
			m_hourglassState.clearCurrentState();
			m_statefullSubscription.notifyUI();
		}
	};
	
	/**
	 * The first bind sends the initial request; later binds rebuild the pages and UI on the UI
	 * thread from the expiries already received.
	 */
	public void preBind(final Activity activity) {
		if (m_expiries == null) {
			// Request initial combo data
			ComboProcessor processor = new InitialProcessor();
			BuildComboByLegMessage request = BuildComboByLegMessage.createInitialRequest(m_conidEx, m_underlying, SecType.OPT.key(), 1L, null);
			Control.instance().requestCombo(request, processor);
		} else {
			Activity optActivity = m_statefullSubscription.activity();
			if (optActivity == null) {
				// Returning here skips the listener wiring below, so the record listener stays
				// detached when expiries are known but no activity is attached.
				return;
			} else {
				optActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Pages may already exist because initExpiries built them when the
							// reply arrived, so they are only built here if that did not happen.
							if (!m_pageTracker.initialized()) {
								m_pageTracker.initPages(m_expiries);
							}
							
							// Scrolling and subscribing the current adapter happen only when
							// initUi actually ran.
							if (initUi()) {
								m_provider.currentAdapterInitScrollAndSubscribe();
							}
						} catch (Exception e) {
							S.err("initUi error: " + e, e);
						}
					}
				});
			}
		}
		
		// Points the listener at the provider's target and pushes the current record state
		// straight away, so prices show without waiting for the next update.
		m_recordListener.lisenable(m_provider.lisenable());
		m_recordListener.onRecordChanged(m_record);
	}
	
	public void postUnbind(Activity activity) {
		m_recordListener.lisenable(null);
		m_pageTracker.unbind();
	}

	/**
	 * The reply fills this page's strikes on the UI thread; the page's expiry selects which
	 * strikes are returned.
	 */
	public void requestStrikes(OptionChainPage page) {
		BuildComboByLegMessage request = BuildComboByLegMessage.createStrikesRequest(m_legSelection.comboKey(), m_underlying, SecType.OPT.key(), page.expiry(), 1L, null);
		Control.instance().requestCombo(request, new StrikesProcessor(page));
	}

	/**
	 * Sends two requests, one for calls and one for puts; each reply fills its side of the same
	 * page.
	 */
	public void requestLegDetails(OptionChainPage page, utils.ArrayList strikes) {
		requestLegDetails(page, strikes, Right.CALL);
		requestLegDetails(page, strikes, Right.PUT);
	}

	private void requestLegDetails(OptionChainPage page, utils.ArrayList strikes, Right right) {
		BuildComboByLegMessage request = BuildComboByLegMessage.createLegDetailsRequest(m_legSelection.comboKey(), m_underlying, SecType.OPT.key(), LEG_MKT_FLAGS, null, page.expiry(), right, strikes);
		Control.instance().requestCombo(request, new LegDetailsProcessor(page));
	}
	
	private void requestStockLegDetails() {
		BuildComboByLegMessage request = BuildComboByLegMessage.createLegDetailsRequest(m_legSelection.comboKey(), m_underlying, SecType.STK.key(), LEG_MKT_FLAGS, null, null, null, null);
		Control.instance().requestCombo(request, new StockLegDetailsProcessor());
	}

	/**
	 * Called from the initial reply; pages are always built, but the UI is set up only while an
	 * activity exists, and otherwise preBind does it later.
	 */
	private void initExpiries() {
		m_pageTracker.initPages(m_expiries);
		if (m_statefullSubscription.activity() != null) {
			initUi();
		}
	}	
	
	/**
	 * Returns true only when both expiries and an activity are present, which tells preBind
	 * whether to start the adapter.
	 */
	private boolean initUi() {
		boolean result = false;
		Activity optActivity = m_statefullSubscription.activity();
		if (m_expiries != null && (optActivity != null)) {
			m_provider.onExpiriesLoaded(m_expiries);
			setInitialExpiry();
			result = true;
		}
		return result;
	}

	private void setInitialExpiry() {
		// Select the initially shown expiry page
		Activity optActivity = m_statefullSubscription.activity();
		if (optActivity != null) {
			// Example: after setSelectedExpiry("X"), page X opens once; the override is then
			// cleared, so the next initUi opens the regular expiry.
			String expiry = S.isNotNull(m_selectedExpiry) ? m_selectedExpiry : m_regularExpiry;
			m_selectedExpiry = null;
			
			m_provider.selectPage(expiry);
			m_pageTracker.currPage().notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the selection model's result. A stock leg change refreshes all pages, not just the
	 * current one. The dialog is reconsidered only when the selection flips between empty and
	 * non-empty, for example when the first leg is added or the last one removed.
	 */
	public boolean onLegClick(OptionChainLegData legData, Right legRight, String expiry) {
		boolean isSelectionEmpty = m_legSelection.isEmpty();
		boolean ret = m_legSelection.onLegClick(legData, legRight, expiry, m_comboBuilderMode);
		if (ret && legData.isStockLeg()) {
			m_pageTracker.notifyAllDataSetsChanged();
		}
		
		if (m_legSelection.isEmpty() != isSelectionEmpty) {
			showOptionsSelectDialogIfNeeded();
		}
		
		return ret;
	}

	/**
	 * With an activity attached, the options dialog shows when legs are selected outside builder
	 * mode and is dismissed otherwise.
	 */
	private void showOptionsSelectDialogIfNeeded() {
		Activity optActivity = m_statefullSubscription.activity();
		if (optActivity != null) {
			if (!m_legSelection.isEmpty() && !m_comboBuilderMode) {
				m_provider.showComboOptionsSelectDialog();
			} else {
				m_provider.dismissComboOptionsSelectDialog();
			}
		}
	}
	
	/**
	 * Returns whether the stored override changed; setInitialExpiry uses and clears it.
	 */
	public boolean setSelectedExpiry(final String expiry) {
		if (S.equals(m_selectedExpiry, expiry)) {
			return false;
		} else {
			m_selectedExpiry = expiry;
			return true;
		}
	}
	
	/**
	 * With no activity, the runnable runs at once on the calling thread, so processor replies
	 * still update the models.
	 */
	private void runOnUiThreadIfPossible(final Runnable runnable) {
		Activity optActivity = m_statefullSubscription.activity();
		if (optActivity == null) {
			runnable.run();
		} else {
			optActivity.runOnUiThread(runnable);
		}
	}
	
	/**
	 * Without an activity the mode is left unchanged. Otherwise the flag flips, and the tracker,
	 * the selection model and the provider are told in that order before the dialogs are swapped.
	 */
	public boolean changeMode() {
		Activity optActivity = m_statefullSubscription.activity();
		if (optActivity == null) {
			// Return the current value if the activity not is visible
			return m_comboBuilderMode;
		}
		
		m_comboBuilderMode = !m_comboBuilderMode;
		m_pageTracker.changeMode(m_comboBuilderMode);
		m_legSelection.changeMode(m_comboBuilderMode);
		m_provider.onModeChanged(m_comboBuilderMode);
		
		if (m_comboBuilderMode) {
			m_provider.dismissComboOptionsSelectDialog();
			m_provider.showComboLegsSelectDialog();
		} else {
			m_provider.dismissComboLegsSelectDialog();
			// Show combo options select dialog if there are selected legs and it's not in pre-build mode
			showOptionsSelectDialogIfNeeded();
		}
		
		return m_comboBuilderMode;
	}
	
	/**
	 * Lazily creates the row used to add the underlying stock as a leg.
	 * @return row model
	 */
	public OptionChainRow getAddStockLegRow() {
		// Prices are copied only when availability is known. Delayed data counts for a paid user
		// only if stored availability for the record's sec type and exchange allows it. Any
		// non-delayed availability counts for every user. Example: delayed data with a free user
		// leaves the row without prices.
		if (m_addStockLegRow == null) {
			m_addStockLegRow = new OptionChainRow(null);
			boolean initMktData = false;
			String mktDataAvailability = m_record.mktDataAvailability();
			if (mktDataAvailability != null) {
				if (MktDataAvailability.isDelayed(mktDataAvailability) && SharedFactory.getClient().isPaidUser()) {
					String exchange = m_record.getExchangeOrListingExchange();
					String secType = m_record.secType();
		
					if (S.isNotNull(exchange) && S.isNotNull(secType)) {
						DataAvailabilityPersistentItem av = SharedFactory.getPersistentStorage().findDataAvailability(secType, exchange);
						if (av != null && av.allowed()) {
							initMktData = true;
						}
					}
				} else {
					initMktData = true;
				}
			}
			initAddStockLegRow(true, initMktData); 	// Call
			initAddStockLegRow(false, initMktData); // Put
		}

		return m_addStockLegRow;
	}

	/**
	 * Fills one side of the shared stock row with the underlying's conidex and, if allowed, the
	 * bid, ask and last prices from the record.
	 */
	private void initAddStockLegRow(boolean isCallRight, boolean initMktData) {
		m_addStockLegRow.setLegConidex(m_conidEx, isCallRight);
		if (initMktData) {
			m_addStockLegRow.setBid(m_record.bidPrice(), isCallRight);
			m_addStockLegRow.setAsk(m_record.askPrice(), isCallRight);
			m_addStockLegRow.setLast(m_record.lastPrice(), isCallRight);
		}
	}

	public void setFooterHeight(int footerHeight) {
		m_pageTracker.setFooterHeight(footerHeight);
	}

	/**
	 * Builds the combo id from the current selection and shows the hourglass until
	 * CompleteComboProcessor answers.
	 */
	public void finishComboPlacing() {
		String conidEx = m_legSelection.createComboConidEx();	// current selection
		
		BuildComboByLegMessage reqMsg = BuildComboByLegMessage.createCompleteComboRequest(conidEx, LEG_MKT_FLAGS);
		m_hourglassState.startAction();
		Control.instance().requestCombo(reqMsg, new CompleteComboProcessor());
	}
	
	/**
	 * Handles the first reply: it stores the combo key and expiries, then builds the pages.
	 */
	private final class InitialProcessor extends ComboProcessor {

		@Override
		public void fail(String reason) {
			S.err("InitialProcessor.fail() string=" + reason);
			failed(reason);
		}
		
		@Override
		public void onInitialResponse(String comboKey, String expiries, String regularExpiry) {
			S.debug("InitialProcessor.onInitialResponse() comboKey=" + comboKey + ", expiries=" + expiries + ", regularExpiry=" + regularExpiry);
			m_legSelection.comboKey(comboKey);
			
			// The expiry list arrives as one ';'-separated string and is split into the array used
			// by the page tracker.
			m_expiries = StringUtils.stringSplit(expiries, ";");
			m_regularExpiry = regularExpiry;
			
			runOnUiThreadIfPossible(new Runnable() {
				@Override
				public void run() {
					try {
						initExpiries();
					} catch (Exception e) {
						S.err("initExpiries error: " + e, e);
					}
				}
			});
		}
	}
	
	/**
	 * Bound to a single page; the strikes reply initializes that page on the UI thread.
	 */
	private final class StrikesProcessor extends ComboProcessor {
		private OptionChainPage m_page;

		public StrikesProcessor(OptionChainPage page) {
			m_page = page;
		}

		@Override
		public void fail(String reason) {
			S.err("StrikesProcessor.fail() string=" + reason);
			failed(reason);
		}
		
		@Override
		public void onStrikesResponse(String comboKey, String elements, String rights, final String callStrikes, final String putStrikes, final String atmStrike, String desc1, String desc2) {
			S.debug("StrikesProcessor.onStrikesResponse() comboKey=" + comboKey + ", expiries=" + elements + ", rights=" + rights + ", callStrikes=" + callStrikes 
					+ ", putStrikes=" + putStrikes + ", atmStrike=" + atmStrike + ", desc1=" + desc1 + ", desc2=" + desc2);
			
			runOnUiThreadIfPossible(new Runnable() {
				@Override
				public void run() {
					m_page.init(callStrikes, putStrikes, atmStrike);
				}
			});
		}
	}

	/**
	 * Bound to a single page; each reply fills the call or put side, chosen by the reply's right.
	 */
	private final class LegDetailsProcessor extends ComboProcessor {
		private final OptionChainPage m_page;
		
		public LegDetailsProcessor(OptionChainPage page) {
			m_page = page;
		}

		@Override
		public void fail(String reason) {
			S.err("LegDetailsProcessor.fail() string=" + reason);
			failed(reason);
		}
		
		@Override
		public void onLegDetailsResponse(String comboKey, String elements, String callStrikes, final String right, final LegContractsReply simpleContracts) {
			S.debug("LegDetailsProcessor.onLegDetailsResponse() comboKey=" + comboKey + ", expiries=" + elements 
					+ ", callStrikes=" + callStrikes + ", right=" + right + ", simpleContracts=" + simpleContracts);
			
			runOnUiThreadIfPossible(new Runnable() {
				@Override
				public void run() {
					m_page.legDetails(Right.isCall(right), simpleContracts.contracts());
				}
			});
			
			// The flag is set before the request so that replies for other pages or rights do not
			// send it again.
			if (!m_stockLegDetailsRequested) {
				m_stockLegDetailsRequested = true;
				requestStockLegDetails();
			}
		}
	}
	
	/**
	 * A failure only disables the stock leg and records no error. A non-empty reply fills both
	 * sides of the stock row from its first contract, and an empty reply leaves the row unchanged.
	 */
	private final class StockLegDetailsProcessor extends ComboProcessor {

		public StockLegDetailsProcessor() {
			super();
		}

		@Override
		public void fail(String reason) {
			S.debug("StockLegDetailsProcessor.fail() string=" + reason);
			runOnUiThreadIfPossible(new Runnable() {
				@Override
				public void run() {
					stkFailed();
				}
			});
		}
		
		@Override
		public void onLegDetailsResponse(String comboKey, String elements, String callStrikes, final String right, final LegContractsReply simpleContracts) {
			S.debug("StockLegDetailsProcessor.onLegDetailsResponse() comboKey=" + comboKey + ", expiries=" + elements 
					+ ", callStrikes=" + callStrikes + ", right=" + right + ", simpleContracts=" + simpleContracts);

			if (!simpleContracts.isEmpty()) {
				LegContractDescription ld = (LegContractDescription) simpleContracts.contracts().get(0);
				
				OptionChainRow addStockRow = getAddStockLegRow();
				OptionChainPage.initRow(addStockRow, ld, true);
				OptionChainPage.initRow(addStockRow, ld, false);
			}
		}
	}
	
	/**
	 * Marks the stock leg as unavailable both here and in every page the tracker manages.
	 */
	private void stkFailed() {
		m_stkLegAllowed = false;
		m_pageTracker.disallowStkLeg();
	}
	
	/**
	 * Both outcomes hide the hourglass. A valid combo is passed to onComboCreated on the UI
	 * thread, and a failure goes through failed.
	 */
	private final class CompleteComboProcessor extends ComboProcessor {
		@Override
		public void fail(String reason) {
			S.err("CompleteComboProcessor() string=" + reason);
			AWorker.instance().addTask(HIDE_HOURGLASS_TASK);				
			failed(reason);
		}
		
		@Override
		public void onValidCombo(final String combokey, final String description2, final String description3, String description4,
				String comboPremium, String comboMultiplier) {
			StringBuilder logStr = new StringBuilder("CompleteComboProcessor.onValidCombo:")
				.append("desc3=").append(description3).append(",")
				.append("desc4=").append(description4).append(",")
				.append("comboMultiplier=").append(comboMultiplier);

			S.log(logStr.toString());
			AWorker.instance().addTask(HIDE_HOURGLASS_TASK);
			runOnUiThreadIfPossible(new Runnable() {
				@Override
				public void run() {
					onComboCreated(combokey, description2, description3);
				}
			});
		}
	}
	
	/**
	 * The error is stored even without an activity, so lastError can report it after the screen
	 * returns; the provider is told only while an activity is attached.
	 */
	private void failed(String error) {
		m_lastError = error;
		Activity activity = m_statefullSubscription.activity();
		if (activity != null) {
			m_provider.onFail();
		}
	}
	
	/**
	 * Wraps the new combo as a single BAG contract for the underlying, with the descriptions
	 * placed in the parcelable's trailing fields.
	 */
	private void onComboCreated(final String combokey, final String description2, final String description3) {
		ContractSelectedParcelable[] contracts = new ContractSelectedParcelable[] {
			new ContractSelectedParcelable(combokey, m_underlying, null, SecType.BAG.key(), null, null, null, null, description3, description2, null)
		};
		onContractsFinished(contracts);
	}
	
	/**
	 * Receives contracts from combo creation and from addToWatchlist; subclasses decide what to do
	 * with them.
	 */
	protected abstract void onContractsFinished(ContractSelectedParcelable[] contracts);

	/**
	 * Opens the contract details for the most recently selected leg, treated as STK for a stock
	 * leg and OPT otherwise; nothing opens without an activity.
	 */
	public void viewQuoteDetails() {
		List<OptionChainSelectedLeg> legs;
		if (legsSelectionModel().isEmpty()) {
			S.err("'viewQuoteDetails' failed since no selected legs.");
		} else {
			legs = legsSelectionModel().legs();
			OptionChainSelectedLeg leg = legs.get(legs.size() - 1);  
			SecType secType = leg.legData().isStockLeg() ? SecType.STK : SecType.OPT;
			ContractSelectedParcelable contract = new ContractSelectedParcelable(leg.legData().legConidex(), m_underlying, null, secType.key(), null, null, null, null, null, null, null);
			Activity activity = m_statefullSubscription.activity();
			if (activity != null) {
				Intent intent = new Intent(activity, SharedFactory.getClassProvider().getContractDetailsActivity());
				intent.putExtra("branelia.contractdetails.data", contract);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Passes every selected leg, in selection order, carrying only its conidex.
	 */
	public void addToWatchlist() {
		List<OptionChainSelectedLeg> legs;
		if (legsSelectionModel().isEmpty()) {
			S.err("'addToWatchlist' failed since no selected legs.");
		} else {
			legs = legsSelectionModel().legs();
			ContractSelectedParcelable[] contractsToSave = new ContractSelectedParcelable[legs.size()];
			
			for (int i = 0; i < legs.size(); i++) {
				OptionChainSelectedLeg leg = legs.get(i);  
				contractsToSave[i] = new ContractSelectedParcelable(leg.legData().legConidex(), null, null, null, null, null, null, null, null, null, null);
			}
			
			onContractsFinished(contractsToSave);
		}
	}

	/**
	 * Acts only when legs are selected outside builder mode. It reapplies the current mode to the
	 * tracker and the selection model, tells the provider if an activity is attached, and then
	 * refreshes the current page.
	 */
	public void clearSelection() {
		if (!m_legSelection.isEmpty() && !m_comboBuilderMode) {
			m_pageTracker.changeMode(m_comboBuilderMode);
			m_legSelection.changeMode(m_comboBuilderMode);
			
			Activity optActivity = m_statefullSubscription.activity();
			if (optActivity != null) {
				m_provider.onModeChanged(m_comboBuilderMode);
			}

			m_pageTracker.currPage().notifyDataSetChanged();
		}
	}
}
