/*
 * Receives contract-halt notices from Control, where Client registers it, and passes each symbol
 * to a HaltNotification on the top-most activity's UI thread; without such an activity the notice
 * is dropped.
 */
package branelia.app;

import android.app.Activity;

import contract.IContractDataNotify;

import branelia.activity.base.BaseActivityLogic;

/** 
 * Notify top most activity which contract is halted
 */
class ContractHaltNotifier implements IContractDataNotify {

	final Client client;

	ContractHaltNotifier(Client client) {
		super();
		this.client = client;
	}

	@Override
	public void onContractHalted(String symbol) {
		final Activity act = BaseActivityLogic.topMostActivity();
		if ( act != null ) {
			act.runOnUiThread( 
					new HaltNotification(this, symbol, act) );
		}
	}
	
	@Override
	public boolean isClientReadyToNotify() {
		return BaseActivityLogic.topMostActivity() != null;
	}
}
