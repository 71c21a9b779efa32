/*
 * Common base for the alert subscriptions. Its constructor builds the logic object through the
 * abstract createLogic; every other method returns or forwards to that logic. Together they cover
 * activate/deactivate, messages, the hourglass, and the message and delete-confirmation states.
 */
package branelia.activity.alerts;

import branelia.shared.activity.alerts.BaseAlertsSubscriptionLogic;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;

public abstract class BaseAlertsSubscription extends StatefullSubscription {
    /**
     * Static and mutable: one value is shared by every instance. It is read by AlertEditActivity
     * and ConditionEditActivity, and changed in ConditionEditActivity.initActivity.
     */
    public static boolean debugFlag = false;
    private final BaseAlertsSubscriptionLogic logic;
    protected CloseActivityHourglass subscriptionState() { return logic.subscriptionState(); }
    public SyncMessageState messageState() { return logic.messageState(); }
    public BaseAlertsSubscriptionLogic.DeleteConfirmationState confirmDeleteState() { return logic.confirmDeleteState(); }
    protected CloseActivityHourglass hourglassState() { return logic.hourglassState(); }
    protected BaseAlertsSubscriptionLogic getLogic() { return logic; }

    protected BaseAlertsSubscription(BaseSubscription.SubscriptionKey key) { 
        super(key); 
        // Calls the subclass's createLogic before any subclass field initializer or constructor
        // body has run, so the returned logic can depend only on the subscription passed to it.
        this.logic = createLogic(this);
    }
    
    public void activateDeactivateAlert(Long alertId, boolean setActive, boolean closeOnDone) { logic.activateDeactivateAlert(alertId, setActive, closeOnDone); }
    protected void processActivatedDeactivated() { logic.processActivatedDeactivated(); }
    /**
     * Passes no follow-up Runnable; the two-argument showMessage supplies one.
     */
    public void showMessage(String msg) { logic.showMessage(msg, null); }
    protected void showMessage(String msg, Runnable respRun) { logic.showMessage(msg, respRun); }
    protected void showHourglass() { logic.showHourglass(); }
    protected abstract BaseAlertsSubscriptionLogic createLogic(StatefullSubscription subscription);
}
