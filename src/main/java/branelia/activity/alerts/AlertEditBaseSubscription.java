/*
 * Specializes the alert editor subscription for editing one alert. createLogic supplies an
 * AlertEditBaseSubscriptionLogic, and the abstract hooks of AlertEditorSubscription are forwarded
 * to it: the details request, the failure dialog id and title, the alert-info update and submit
 * handling.
 */
package branelia.activity.alerts;

import alerts.AlertDetails;
import alerts.AlertInfo;

import branelia.shared.activity.alerts.AlertEditBaseSubscriptionLogic;
import branelia.shared.activity.alerts.BaseAlertsSubscriptionLogic;
import branelia.shared.activity.alerts.IAlertEditBaseSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;

public class AlertEditBaseSubscription extends AlertEditorSubscription implements IAlertEditBaseSubscription {
    private final AlertEditBaseSubscriptionLogic logic;
    
    @Override protected AlertDetails alertDetails() { return logic.alertDetRequest(); }
    @Override protected int failedAlertDlgId() { return logic.failedAlertDlgId(); }
    @Override protected int failedAlertTitleRes() { return logic.failedAlertTitleRes(); }

    protected AlertEditBaseSubscription(BaseSubscription.SubscriptionKey key) { 
        super(key);
        // The cast holds because the base constructor has already called the createLogic override
        // below, which returns an AlertEditBaseSubscriptionLogic.
        logic = (AlertEditBaseSubscriptionLogic)getLogic();
    }
    
    /**
     * Runs from the BaseAlertsSubscription constructor, while the final logic field here is still
     * null. It must therefore rely only on its argument.
     */
    @Override protected BaseAlertsSubscriptionLogic createLogic(StatefullSubscription subscription) { return new AlertEditBaseSubscriptionLogic(subscription); }
    @Override protected void updateFromAlertInfo(AlertInfo alertInfo) { logic.updateFromAlertInfo(alertInfo); }
    @Override protected void onAlertSubmitted() { logic.onAlertSubmitted(); }
}
