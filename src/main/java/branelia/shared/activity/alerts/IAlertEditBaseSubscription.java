/*
 * Extends the editor's saved-state contract with what an alert edit screen asks of its
 * subscription: delete confirmation, messages, condition selection, activation and creation of
 * alerts.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;

public interface IAlertEditBaseSubscription extends IAlertEditorSubscription {
    BaseAlertsSubscriptionLogic.DeleteConfirmationState confirmDeleteState();

    void showMessage(String message);
    void selectCondition(String logicBind);
    void activateDeactivateAlert(Long alertId, boolean setActive, boolean closeOnDone);
    void createActivateAlert(final boolean createNew,
            final AlertInfo alertInfo, final boolean closeOnDone,
            Boolean isActivate,
            final Runnable onDone);
}
