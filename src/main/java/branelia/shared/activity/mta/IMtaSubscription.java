/*
 * Data side of the assistant screen: holds the saved and last submitted alert, takes the picked
 * contract, shows messages and dialogs, saves or deletes the alert, and keeps per-section state.
 */
package branelia.shared.activity.mta;

import alerts.AlertInfo;

import android.app.Dialog;

import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

public interface IMtaSubscription {
	AlertInfo getOrCreateSavedInfo();
	void selectedContract(ContractSelectedParcelable contract);
	void showMessage(String message);
	void showFutRolDlg();
	Dialog futureRolloverDialog();
	AlertInfo lastInfo();
	void saveAlert(boolean closeWhenDone, Runnable onDone);
	void confirmDeleteAlert();
	Boolean getSectionState(int sectionId);
	void setSectionState(int sectionId, Boolean value);
}
