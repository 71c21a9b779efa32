/*
 * Declares the subscription an alerts list uses: its message state, delete confirmation state and
 * alert activation.
 */
package branelia.shared.activity.alerts;

import branelia.shared.activity.base.StatefullSubscription;

public interface IAlertsSubscription  {
    StatefullSubscription.SyncMessageState messageState();
    BaseAlertsSubscriptionLogic.DeleteConfirmationState confirmDeleteState();

    void activateDeactivateAlert(Long alertId, boolean setActive, boolean closeOnDone);
}
