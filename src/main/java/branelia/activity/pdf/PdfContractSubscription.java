/*
 * Keeps the date-loading state of the contract screen. It listens for underlying-expiry replies
 * from APdfManager, shows an hourglass while a query runs, shows error messages, and reports
 * results to the activity through onDatesLoaded or onDatesCancelled. Cancelling the hourglass or
 * calling inactivate sets the inactive flag so later replies are dropped. It also holds the symbol
 * and expiry saved across activity recreation.
 */
package branelia.activity.pdf;

import android.app.Activity;

import messages.MessageProxy;

import pdf.PdfExpiry;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.StatefullSubscription;

import utils.S;

public class PdfContractSubscription extends StatefullSubscription {
	private static final String[] subscribedKeys = { PdfDataListener.UNDERLYING_EXPIRY };
	
	/**
	 * Handed to the hourglass so that cancelling it runs onCancelled.
	 */
	private final Runnable cancelTask = new Runnable() { public void run() { onCancelled(); } };	
	private final HourglassState hourglassState = new HourglassState(true, cancelTask);
	private final UserMessageState userMessageState = new UserMessageState();
	/**
	 * Set on cancel or when the chart screen opens; reset by the next queryDates.
	 */
	private boolean inactive;
	
	private final PdfDataListener dataListener = new PdfDataListener(subscribedKeys) {
		public void onUpdate(String updatedKey) {
			if (inactive) // received reply after cancel
				return;
			
			hourglassState.clearCurrentState();
			notifyUI();
			
			PdfContractActivity aPdf = (PdfContractActivity)activity(); 
			if (aPdf != null) {
				aPdf.onDatesLoaded();
			}
		}
		public void onError(String updatedKey, String errorMessage, Integer errCode, boolean fatal,
				MessageProxy proxy) {
			
			if (inactive) // received reply after cancel
				S.log("onError() comes when inactive. errorMessage="+errorMessage,true);
			else 
				userMessageState.showUserMessage(errorMessage);
		}
	};
	
	private String symbol;
	private PdfExpiry selectedItem;
	
	public PdfContractSubscription(Activity activity) {
		super(activity);

		SubscriptionMgr.setSubscription(this);	}
	
	public PdfExpiry savedSelectedItem() { return selectedItem; }
	public String symbolEdited() { return symbol; }
	
	@Override protected void subscribe() {
		APdfManager.instance().callback(dataListener);
	}
	
	@Override protected void unsubscribe() { // Nothing todo; APdfManager unsibscribe in PdfContractActivity.onBeforeDestroy() 
	}

	@Override public void resubscribe() { 
		
		super.resubscribe();
		
		// After resubscribing, a pending hourglass is cleared so no wait indicator lingers from
		// before.
		clearStateSync(hourglassState);
	}
	
	/**
	 * Clears the saved expiry so the new symbol's list is not matched against an old selection,
	 * and resets inactive so the coming reply is accepted.
	 */
	public void queryDates(String symbol) {
		this.selectedItem = null;
		hourglassState.startAction();
		inactive = false;

		APdfManager.instance().queryDates(symbol, dataListener);
	}

	public void onCancelled() {
		inactive = true;
		
		hourglassState.clearCurrentState();
		notifyUI();
		
		PdfContractActivity aPdf = (PdfContractActivity)activity();
		if (aPdf != null)
			aPdf.onDatesCancelled();
	}
	
	public void saveSelectedItem(String symbol, PdfExpiry selectedItem) {
		this.symbol = symbol;
		this.selectedItem = selectedItem;  
	}

	public void inactivate() {
		inactive = true;
	}
	
}
