/*
 * Runs a transparent editor for one alert condition. initActivity first makes sure the
 * ConditionEditorSubscription exists, then sets the layout and creates a ConditionEditActLogic.
 * That logic handles menus, dialogs, keys, activity results and price rules. The subscription is
 * found or created with this activity as its provider. setCaption and getTheSubscription serve the
 * logic.
 */
package branelia.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.ConditionEditActLogic;
import branelia.shared.activity.alerts.IConditionEditProvider;
import branelia.shared.activity.alerts.IConditionEditorSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class ConditionEditActivity extends BaseActivity implements IConditionEditProvider {
    private ConditionEditorSubscription subscription;
    private ConditionEditActLogic logic;
    @Override protected boolean isTransparent() { return true; }
    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.CONDITION_EDITOR; }

    @Override protected void initActivity(Bundle savedInstanceState) {
        final boolean dbgHolder = BaseAlertsSubscription.debugFlag;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Fills the subscription field before ConditionEditActLogic is built and initialized,
        // because getTheSubscription only returns that field and never creates it.
        getSubscription();
        
        WindowHeaderAdapter.changeHeaderToCustom(this);
        
        this.setContentView(R.layout.alert_condition_edit);
        
        this.logic = new ConditionEditActLogic(this);
        this.logic.init();

        if (BaseActivity.sDisplayFlag) BaseAlertsSubscription.debugFlag = !dbgHolder;
    }

    @Override public void onResumeGuarded() { super.onResumeGuarded(); this.logic.onResumeGuarded(); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); this.logic.onActivityResult(requestCode, resultCode, data); }
    @Override public boolean onPrepareOptionsMenu(Menu menu) { return logic.onPrepareOptionsMenu(menu); }
    @Override public boolean onOptionsItemSelected(MenuItem item) { return logic.onOptionsItemSelected(item); }
    @Override public void processPriceRules() { logic.processPriceRules(); }

    @Override protected BaseSubscription getSubscription() {
        if (subscription == null) subscription = (ConditionEditorSubscription)locateSubscription();
        if (subscription == null) {
            // The new subscription registers itself with SubscriptionMgr in its constructor and
            // receives this activity as its provider there.
            subscription = new ConditionEditorSubscription(createSubscriptionKey(), this);
            if (BaseAlertsSubscription.debugFlag) subscription.setProvider(this);
        } else {
            // the provider is recreated on config changes, so the stored reference is refreshed
            subscription.setProvider(this);
        }
        return subscription;
    }

    @Override protected Dialog onCreateDialog(int id) {
        Dialog rv = logic.onCreateDialog(id);
        if (rv != null) return rv;
        return super.onCreateDialog(id);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = logic.onKeyDown(keyCode, event);
        if (!rv) rv = super.onKeyDown(keyCode, event);
        return rv;
    }

    @Override public Activity getActivity() { return this; }
    /**
     * Builds a fresh WindowHeaderAdapter on each call instead of keeping one.
     */
    @Override public void setCaption(String caption) { new WindowHeaderAdapter(this).setCaption(caption); }
    /**
     * Returns null unless getSubscription has already run; initActivity makes sure it has.
     */
    @Override public IConditionEditorSubscription getTheSubscription() { return subscription; }
    /**
     * Inflates condition_editor_menu and returns true so the menu is shown, without calling
     * super.onCreateOptionsMenu.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) { getActivity().getMenuInflater().inflate(R.menu.condition_editor_menu, menu); return true; }
}
