/*
 * Runs on the UI thread: appends the halted symbol to the client's shared list (a repeated halt
 * adds a duplicate), lets a BaseActivity refresh its halted alert, then shows the halted-contract
 * dialog.
 */
package branelia.app;

import android.app.Activity;

import branelia.activity.base.BaseActivity;
import branelia.shared.consts.SharedDialogId;

/** 
 * the task is performed in UI thread
 */
class HaltNotification implements Runnable {

	final ContractHaltNotifier onwer;
	final String symbol;
	final Activity act;

	HaltNotification(ContractHaltNotifier onwer, String symbol, Activity act) {
		super();
		this.onwer = onwer;
		this.symbol = symbol;
		this.act = act;
	}

	@Override
	public void run() {
		Client.haltedSymbolsOf( onwer.client).add( symbol);
		if (act instanceof BaseActivity) {
			((BaseActivity)act).updateHaltedAlertIfNeeded();
		}
		act.showDialog(SharedDialogId.HALTED_CONTRACT);
	}
}
