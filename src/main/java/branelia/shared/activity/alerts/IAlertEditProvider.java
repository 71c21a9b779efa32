/*
 * Declares what an alert edit screen offers shared logic: view lookup, dialogs, finishing, menu
 * and context-menu handling, refreshing from an AlertInfo, button checks, submission and condition
 * selection callbacks, and access to its subscription, activity and intent.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface IAlertEditProvider  {
    <T extends View> T findViewById(int id);
    void finish();
    void showDialog(int dialogId);
    void superOnCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
    boolean superOnContextItemSelected(MenuItem item);
    boolean superOnOptionsItemSelected(MenuItem item);
    void updateFromAlertInfo(AlertInfo info);
    void checkButtons();
    void aletSubmited();
    void showConditionSelect(String logicBind);
    IAlertEditBaseSubscription getTheSubscription();
    Activity getActivity();
    Intent getIntent();
}
