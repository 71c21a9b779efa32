/*
 * Adapts the shared alert-editor logic to a host activity that implements IAlertEditProvider,
 * passing loaded alert info and submission events on to it. It also supplies the failure dialog id
 * and title used when saving fails, and owns one details request for the editor's whole lifetime.
 */
package branelia.shared.activity.alerts;

import alerts.AlertDetails;
import alerts.AlertInfo;

import android.app.Activity;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.consts.SharedDialogId;

public class AlertEditBaseSubscriptionLogic extends AlertEditorSubscriptionLogic {
    /**
     * One request object is kept for the editor's lifetime, so subscribe, unsubscribe and the
     * details listener in the base class all work on the same request.
     */
    private final AlertDetails m_alertDetailsRequest = new AlertDetails();
    
    public AlertEditBaseSubscriptionLogic( StatefullSubscription<?> baseStateFullSubscription) {
        super( baseStateFullSubscription);
    }

    @Override
    public AlertDetails alertDetRequest() {
        return m_alertDetailsRequest;
    }

    @Override
    public int failedAlertDlgId() {
        return SharedDialogId.FAILED_TO_SAVE_ALERT;
    }

    @Override
    public int failedAlertTitleRes() {
        return R.string.FAILED_TO_SAVE_ALERT;
    }

    @Override
    public void updateFromAlertInfo(AlertInfo lastInfo) {
        Activity activity = activity();
        // Updates are dropped when there is no activity or the activity does not implement
        // IAlertEditProvider.
        if ( activity != null && activity instanceof IAlertEditProvider) {
            final IAlertEditProvider provider = (IAlertEditProvider)activity;
            provider.updateFromAlertInfo( lastInfo);
        }        
    }

    @Override
    public void onAlertSubmitted() {
        Activity activity = activity();
        IAlertEditProvider provider = (IAlertEditProvider)activity;
        provider.aletSubmited();
    }
}
