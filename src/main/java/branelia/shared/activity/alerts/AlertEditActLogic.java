/*
 * Holds the behaviour of the alert editing screen for a provider that supplies the activity,
 * views, intent and super-class callbacks. init must run first. It reads the existing alert names
 * and the alert id from the intent or the saved state, wires the activate and delete buttons, and
 * restores an AlertEntryDataHolder from the provider's subscription. Lifecycle, menu, dialog, key
 * and activity-result callbacks are forwarded here. Changes go out through the subscription, whose
 * lastInfo drives the button, menu and done-state updates. A null alert id means a new alert is
 * being created.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;
import alerts.AlertStatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class AlertEditActLogic {
    /**
     * Bundle key that keeps an existing alert's id across instance-state saves.
     */
    public final static String ALERT_ID = "ALERT_ID";
    
    /**
     * Request codes matched in onActivityResult.
     */
    public static final int ADD_CONDITION_REQUEST = 1;
    public static final int EDIT_MESSAGE_REQUEST = 2;
    public static final int EDIT_CONDITION_REQUEST = 3;

    /**
     * Context menu item id; the item's order carries the condition index plus one.
     */
    public static final int CONTEXT_MENU_DELETE = 1;
    private final IAlertEditProvider m_provider;
    private AlertEntryDataHolder m_dataHolder;
    private IAlertEditBaseSubscription m_subscription;

    public Long alertId() { return m_alertId; }
    
    public AlertEditActLogic(IAlertEditProvider provider) {
        m_provider = provider;
    }
    
    public void init(Bundle savedInstanceState) {
        Intent i = getIntent();
        m_alertNames = i.getStringArrayListExtra("branelia.activity.alerts.AlertNames");
        if (m_alertNames == null) {
            m_alertNames = new ArrayList<String>();
        }

        // An intent id of 0 falls back to the saved state, and a final 0 becomes null, so 0 is
        // never treated as a real alert id.
        m_alertId = i.getLongExtra("branelia.act.order.orderId", 0);
        if (savedInstanceState != null && m_alertId == 0L) {
            m_alertId = savedInstanceState.getLong(ALERT_ID);
        }
    
        if (m_alertId == 0L) {
            m_alertId = null;
        }

        // Both buttons must be found before checkButtons runs at the end of init, since it sets
        // their visibility.
        m_activate = (Button)findViewById(R.id.button_activate_deactivate);
        m_delete = (Button)findViewById(R.id.button_delete);
        m_activate.setOnClickListener(m_onClickListener);
        m_delete.setOnClickListener(m_onClickListener);
        m_dataHolder = createAlertEntryDataHolder();
        if (m_alertId != null) {
            m_dataHolder.setAlertEditMode();
        }
        m_subscription = m_provider.getTheSubscription(); 
        // The holder takes back the data the subscription kept in onSaveInstanceStateGuarded. It
        // stays hidden until onResumeGuarded decides.
        m_dataHolder.restore(m_subscription);
        m_dataHolder.setVisible(false);
        // The button reads Deactivate until updateFromAlertInfo reports the real active state.
        checkButtons(true);
    }

    protected AlertEntryDataHolder createAlertEntryDataHolder() {
        return new AlertEntryDataHolder( m_provider );
    }

    private Intent getIntent() {
        return m_provider.getIntent();
    }
    
    public View findViewById(int id) {
        return m_provider.findViewById(id);
    }
    
    public void onResumeGuarded() {
        updateFromAlertInfo(m_subscription.lastInfo() );
        // An existing alert stays hidden until the subscription has delivered its info; a new
        // alert is shown at once.
        m_dataHolder.setVisible(m_alertId == null || m_subscription.lastInfo() != null);
    }
    

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == ADD_CONDITION_REQUEST) {
                    // For an added condition the logic bind is passed alongside it; for an edited
                    // condition it is stored on the condition itself.
                    ConditionInfoParcelableWrapper ci = data.getExtras().getParcelable("branelia.activity.alerts.Condition");
                    String logicBind = data.getStringExtra("branelia.activity.alerts.ConditionBind");
                    m_dataHolder.addCondition(ci, logicBind);
                    
                }
                else if (requestCode == EDIT_CONDITION_REQUEST) {
                    ConditionInfoParcelableWrapper ci = data.getExtras().getParcelable("branelia.activity.alerts.Condition");
                    // A missing index arrives as -1 and is passed on unchanged.
                    int index = data.getIntExtra("branelia.activity.alerts.ConditionIndex", -1);
                    String logicBind = data.getStringExtra("branelia.activity.alerts.ConditionBind");
                    if (ci != null) {
                        ci.conditionInfo().logicBind(logicBind);
                    }
                    m_dataHolder.changeCondition(index, ci);
                } 
                else if(requestCode == EDIT_MESSAGE_REQUEST){
                    String msg = data.getStringExtra("branelia.activity.alerts.text");
                    // trim is called directly on the extra, so the result intent must carry the
                    // email extra.
                    String mail = data.getStringExtra("branelia.activity.alerts.email").trim();
                    // An empty message is replaced by the literal $MESSAGE$. A non-empty email is
                    // also stored as the configured default address.
                    m_dataHolder.setMessage(S.equals(msg, "") ? "$MESSAGE$" : msg, mail, true);
                    if (S.isNotNull(mail) ) {
                        Config.INSTANCE.email(mail);
                    }
                }
            }
        }
    }
    private ArrayList<String> m_alertNames;
    private Long m_alertId;
    private Button m_activate;
    private Button m_delete;
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            if (v == m_activate) {
                activateDeactivateAlert();
            }
            else if (v == m_delete) {
                deleteAlert();
            }
        }
    };

    /**
     * Applies the visibility rule, then labels the activate button Deactivate when active is true
     * and Activate otherwise.
     */
    private void checkButtons(boolean active) {
        checkButtons();
        m_activate.setText(L.getString(active ? R.string.DEACTIVATE : R.string.ACTIVATE));
    }

    public void checkButtons() {
        // Both buttons are hidden for a new alert, which has nothing yet to activate or delete.
        int visibility = m_alertId == null ? View.GONE : View.VISIBLE;
        m_activate.setVisibility(visibility);
        m_delete.setVisibility(visibility);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Condition rows get a delete entry only while the alert is new. Every other view, and the
        // rows of existing alerts, get the provider's default menu.
        if (v.getId() == R.id.LinearLayoutConditionRow && m_alertId == null ) {
            ConditionInfoParcelableWrapper ci = (ConditionInfoParcelableWrapper) v.getTag();
            if (ci != null) {
                menu.setHeaderTitle(AlertInfo.getConditionDescription(ci.conditionInfo()));
                // The order is the condition index plus one, so index 0 gets order 1 and an order
                // of 0 never means a condition; onContextItemSelected subtracts the one again.
                menu.add(0, CONTEXT_MENU_DELETE, m_dataHolder.getConditionIndex(ci) + 1, R.string.DELETE);
            }
        }
        else {
            m_provider.superOnCreateContextMenu(menu, v, menuInfo);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        AlertInfo aInfo = m_subscription.lastInfo();
        // Create/Save shows only while the alert is not done and is new or edited. Delete shows
        // for any existing alert. Activate shows for existing alerts that are not done.
        boolean alertIsAlive = !alertIdDone(aInfo);
        boolean active = aInfo != null && aInfo.active();
        MenuItem item = menu.findItem(R.id.create_alert_menu);
        boolean isNewAlert = m_alertId == null;
        item.setTitle(isNewAlert ? R.string.CREATE_ALERT : R.string.SAVE_CHANGES);
        item.setVisible(alertIsAlive && (isNewAlert || m_dataHolder.isChangedByUser()));
        item = menu.findItem(R.id.delete_alert_menu);
        item.setVisible(!isNewAlert);
        item = menu.findItem(R.id.activate_alert_menu);
        item.setVisible(alertIsAlive && !isNewAlert);
        item.setTitle(L.getString(active ? R.string.DEACTIVATE : R.string.ACTIVATE));
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean ret = false;
        if (itemId == R.id.create_alert_menu) {
            boolean isNewAlert = m_alertId == null;
            // A new alert is saved as active and the screen exits afterwards. An existing alert
            // passes null for setActive and the screen stays open.
            saveAlert(isNewAlert, isNewAlert ? true : null);
            ret = true;
        }
        else if (itemId == R.id.activate_alert_menu) {
            activateDeactivateAlert();
            ret = true;
        }
        else if (itemId == R.id.delete_alert_menu) {
            deleteAlert();
            ret = true;
        }
        else {
            ret = m_provider.superOnOptionsItemSelected(item);
        }
        return ret;
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Only items with a positive order come from the condition menu; the provider's handler
        // runs in every case.
        if (item.getOrder() > 0) {
            switch (item.getItemId()) {
                case CONTEXT_MENU_DELETE:
                    m_dataHolder.removeCondition(item.getOrder() - 1);
                    m_dataHolder.checkStates();
                    break;
                
                default:
                    break;
            }
        }
        return m_provider.superOnContextItemSelected(item);
    }

    public void onSaveInstanceStateGuarded(Bundle outState) {
        // The holder is destroyed and then handed to the subscription to keep its data; init
        // restores it through the same subscription.
        m_dataHolder.destroy();
        m_subscription.saveData(m_dataHolder);
        if (m_alertId != null) {
            outState.putLong(ALERT_ID, m_alertId);
        }
    }

    public void saveAlert(boolean exitOnDone, Boolean setActive) {
        // The id is null for a new alert. A validation failure shows a message and nothing is
        // sent.
        AlertInfo toSend = m_dataHolder.getAlertInfo();
        toSend.id(m_alertId);
        String validateStr = validateAlertInfo(toSend); 
        if (S.isNotNull(validateStr) ) {
            m_subscription.showMessage(validateStr);
            return;
        }
        m_subscription.createActivateAlert(m_alertId == null, toSend, exitOnDone, setActive, null);
    }

    public boolean isAlertChangedByUser() {
        return m_dataHolder.isChangedByUser();
    }

    /**
     * Checks run in order and return the first failing message, or null if all pass. Conditions
     * and a name are required for every alert. A new alert also needs a unique name and a valid
     * email, while an existing alert only needs any given email to be valid.
     */
    private String validateAlertInfo(AlertInfo info) {
        String ret = null;
        String mail = info.email();
        if (info.conditions() == null || info.conditions().isEmpty()) {
            ret = L.getString(R.string.ALERT_HAS_NO_CONDITIONS);
        }
        else if (S.isNull(info.name())) {
            ret = L.getString(R.string.ALERT_HAS_NO_NAME);
        }
        else if (m_alertId == null) {
            if (m_alertNames.contains(info.name())) {
                ret = L.getString(R.string.ALERT_NAME_ALREADY_EXISTS);
            }
            else if (S.isNull(mail)) {
                ret = L.getString(R.string.ALERT_MISSING_MAIL_MSG);
            }
            else if (!AlertsUtility.isEmailValid(mail)) {
                ret = L.getString(R.string.ALERT_NOT_VALID_MAIL_MSG);
            }
        }
        else if (!S.isNull(mail) && !AlertsUtility.isEmailValid(mail)) {
            ret = L.getString(R.string.ALERT_NOT_VALID_MAIL_MSG);
        }
        
        return ret;
    }

    public void updateFromAlertInfo(AlertInfo aInfo) {
        m_dataHolder.updateFormAlertInfo(aInfo);
        // A null info counts as inactive for the button label.
        checkButtons(aInfo != null && aInfo.active());
        m_dataHolder.checkStates();
        if (aInfo != null) {
            checkAletIsDone(aInfo);
        }
    }
    
    public void aletSubmited() {
        m_dataHolder.resetChangedByUser();
        updateFromAlertInfo(m_subscription.lastInfo() );
    }
    
    public void showConditionSelect(String lBind) {
        m_subscription.selectCondition(lBind);
    }

    private void checkAletIsDone(AlertInfo aInfo) {
        // A done alert can no longer be activated, and a canceled one can no longer be deleted
        // either.
        if (alertIdDone(aInfo)) {
            m_dataHolder.setAlertDone(m_subscription.lastInfo());
            m_activate.setVisibility(View.GONE);
        }
        if (alertCanceled(aInfo)) {
            m_delete.setVisibility(View.GONE);
        }
    }

    protected static boolean alertIdDone(AlertInfo aInfo) {
        // Done means canceled, or triggered (by flag or a "Triggered" status) and not repeatable.
        // For example, a triggered repeatable alert is not done. A null info is never done.
        return (aInfo != null) && ((aInfo.triggered() || aInfo.status().equals("Triggered")) && !aInfo.repeatable() || AlertStatus.isCanceled(aInfo.status()));
    }

    private static boolean alertCanceled(AlertInfo aInfo) {
        return (aInfo != null) && AlertStatus.isCanceled(aInfo.status());
    }

    protected void deleteAlert() {
        if (m_alertId != null) {
            // Deletion is passed to the subscription's confirmation step and happens only for an
            // existing alert.
            m_subscription.confirmDeleteState().confirmDelete(m_alertId, true);
        }
    }

    private void activateDeactivateAlert() {
        if (m_alertId != null) {
            AlertInfo lastData = m_subscription.lastInfo();
            if (lastData != null) {
                // Unsaved edits are saved together with the toggled active flag; otherwise only
                // the flag is toggled. In both cases the screen stays open.
                if (m_dataHolder.isChangedByUser()) {
                    saveAlert(false, !lastData.active() ? true : false);
                }
                else {
                    m_subscription.activateDeactivateAlert(m_alertId, !lastData.active() ? true : false, false);
                }
            }
            else {
                m_subscription.showMessage("Unable to activate/deactivate alert, data missing");
            }
        }
    }

    public Dialog onCreateDialog(int id) {
        Dialog ret = null;
        // These ids must match the showDialog call and the id passed to the email dialog
        // factory.
        if (id == SharedDialogId.SAVE_CANCEL_DIALOG) {
            ret = createExitDialog();
        }
        else if (id == SharedDialogId.ALERT_EMAIL_ALERT) {
            ret = createAlertEmailDialog();
        }
        return ret;
    }
    
    private Runnable SAVE_CHANGES = new Runnable() {
        @Override public void run() {
            // Saving from the exit dialog closes the screen when done, and a new alert is saved as
            // active.
            saveAlert(true, m_alertId == null ? true : null);
        }
    };
    
    private Runnable CANCEL_CHANGES = new Runnable() {
        @Override public void run() {
            m_provider.finish();  
        }
    };

    
    private Dialog createExitDialog() {
        return BaseUIUtil.createOKCancelDiscardDialog(getActivity(),
                L.getString(R.string.ALERT_EDIT_EXIT_MESSAGE),
                L.getDrawable(R.drawable.question), R.string.SAVE, R.string.DISCARD, R.string.CANCEL, 
                SAVE_CHANGES,
                CANCEL_CHANGES, null);
    }

    private SuppressibleDialog createAlertEmailDialog() {
        String master = Config.INSTANCE.email();
        return AlertsDialogFactory.createAlertEmailDialog(getActivity(), SharedDialogId.ALERT_EMAIL_ALERT, master, null);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;

            // Back is always consumed. A new or edited alert opens the save/discard dialog;
            // otherwise the screen just finishes.
            if (isAlertChangedByUser() || m_alertId == null) {
                m_provider.showDialog(SharedDialogId.SAVE_CANCEL_DIALOG);
            }
            else {
                CANCEL_CHANGES.run();
            }
        }
        return ret;

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.alert_details_menu, menu);
        return true;
    }

    public Activity getActivity() {
        return m_provider.getActivity();
    }
}
