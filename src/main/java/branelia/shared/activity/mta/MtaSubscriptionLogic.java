/*
 * Drives the editor screen for a single MTA alert. It requests the alert from the server and
 * forwards each received alert to the hosting activity, but only when that activity implements
 * IMtaProvider. Contract selection, delete and save all work on one lazily made editable copy of
 * the last received alert, and save sends that copy back through the inherited create/activate
 * flow. m_changed stops subscribe() from asking for the alert again once local edits exist, and
 * m_skipAlertUpdates keeps server updates off the screen from the start of a save until the next
 * subscribe. A nested message state shows a one-button confirmation dialog through a worker task.
 */
package branelia.shared.activity.mta;

import alerts.AlertDetails;
import alerts.AlertInfo;
import alerts.AlertStatus;
import alerts.ConditionType;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.app.Dialog;

import build.BuildId;

import contract.SecType;

import control.Control;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mta.MtaAlertDetails;
import mta.MtaDefaults;

import branelia.shared.R;
import branelia.shared.activity.alerts.AlertEditorSubscriptionLogic;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.app.AWorker;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.ButtonMessage;
import branelia.shared.persistent.Config;

import utils.ArString;
import utils.ArrayList;
import utils.S;

public class MtaSubscriptionLogic extends AlertEditorSubscriptionLogic {
	/**
	 * Request object returned by alertDetRequest(); every subscribe() reuses this same instance.
	 */
	private final MtaAlertDetails m_mtaAlertDetailsRequest = new MtaAlertDetails();
	/**
	 * Set true when a save starts and false in subscribe(); while true, updateFromAlertInfo()
	 * still saves defaults but does not update the provider.
	 */
	private boolean m_skipAlertUpdates;
	private boolean m_changed;
	/**
	 * Editable copy of lastInfo(), created on first need and then kept even when newer server info
	 * arrives.
	 */
	private AlertInfo m_savedInfo;
	/**
	 * Checked state per section, keyed by view id; getSectionState() returns null for an id that
	 * was never set.
	 */
	private Map<Integer, Boolean> m_sectionStates = new HashMap<Integer, Boolean>();
	private FutureRollMsgState m_futureRollMsgState = new FutureRollMsgState();
	
	
	public MtaSubscriptionLogic(StatefullSubscription<?> baseStateFullSubscription, IMtaProvider provider) {
		super(baseStateFullSubscription);
		
		SharedFactory.getSubscriptionMgr().setSubscription(baseStateFullSubscription);
	}
	
	@Override
	public AlertDetails alertDetRequest() {
		return m_mtaAlertDetailsRequest;
	}

	@Override
	public int failedAlertDlgId() {
		return SharedDialogId.MTA_FAILED;
	}

	@Override
	public int failedAlertTitleRes() {
		return R.string.MTA_ALERT_FAILED;
	}

	private static Control control() {
		return Control.instance();
	}
	
	/**
	 * Null both when no activity is attached and when the activity does not implement
	 * IMtaProvider, so every caller checks for null before use.
	 */
	protected IMtaProvider provider() {
		Activity activity = activity();
		return activity != null && activity instanceof IMtaProvider ? (IMtaProvider)activity : null;
	}
	
	@Override
	public void updateFromAlertInfo(AlertInfo info) {
		// Defaults are saved for every update, even while UI updates are being skipped.
		control().saveMtaDefaultsIfNeeded(info);
		
		if (!m_skipAlertUpdates && provider() != null) { 
			provider().updateFromAlertInfo(info);
		}
	}
	
	/**
	 * Returns null until lastInfo() is non-null; after the first copy, later calls return that
	 * same copy, so user edits survive server refreshes.
	 */
	public AlertInfo getOrCreateSavedInfo() {
		AlertInfo alertInfo = lastInfo();
		if (m_savedInfo == null && alertInfo != null) {
			m_savedInfo = alertInfo.duplicateForMta();
		}
		return m_savedInfo;
	}

	@Override
	public void onAlertSubmitted() {
		if (provider() != null) {
			provider().alertSubmited();
		}
	}

	@Override
	public void subscribe() {
		AlertInfo alertInfo = lastInfo();
		// do not request the alert when there are local changes or the alert was canceled
		if (m_changed || alertInfo != null && AlertStatus.isCanceled(alertInfo.status())) {
			return;
		}
		
		// Marks the subscription as busy and lets server updates reach the UI again before the
		// request goes out.
		subscriptionState().startAction();
		
		m_skipAlertUpdates = false;
		m_mtaAlertDetailsRequest.requestMtaAlert(detailsListener(), true);
	}

