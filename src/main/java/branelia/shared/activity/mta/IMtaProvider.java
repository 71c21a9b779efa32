/*
 * Host of the assistant screen, exposing its activity, views and subscription plus entry points
 * for adding a contract, submitting, refreshing from an alert and back handling.
 */
package branelia.shared.activity.mta;

import alerts.AlertInfo;

import android.app.Activity;
import android.view.View;

public interface IMtaProvider {
	Activity getActivity();
	void alertSubmited();
	<T extends View> T findViewById(int id);
	IMtaSubscription subscription();
	void addContract();
	void updateFromAlertInfo(AlertInfo alertInfo);
	void onBackPressed(boolean allowToFinishActivity, Runnable onDone);
}
