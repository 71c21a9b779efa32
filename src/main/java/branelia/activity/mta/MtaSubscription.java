/*
 * Keeps the state of the MTA alert editor as an AlertEditorSubscription and passes almost every
 * operation to an MtaSubscriptionLogic. createLogic builds that logic for the activity, which must
 * be an IMtaProvider. The constructor registers this instance with SubscriptionMgr and then keeps
 * the logic in m_logic. resubscribe hands the logic the state that held before the base class
 * resubscribed.
 */
package branelia.activity.mta;

import alerts.AlertDetails;
import alerts.AlertInfo;

import android.app.Dialog;

import java.util.List;

import branelia.R;
import branelia.activity.alerts.AlertEditorSubscription;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.BaseAlertsSubscriptionLogic;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.mta.IMtaProvider;
import branelia.shared.activity.mta.IMtaSubscription;
import branelia.shared.activity.mta.MtaSubscriptionLogic;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;

public class MtaSubscription extends AlertEditorSubscription implements IMtaSubscription {
	/**
	 * The logic returned by getLogic, cast once so the delegating methods need no cast of their
	 * own.
	 */
	private final MtaSubscriptionLogic m_logic;
	
	/**
	 * MTA-specific title resource for the failed-alert case; failedAlertDlgId supplies the
	 * matching SharedDialogId.
	 */
	@Override protected int failedAlertTitleRes() {
		return R.string.MTA_ALERT_FAILED;
	}
	
	/**
	 * Builds the alert details from the logic's request rather than storing them in this class.
	 */
	@Override protected AlertDetails alertDetails() {
		return m_logic.alertDetRequest();
	}

	@Override protected int failedAlertDlgId() {
		return SharedDialogId.MTA_FAILED;
	}
	
	public MtaSubscription( BaseSubscription.SubscriptionKey key) {
		super( key);

		// Registration with SubscriptionMgr comes before the logic is read.
		SubscriptionMgr.setSubscription( this);
		// The cast needs getLogic to return an MtaSubscriptionLogic, which is the type createLogic
		// builds.
		m_logic = (MtaSubscriptionLogic)getLogic();
		
		int num = MtaActivity.creationCount;
		if( BaseActivity.sDisplayFlag) MtaActivity.creationCount = num + 1;
	}

	@Override
	protected BaseAlertsSubscriptionLogic createLogic( final StatefullSubscription s) {
		// The current activity() is cast to IMtaProvider, so only an activity implementing it,
		// such as MtaActivity, can host this subscription.
		return new MtaSubscriptionLogic( s, (IMtaProvider) activity() );
	}
	
	@Override
	protected void updateFromAlertInfo( AlertInfo alertInfo) {
		m_logic.updateFromAlertInfo( alertInfo);
	}

	@Override public AlertInfo getOrCreateSavedInfo() {
		return m_logic.getOrCreateSavedInfo();
	}

	@Override protected void onAlertSubmitted() {
		m_logic.onAlertSubmitted();
	}
	
	@Override protected void subscribe() {
		m_logic.subscribe();
	}
	
	@Override protected void unsubscribe() {
		m_logic.unsubscribe();
	}
	
	@Override public void resubscribe() { 
		// The state is read before super.resubscribe so the logic gets the state as it was before
		// the base class resubscribed.
		StatefullSubscription.AbstractState state = currentState();
		super.resubscribe();
		m_logic.resubscribe( state); 
	}
	
	@Override public Boolean getSectionState(int id) {
		return m_logic.getSectionState( id);
	}

	@Override public void setSectionState(int id, Boolean b) {
		m_logic.setSectionState( id, b);
	}
	
	@Override public void selectedContract( ContractSelectedParcelable parcelable) {
		m_logic.selectedContract( parcelable);
	}
	
	/**
	 * Static pass-through so callers can build market notify conditions from text, sign, price and
	 * last value without an instance; the list type is raw.
	 */
	public static List createMarketNotifyConditions( String text, String signStr, double price, double lastValue) {
		return MtaSubscriptionLogic.createMarketNotifyConditions( text, signStr, price, lastValue); 
	}
	
	@Override public void confirmDeleteAlert() {
		m_logic.confirmDeleteAlert(); 
	}
	
	/**
	 * deleteIfExists and onDone go to the logic unchanged; any call of onDone is up to the logic.
	 */
	@Override public void saveAlert( boolean deleteIfExists, final Runnable onDone) {
		m_logic.saveAlert(deleteIfExists, onDone);
	}
	
	@Override public void showFutRolDlg() {
    	m_logic.showFutRolDlg();
    }
	
	@Override public Dialog futureRolloverDialog() {
		return m_logic.futureRolloverDialog();
	}
}