	@Override
	public void unsubscribe() {
		super.unsubscribe();
		
		// Clearing the hourglass here means an unfinished save leaves no spinner behind after
		// unsubscribe.
		clearStateSync(subscriptionState());
		clearStateSync(hourglassState());
	}

	/**
	 * Saves again only when the interrupted state was the hourglass, which is the state a save was
	 * in progress under.
	 */
	public void resubscribe(StatefullSubscription.AbstractState currentState) {
		if (currentState != null && currentState == hourglassState()) {
			saveAlert();
		}
	}

	public Boolean getSectionState(int id) {
		return m_sectionStates.get(id);
	}

	public void setSectionState(int id, Boolean checked) {
		m_sectionStates.put(id, checked);
	}
	
	/**
	 * Builds a readable contract label and then adds a from/to pair of market-change conditions to
	 * the saved copy. Example: a warrant with underlying "U" and description2 "Call 5 (EUR)"
	 * splits at index 7, where the bracket sits, giving "U Call 5 " + type name + " (EUR)";
	 * without a bracket the result is "U Call 5 (EUR)"-style text followed by the type name.
	 */
	public void selectedContract(ContractSelectedParcelable csp) {
		QuotePersistentItem quoteItem = csp.quoteItem();
		
		StringBuilder contractDetails = new StringBuilder();
		String description1 = quoteItem.description1();
		String description2 = quoteItem.description2();
		String listingExchange = quoteItem.listingExchange();
		String secTypeName = SecType.get(quoteItem.secType()).displayName();
		String underlying = quoteItem.underlying();
		
		if (SecType.CFD.displayName().equalsIgnoreCase(secTypeName)) {
			contractDetails.append(underlying).append(" ").append(secTypeName);
		} else if (SecType.WAR.displayName().equalsIgnoreCase(secTypeName) && !S.isNull(description2)) {
			contractDetails.append(underlying).append(" ");
			int startBraket = description2.indexOf("(");
			if (startBraket < 0) {
				contractDetails.append(description2).append(" ").append(secTypeName);
			} else {
				contractDetails.append(description2.substring(0, startBraket));
				contractDetails.append(secTypeName).append(" ");
				contractDetails.append(description2.substring(startBraket));
			}
		} else if (!S.isNull(description1) && !S.isNull(description2)) {
			contractDetails.append(description1).append(" ").append(description2);
		} else if (!S.isNull(description1) && S.isNull(description2)) {
			contractDetails.append(description1).append(" ").append(secTypeName);
		} else {
			contractDetails.append(underlying);
			if (!S.isNull(listingExchange)) {
				contractDetails.append(" ").append(secTypeName).append(" (").append(listingExchange).append(")");
			} else {
				contractDetails.append(" ").append(secTypeName);
			}
		}
		
		MtaDefaults.MktDefaults mktDefaults = control().mtaDefaults().mktDefaults();
		// New conditions are appended, so any conditions already on the saved copy are kept.
		ArrayList conditions = getOrCreateSavedInfo().conditions();
		conditions.addAll(
				createMarketNotifyConditions(csp.conidExch(), contractDetails.toString(), mktDefaults.from(), mktDefaults.to()));

		// Checks the market section and sets m_changed, so a later subscribe() will not overwrite
		// the edited copy.
		setSectionState(R.id.mta_mkt, true);
		
		m_changed = true;
	}
	
	/**
	 * Returns two percent-change conditions for the same contract, one with "<=" and one with
	 * ">=", each bound with "o". Example: from -5 and to 5 give values "-5.0" and "5.0". The list
	 * comes from Arrays.asList and so has a fixed size.
	 */
	public static List<AlertInfo.ConditionInfo> createMarketNotifyConditions(String conidEx, String contractDetails, double from, double to) {
		AlertInfo.ConditionInfo fromCond = new AlertInfo.ConditionInfo();
		fromCond.conidEx(conidEx);
		fromCond.type(ConditionType.CONDITION_PERCENT_CHANGE.key());
		fromCond.value(String.valueOf(from));
		fromCond.operator("<=");
		fromCond.logicBind("o");
		fromCond.contractDescription(contractDetails);
		
		AlertInfo.ConditionInfo toCond = new AlertInfo.ConditionInfo();
		toCond.conidEx(conidEx);
		toCond.type(ConditionType.CONDITION_PERCENT_CHANGE.key());
		toCond.value(String.valueOf(to));
		toCond.operator(">=");
		toCond.logicBind("o");
		toCond.contractDescription(contractDetails);
		AlertInfo.ConditionInfo[] conds = new AlertInfo.ConditionInfo[] {fromCond, toCond};
		
		return Arrays.asList(conds);
	}

