/*
 * Runs the alert entry screen. initActivity sets up the window, layout and header, then creates an
 * AlertEditActLogic and initializes it from the saved state. Almost every lifecycle, menu, dialog
 * and key callback is handed to that logic. The logic calls back through the IAlertEditProvider
 * methods, including the superOn... methods, which run the base Activity behaviour that the
 * overrides here would otherwise hide. The AlertEditBaseSubscription is found or created lazily,
 * kept in m_subscription, and shared by the activity and its logic.
 */
package branelia.activity.alerts;

import alerts.AlertInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.AlertEditActLogic;
import branelia.shared.activity.alerts.IAlertEditBaseSubscription;
import branelia.shared.activity.alerts.IAlertEditProvider;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class AlertEditActivity extends BaseActivity implements IAlertEditProvider {
    private AlertEditBaseSubscription m_subscription;
    /**
     * Set in initActivity. The delegating overrides below dereference it, so they depend on
     * initActivity having already run.
     */
    private AlertEditActLogic logic;
    
    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.ALERT_EDIT;}

    @Override protected void initActivity(Bundle savedInstanceState) {
        final boolean dbgHolder = BaseAlertsSubscription.debugFlag;
        // Keeps the soft keyboard hidden when the window gets focus, even if an input field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The header is switched before setContentView and the WindowHeaderAdapter is built after
        // it. The other editing activities in this package follow the same order.
        WindowHeaderAdapter.changeHeaderToCustom(this);
        
        this.setContentView(R.layout.alert_entry);
        
        new WindowHeaderAdapter(this);
        
        // The logic receives this activity as its provider. init gets the same Bundle that
        // saveLogicState filled, so the logic can restore its own state.
        logic = new AlertEditActLogic(this);
        logic.init(savedInstanceState);
        if (dbgHolder) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
    }
    
    @Override protected void onResumeGuarded() { super.onResumeGuarded(); logic.onResumeGuarded(); }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); logic.onActivityResult(requestCode, resultCode, data); }
    @Override public void checkButtons() { logic.checkButtons(); }
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { logic.onCreateContextMenu(menu, v, menuInfo); }
    @Override public boolean onPrepareOptionsMenu(Menu menu) { return logic.onPrepareOptionsMenu(menu); }
    @Override public boolean onOptionsItemSelected(MenuItem item) { return logic.onOptionsItemSelected(item); }
    @Override public boolean onContextItemSelected(MenuItem item) { return logic.onContextItemSelected(item); }
    /**
     * Pairs with logic.init(savedInstanceState): whatever the logic writes here is what it reads
     * back on recreation.
     */
    @Override protected void saveLogicState(Bundle outState) { logic.onSaveInstanceStateGuarded(outState); }

    /**
     * Looks first in the cached field, then at an already registered subscription, and creates one
     * only when both are null. Only a newly created subscription copies the logic's alert id, so a
     * found subscription keeps the id it already holds. Creation calls logic.alertId(), so it
     * needs initActivity to have run.
     */
    @Override protected BaseSubscription getSubscription() {
        if (m_subscription == null) m_subscription = (AlertEditBaseSubscription)locateSubscription();
        if (m_subscription == null) {
            m_subscription = new AlertEditBaseSubscription(createSubscriptionKey());
            if (logic.alertId() != null) m_subscription.setAlertId(logic.alertId());
        }
        return m_subscription;
    }

    @Override protected Dialog onCreateDialog(int id) {
        // The logic gets the first chance at each dialog id; null means it does not own that id,
        // and the base class builds it instead.
        Dialog rv = logic.onCreateDialog(id);
        if (rv != null) return rv;
        return super.onCreateDialog(id);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base handling, such as the default back-key behaviour, runs only when the logic
        // returns false.
        boolean rv = logic.onKeyDown(keyCode, event);
        if (!rv) rv = super.onKeyDown(keyCode, event);
        return rv;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) { return logic.onCreateOptionsMenu(menu); }
    @Override public Activity getActivity() { return this; }
    /**
     * These three methods let the logic reach the Activity's own implementations, which this class
     * overrides to point at the logic.
     */
    @Override public void superOnCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { super.onCreateContextMenu(menu, v, menuInfo); }
    @Override public boolean superOnOptionsItemSelected(MenuItem item) { return super.onOptionsItemSelected(item); }
    @Override public boolean superOnContextItemSelected(MenuItem item) { return super.onContextItemSelected(item); }
    /**
     * Calls getSubscription only for its effect of filling m_subscription, then returns that
     * field.
     */
    @Override public IAlertEditBaseSubscription getTheSubscription() { getSubscription(); return m_subscription; }
    @Override public void showConditionSelect(String logicBind) { logic.showConditionSelect(logicBind); }
    @Override public void updateFromAlertInfo(AlertInfo alertInfo) { logic.updateFromAlertInfo(alertInfo); }
    @Override public void aletSubmited() { logic.aletSubmited(); }
}
