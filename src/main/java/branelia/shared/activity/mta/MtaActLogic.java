/*
 * Screen-independent controller for the assistant screen, driven by the host activity's lifecycle,
 * key and result callbacks. It owns an MtaAdapter that moves alert fields between the views and
 * the AlertInfo held by the subscription: on resume the views are filled from the saved alert, and
 * on save-instance or back they are scraped back into it. Back handling may first demand delivery
 * confirmation, then compares the scraped alert with the last submitted one and saves only when
 * they differ, closing through the subclass's processingDoneCanClose. Contract picking runs in a
 * separate activity started for a result.
 */
package branelia.shared.activity.mta;

import alerts.AlertInfo;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import contract.SecType;

import branelia.shared.R;
import branelia.shared.activity.alerts.AlertsUtility;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.FeatureIntro;

import utils.S;

public abstract class MtaActLogic {
	/**
	 * Request code passed to startActivityForResult in addContract and matched in
	 * onActivityResult.
	 */
	public final static int REQUEST_CONTRACT_SELECT = 1;
	
	private final MtaAdapter m_adapter;
	private final IMtaSubscription m_subscription;
	private final IMtaProvider m_form;

	/**
	 * Id of the alert on screen, or null; deleteAlert asks for deletion only when it is set.
	 */
	private Long m_alertId;
	private boolean m_allowToFinish; // used then saving alert
	/**
	 * onBackPressed replaces a null value with a callback that calls processingDoneCanClose before
	 * saving.
	 */
	private Runnable m_onDone; // used then saving alert
	
	protected MtaAdapter adapter() {
		return m_adapter;
	}
	
	/**
	 * The first-run alert appears only once because mtaShown is set to true before it is shown;
	 * the MTA feature intro is also marked shown here.
	 */
	public MtaActLogic(IMtaProvider form, IMtaSubscription subscription) {
		m_form = form;
		m_subscription = subscription;
		m_adapter = new MtaAdapter(m_form);
		
		if (!Config.INSTANCE.mtaShown() ) {
			Config.INSTANCE.mtaShown(true);
			
			new AlertDialog.Builder(form.getActivity())
			.setTitle(R.string.TRADING_ASSISTANT)
			.setMessage(R.string.MTA_TAKE_A_MOMENT)
			.setPositiveButton(R.string.OK, null)
			.create()
			.show();
		}

		if (!FeatureIntro.MTA.isShown()) {
			FeatureIntro.MTA.markShown();
		}
	}

	/**
	 * The saved alert is applied first, then adapter state kept in the subscription is restored
	 * over it.
	 */
	public void onResumeGuarded() {
		updateFromAlertInfo(m_subscription.getOrCreateSavedInfo() );
		m_adapter.restore(m_subscription);
	}
	
	/**
	 * Adapter state goes to the subscription before the views are scraped into the saved alert; if
	 * no alert is loaded yet, only a warning is logged.
	 */
	public void onSaveInstanceStateGuarded(Bundle outState) {
		m_adapter.save(m_subscription);
		
		// save whatever user may have currently entered
		AlertInfo alert = m_subscription.getOrCreateSavedInfo();
		if (alert != null) {
			m_adapter.scrapeDataFromView(alert, true);
		}
		else {
			S.warning("onSaveInstanceStateGuarded MTA alert not yet loaded");
		}
	}
	
	public void updateFromAlertInfo(AlertInfo mtaAlertInfo) {
		// A null alert clears the id, so deleteAlert does nothing until an alert with an id is
		// loaded.
		m_alertId = mtaAlertInfo != null ? mtaAlertInfo.id() : null;
		m_adapter.updateFromAlertInfo(mtaAlertInfo);
	}
	
	/**
	 * Opens the contract query activity as a transparent picker that returns to this screen and is
	 * filtered to the BAG security type; the pick comes back through onActivityResult.
	 */
	public void addContract() {
	    Intent intentQC = new Intent( me(), SharedFactory.getClassProvider().getQueryContractActivity() );
	    intentQC.putExtra( "branelia.form.selectcontract.returnToParent", true);
	    intentQC.putExtra( "branelia.activity.transparent", true);
	    intentQC.putExtra( "branelia.form.selectcontract.secTypeFilter", new String[] { SecType.BAG.key() });
		me().startActivityForResult( intentQC, REQUEST_CONTRACT_SELECT);
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with data counts; a missing bundle or parcelable is ignored
		// without a message.
		if ( (requestCode == REQUEST_CONTRACT_SELECT) && (resultCode == Activity.RESULT_OK) && (data != null) ) {
			Bundle bundle = data.getExtras();
			ContractSelectedParcelable conSelected = null;
			if (bundle != null) { 
				conSelected = bundle.getParcelable("branelia.contractdetails.data");
			}
			// Order: the subscription records the contract, the adapter is told, then a futures
			// contract brings up the rollover dialog.
			if (conSelected != null) {
				m_subscription.selectedContract(conSelected);
				m_adapter.contractAdded();
				checkFutRol(conSelected);
			}
		}
	}