	public void confirmDeleteAlert() {
		AlertInfo savedInfo = getOrCreateSavedInfo();
		if (savedInfo != null) {
			confirmDeleteState().confirmDelete(savedInfo.id(), true);
		}
	}

	public void saveAlert() {
		saveAlert(true, null);
	}
	
	/**
	 * Sends nothing and only logs an error when the saved copy has no id. Otherwise it records
	 * that an initial MTA exists, stops UI updates, shows the hourglass and passes false as the
	 * first argument to createActivateAlert.
	 */
	public void saveAlert(boolean finishOnDone, Runnable onDoneCallback) {
		AlertInfo mtaAlert = getOrCreateSavedInfo();
		
		Long alertId = mtaAlert.id();
		if (alertId != null) {
			if (!Config.INSTANCE.initialMtaCreated()) {
				Config.INSTANCE.initialMtaCreated(true);
			}
			m_skipAlertUpdates = true;
			showHourglass();
			
			super.createActivateAlert(false, mtaAlert, finishOnDone, null, onDoneCallback);
		} else {
			S.err("Can't save MTA alert, since MTA alertID is missed.");
		}
	}

	@Override
	public void onCreateActivateSucceeded(boolean closeOnDone, Boolean setActive, Runnable onDone) {
		// Hides the hourglass and then makes a duplicateForMta() of the saved copy the new
		// lastInfo(), so the screen's baseline matches what was saved.
		clearStateSync(hourglassState());
		
		AlertInfo saved = getOrCreateSavedInfo();
		if (saved != null) {
			lastInfo(saved.duplicateForMta());
		}
		
		super.onCreateActivateSucceeded(closeOnDone, setActive, onDone);
	}

	public void showFutRolDlg() {
		m_futureRollMsgState.showMessage();
	}

	public Dialog futureRolloverDialog() {
		return m_futureRollMsgState.dialog();
	}

	/**
	 * Confirmation message state; m_needRecreate is raised once per showMessage() and lowered in
	 * recreate(), so the dialog is rebuilt once for each request.
	 */
	private class FutureRollMsgState extends StatefullSubscription.ButtonMessageState {
		private boolean m_needRecreate;
		@Override
		protected boolean needRecreate() {
			return m_needRecreate;
		};

		@Override
		public int getDialogId() {
			return SharedDialogId.MTA_FUTURE_ROLLOVER_MESSAGE;
		}
		
		public FutureRollMsgState() {
			// The qualified super call ties this inner state to the base subscription instance.
			MtaSubscriptionLogic.this.baseStateFullSubscription().super();
		}
		
		/**
		 * Runs on AWorker: it makes this the current state, asks for the dialog to be rebuilt and
		 * notifies the UI so the dialog appears.
		 */
		public void showMessage() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					setupCurrentState();

					m_needRecreate = true;
					MtaSubscriptionLogic.this.baseStateFullSubscription().notifyUI();
				}
			};
			AWorker.instance().addTask(r);
		}
		
		@Override
		protected void recreate() {
			m_needRecreate = false;
			super.recreate();
		}

		@Override
		protected Dialog createDialog() {
			// Stays null, and no dialog is built, when no activity is attached.
			ButtonMessage msg = null;
			Activity activity = MtaSubscriptionLogic.this.baseStateFullSubscription().activity();
			if (activity != null) {
				msg = new ButtonMessage(activity, getDialogId(), "FutureRollMsgState", true, false);
				msg.setMessage(R.string.MTA_FUT_ROLL_MSG);
				
				// Tablet builds set the dialog title directly; other builds set the caption on the
				// title view.
				if (BuildId.IS_TABLET) {
					msg.setTitle(L.getString(R.string.CONFIRM));
				} else {
					msg.title().setCaption(L.getString(R.string.CONFIRM));
				}
				// The only button is OK; pressing it clears the current state and notifies the UI,
				// which closes the message.
				msg.addButtons(new ArString(new String[] {L.getString(R.string.OK) + "|s"}), new Runnable() {
					@Override
					public void run() {
						clearCurrentState();
						MtaSubscriptionLogic.this.baseStateFullSubscription().notifyUI();
					}
				}, null);
			}
			return msg;
		}
	}
}
