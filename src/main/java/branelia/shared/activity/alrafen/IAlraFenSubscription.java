/*
 * Exposes one screen's subscription state: the error-message, hourglass and cancel-confirmation
 * states, the stateful subscription, the table model, a finish task, the provider, and a
 * last-movement value that can be read and set.
 */
package branelia.shared.activity.alrafen;

import branelia.shared.activity.base.StatefullSubscription;

public interface IAlraFenSubscription {
    StatefullSubscription.SyncMessageState errorMessageState();
    StatefullSubscription.NonModalHourglassState hourglassState();
    AlraFenSubscriptionLogic.CancelConfirmation cancelConfirmationState();
    StatefullSubscription<?> statefullSubscription();
    AlraFenTableModel model();
    Runnable finishActivityTask();
    IAlraFenProvider provider();
    long lastMovement();
    void lastMovement(long lastMovement);
}
