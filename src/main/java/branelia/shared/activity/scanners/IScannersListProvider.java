/*
 * Host callbacks for the scanners list: activity, dialogs, and locating or creating a subscription
 * for a ScannersListTableModel.
 */
package branelia.shared.activity.scanners;

import android.app.Activity;

public interface IScannersListProvider {
	IScannersListSubscription createScannersListSubscription( ScannersListTableModel scannersTableModel );
	void showDialog(int dlgId);
	Activity getActivity();
	IScannersListSubscription locateSubscription();
}
