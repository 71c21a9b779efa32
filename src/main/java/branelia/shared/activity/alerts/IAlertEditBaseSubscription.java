package branelia.shared.activity.alerts;

import alerts.AlertInfo;

/**
 * Alert edit subscription. It adds delete confirmation, condition selection and alert activation
 * to the editor state operations.
 */
public interface IAlertEditBaseSubscription extends IAlertEditorSubscription {
    BaseAlertsSubscriptionLogic.DeleteConfirmationState confirmDeleteState();

    void showMessage(String message);
    void selectCondition(String conidExch);
    void activateDeactivateAlert(Long alertId, boolean showMessage, boolean determineTrigger);
    void createActivateAlert(final boolean hasContractSearch,
            final AlertInfo editedAlert, final boolean createInactive,
            Boolean justActivate,
            final Runnable postCreateAction);
}
