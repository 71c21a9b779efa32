/*
 * Runs a transparent activity for editing an alert's text message. It sets the layout and header,
 * then passes dialog creation, key presses and the okay button to an AlertEditMessageActLogic. The
 * logic calls back through getActivity and showTheDialog.
 */
package branelia.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.alerts.AlertEditMessageActLogic;
import branelia.shared.activity.alerts.IAlertEditMessageProvider;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class AlertEditMessageActivity extends BaseActivity implements IAlertEditMessageProvider {
    private AlertEditMessageActLogic logic;
    @Override protected boolean isTransparent() { return true; }

    @Override protected void initActivity(Bundle savedInstanceState) {
        WindowHeaderAdapter.changeHeaderToCustom(this);
        
        this.setContentView(R.layout.alert_text_message_editor_all);
        new WindowHeaderAdapter(this); // header adapter
        
        this.logic = new AlertEditMessageActLogic(this);
        this.logic.init();
    }

    @Override protected Dialog onCreateDialog(int id) {
        Dialog rv = this.logic.onCreateDialog(id);
        if (rv != null) return rv;
        return super.onCreateDialog(id);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = logic.onKeyDown(keyCode, event);
        if (!rv) rv = super.onKeyDown(keyCode, event);
        return rv;
    }

    /**
     * Has the public void (View) shape that Android requires for a click handler named in a
     * layout's onClick attribute. If the layout binds it that way, renaming it or changing its
     * signature breaks the binding.
     */
    public void onOkayClick(View source) { logic.onOkayClick(source); }
    @Override public Activity getActivity() { return this; }
    /**
     * Activity.showDialog calls onCreateDialog above the first time an id is shown, so the request
     * comes back around to the logic.
     */
    @Override public void showTheDialog(int id) { showDialog(id); }
}
