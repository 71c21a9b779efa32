/*
 * Sits between BaseAlertsSubscription and the concrete alert editing subscriptions. It casts the
 * logic built by the base constructor to AlertEditorSubscriptionLogic and forwards to it: saved
 * instance data, change flags, subscribe and unsubscribe, condition selection and alert
 * create/activate requests. Subclasses supply the alert details, the failure dialog id and title
 * resource, and the reactions to new alert info and to submission.
 */
package branelia.activity.alerts;

import alerts.AlertDetails;
import alerts.AlertInfo;
import alerts.IAlertRequestResponseListener;

import java.util.ArrayList;

import branelia.shared.activity.alerts.AlertEditorSubscriptionLogic;
import branelia.shared.activity.alerts.AlertEntryDataHolder;
import branelia.shared.activity.alerts.IAlertEditorSubscription;
import branelia.shared.activity.base.BaseSubscription;

public abstract class AlertEditorSubscription extends BaseAlertsSubscription implements IAlertEditorSubscription {
    /**
     * Holds the same object as getLogic(). The cast succeeds only if the subclass's createLogic
     * returns an AlertEditorSubscriptionLogic; otherwise the constructor throws
     * ClassCastException.
     */
    private AlertEditorSubscriptionLogic logic;
    @Override public AlertInfo savedInstance() { return logic.savedInstance(); }
    @Override public boolean[] alertChangedFlags() { return logic.alertChangedFlags(); }
    /**
     * A raw ArrayList; the element type is whatever the logic stores.
     */
    @Override public ArrayList conditionChangedFlags() { return logic.conditionChangedFlags(); }
    /**
     * Package-private, so only classes in this package, such as AlertEditActivity, can set the
     * alert id.
     */
    void setAlertId(Long alertId) { logic.alertId(alertId); }
    @Override public AlertInfo lastInfo() { return logic.lastInfo(); }
    protected IAlertRequestResponseListener detailsListener() { return logic.detailsListener(); }
    
    protected AlertEditorSubscription(BaseSubscription.SubscriptionKey key) { 
        super(key); 
        logic = (AlertEditorSubscriptionLogic)getLogic();   
    }
    
    @Override public void clearSavedData() { logic.clearSavedData(); }
    @Override public void saveData(AlertEntryDataHolder dataHolder) { logic.saveData(dataHolder); }
    @Override protected void subscribe() { logic.subscribe(); }
    @Override protected void unsubscribe() { logic.unsubscribe(); }
    
    /**
     * isActivate is a boxed Boolean, so it may also be null. It is passed on unchanged.
     */
    public void createActivateAlert(boolean createNew, AlertInfo alertInfo, boolean closeOnDone, Boolean isActivate, Runnable onDone) {
        logic.createActivateAlert(createNew, alertInfo, closeOnDone, isActivate, onDone); 
    }
    
    /**
     * A protected hook taking the same last three arguments as createActivateAlert, passed to the
     * logic unchanged.
     */
    protected void onCreateActivateSucceeded(boolean closeOnDone, Boolean isActivate, Runnable onDone) {
        logic.onCreateActivateSucceeded(closeOnDone, isActivate, onDone);
    }
    
    public void selectCondition(String logicBind) { logic.selectCondition(logicBind); }
    /**
     * These five hooks are what each concrete editor subscription must provide;
     * AlertEditBaseSubscription forwards all of them to its own logic.
     */
    protected abstract void updateFromAlertInfo(AlertInfo alertInfo);
    protected abstract void onAlertSubmitted();
    protected abstract AlertDetails alertDetails();
    protected abstract int failedAlertDlgId();
    protected abstract int failedAlertTitleRes();
}