	private void checkFutRol(ContractSelectedParcelable csp) {
		QuotePersistentItem quoteItem = csp.quoteItem();
		// The dialog is shown only when the picked quote's security type maps to FUT.
		SecType secType = SecType.get( quoteItem.secType());
		if (SecType.FUT.equals( secType) ) {
			m_subscription.showFutRolDlg();
		}
	}
	
	
	public Dialog onCreateDialog(int id) {
		// Delivery dialog in plain or confirm mode, or the subscription's rollover dialog; any
		// other id yields null.
		return id == SharedDialogId.MTA_DELIVERY ? m_adapter.createMtaDeliveryDialog(false) : 
			id == SharedDialogId.MTA_DELIVERY_CONFIRM ? m_adapter.createMtaDeliveryDialog(true) : 
			id == SharedDialogId.MTA_FUTURE_ROLLOVER_MESSAGE ? m_subscription.futureRolloverDialog() : 
			null;
	}
	
	
	/**
	 * Only the back key is consumed; it passes no callback, so a resulting save closes the screen
	 * through processingDoneCanClose.
	 */
	public boolean onKeyDown(int keyCode) {
	    boolean handled;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	m_allowToFinish = true;
				m_onDone = null;
				onBackPressed(m_allowToFinish, m_onDone);
	        	handled = true;
	        	break;
	        default:
	            handled = false;
	            break;
	    }
	    return handled;
	}
	
	/**
	 * Returns true when the screen may go on now and false while a dialog, message or save is
	 * pending. With delivery unconfirmed and any section on, the confirm dialog comes first; with
	 * no saved alert the screen closes at once if allowed.
	 */
	public boolean onBackPressed(boolean allowToFinishActivity, Runnable onDone) {
		m_allowToFinish = allowToFinishActivity;
		m_onDone  = onDone;
		if (!Config.INSTANCE.mtaDeliveryConfirmed() && m_adapter.anySectionOn() ) {
			me().showDialog(SharedDialogId.MTA_DELIVERY_CONFIRM);
			return false; 
		}
		
		AlertInfo savedAlert = m_subscription.getOrCreateSavedInfo();
		if (savedAlert == null) {
			if (allowToFinishActivity) {
				processingDoneCanClose();
			}
			return true;
		}
		
		// The views are scraped into the saved alert so the comparison below sees what the user
		// typed.
		m_adapter.scrapeDataFromView(savedAlert, false);

    	// A changed alert is saved only with a valid delivery method, else the missing-email
    	// message is shown; both paths return false because the screen waits.
    	if ( !AlertsUtility.mtaAlertsEquals( m_subscription.lastInfo(), savedAlert) ) {
    		if ( !isValidDeliveryMethod(savedAlert) ) {
    			m_subscription.showMessage(L.getString( R.string.NO_DELIVERY_EMAIL) );
    		}
    		else {
    			// Without a caller callback, completion of the save closes the screen; a caller
    			// callback replaces that.
    			if (m_onDone == null) {
    				m_onDone = new Runnable() {
        				@Override
						public void run() {
        					processingDoneCanClose();
        				}
        			};
    			}
    			m_subscription.saveAlert(false, m_onDone);
    		}
    		
    		return false;
    	}

    	// Unchanged alert: nothing to save, so close right away when allowed.
    	if (allowToFinishActivity) {
    		processingDoneCanClose();
    	}
    	
		return true;
	}

	abstract protected void processingDoneCanClose();

	private Activity me() {
		return m_form.getActivity();
	}

	/**
	 * With no section on any delivery passes. Otherwise a set email must pass the email check, and
	 * with no email the alert must offer default delivery.
	 */
	private boolean isValidDeliveryMethod(AlertInfo savedAlert) {
		boolean ret = true;
		if (m_adapter.anySectionOn() ) {
			String email = savedAlert.email();
			if (S.isNotNull(email) ) {
				ret = AlertsUtility.isEmailValid(email);
			} else {
				ret = savedAlert.isDefaultDeliveryAvailable();
			}
		}
		return ret;
	}

	/**
	 * Unlike updateFromAlertInfo, this leaves m_alertId unchanged.
	 */
	public void alertSubmited() {
		m_adapter.updateFromAlertInfo(m_subscription.getOrCreateSavedInfo() );
	}

	public void onPause() {
		m_adapter.saveNotChecked();
	}

	public void deleteAlert() {
		// Confirmation is delegated to the subscription, which does the actual delete.
		if (m_alertId != null) {
			m_subscription.confirmDeleteAlert();
		}
	}
}
