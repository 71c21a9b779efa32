/*
 * Base logic for alert editors, covering three jobs. It loads alert details through a request
 * supplied by the subclass, merges each response into m_lastInfo and pushes it to the UI thread.
 * It sends create or update requests through SendAlert; on success it either activates or
 * deactivates the alert, or starts AlertSavedState, which clears the change flags and then
 * finishes or calls onAlertSubmitted. Failures are shown through a FailedState built from the
 * subclass's dialog id. Adding a condition either opens the price editor directly or goes through
 * a type-selection dialog state. alertId must be set before subscribe does anything.
 */
package branelia.shared.activity.alerts;

import alerts.AlertDetails;
import alerts.AlertInfo;
import alerts.AlertStatus;
import alerts.ConditionType;
import alerts.IAlertRequestResponseListener;
import alerts.SendAlert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;

import utils.S;
import utils.StringUtils;

public abstract class AlertEditorSubscriptionLogic extends BaseAlertsSubscriptionLogic {
    /**
     * Set by saveData and nulled by clearSavedData and by AlertSavedState once a save completes.
     */
    private boolean[] m_alertChangedFlags;
    private ArrayList<Integer> m_conditionChangedFlags;
    private AlertInfo m_savedInstance;
    private Long m_alertId;

    private AlertInfo m_lastInfo;
    /**
     * Responses whose info has no id are ignored entirely.
     */
    private final IAlertRequestResponseListener m_detailsListener = new IAlertRequestResponseListener() {
        public void ok() {
            AlertInfo ai = alertDetRequest().data();
            if (ai.id() != null) {
                // If an earlier info exists and merge returns true, that object is kept and
                // updated; otherwise the new object replaces it.
                if (m_lastInfo == null || !m_lastInfo.merge(ai)) {
                    m_lastInfo = ai;
                }
                // Ends the action started in subscribe before the UI is updated.
                clearStateSync( subscriptionState());

                tryToRunInUI( new Runnable() {
                    public void run() {
                        // Reads the field when the runnable runs, so it shows whatever info is
                        // current at that moment.
                        updateFromAlertInfo(m_lastInfo);
                    }
                });
            }
        }

        // Logs the failure with the alert id, then shows the reason with the subscription's
        // FINISH_ACTIVITY_TASK as the follow-up.
        public void fail() {
            S.err(StringUtils.concatAll("[alertId=", String.valueOf(m_alertId) + "]",
                    alertDetRequest().failureReason()));
            messageState().showMessage("Details are not loaded: "+
                    alertDetRequest().failureReason(),
                    baseStateFullSubscription().FINISH_ACTIVITY_TASK);
        }
    };
    
    protected AlertSavedState m_alertSaved = new AlertSavedState();
    private ConditionTypeSelectDialogState m_conditionTypeSelect = new ConditionTypeSelectDialogState();
    private final StatefullSubscription.FailedState m_failedState;
    
    protected final SendAlert m_sendAlert = new SendAlert();

    
    protected AlertEditorSubscriptionLogic(StatefullSubscription<?> baseStateFullSubscription) {
        super( baseStateFullSubscription);
        // failedAlertDlgId is called from this constructor, before subclass fields are
        // initialized, so overrides must not depend on subclass state; the shown override returns
        // a constant.
        m_failedState = baseStateFullSubscription().new FailedState( failedAlertDlgId());
    }
        
    public abstract AlertDetails alertDetRequest();

    public AlertInfo savedInstance() {
        return m_savedInstance;
    }

    public boolean[] alertChangedFlags() {
        return m_alertChangedFlags;
    }

    public ArrayList<Integer> conditionChangedFlags() {
        return m_conditionChangedFlags;
    }

    public AlertInfo lastInfo() {
        return m_lastInfo;
    }

    public IAlertRequestResponseListener detailsListener() {
        return m_detailsListener;
    }

    public void alertId( Long v) {
        m_alertId = v;
    }

    public void lastInfo( AlertInfo v) {
        m_lastInfo = v;
    }

    public void clearSavedData() {
        m_savedInstance = null;
        m_alertChangedFlags = null;
        m_conditionChangedFlags = null;        
    }

    public void saveData(AlertEntryDataHolder dataHolder) {
        m_savedInstance = dataHolder.getAlertInfo();
        m_alertChangedFlags = dataHolder.getAlertFlags();
        m_conditionChangedFlags = dataHolder.getConditionFlags();
        
    }

    /**
     * Requests nothing when there is no id, or when the last loaded alert is canceled; otherwise
     * the subscription state is started before the request is sent.
     */
    public void subscribe() {
        if ( m_alertId != null && 
                ( m_lastInfo == null || !AlertStatus.isCanceled( m_lastInfo.status() ) ) ) {
            subscriptionState().startAction();
            alertDetRequest().request( m_alertId, m_detailsListener, true);
        }
    }

    public void unsubscribe() {
        alertDetRequest().unsubscribeForAlerts();
    }

    /**
     * On success control passes to onCreateActivateSucceeded; on failure the reason is logged and
     * shown through the failed state.
     */
    public void createActivateAlert(boolean createNew, final AlertInfo altertInfo, final boolean closeOnDone,
            final Boolean isActivate, final Runnable onDone) {
        m_sendAlert.request( createNew, altertInfo, new IAlertRequestResponseListener() {
            
            public void ok() {
                onCreateActivateSucceeded(closeOnDone, isActivate, onDone);
            }

            public void fail() {
                S.err(StringUtils.concatAll("Alert change failed:", m_sendAlert.failureReason()));
                showMessageWhenFailed();
            }
        });
    }

    public void onCreateActivateSucceeded(final boolean closeOnDone, final Boolean isActivate, final Runnable onDone) {
        if ( S.extLogEnabled()) {
            S.log("New alert creation success");
        }
        // A non-null isActivate switches the alert with the id returned by SendAlert; null means
        // save only, so the saved state is configured with closeOnDone and onDone and then
        // started.
        if ( isActivate != null) {
            activateDeactivateAlert( m_sendAlert.alertId(), isActivate, closeOnDone);
        } else {
            m_alertSaved.exitOnDone( closeOnDone);
            m_alertSaved.onDone( onDone);
            m_alertSaved.startAction();
        }
    }

    protected void showMessageWhenFailed() {
        final String failureReason = m_sendAlert.failureReason();
        m_failedState.showMessage( L.getString(failedAlertTitleRes()), 
                failureReason);
    }
    
    /**
     * After an activation change the editor stays open, since exitOnDone is forced to false.
     */
    public void processActivatedDeactivated() {
        m_alertSaved.exitOnDone( false);
        m_alertSaved.startAction();        
    }

    public abstract int failedAlertDlgId();

    public abstract int failedAlertTitleRes();

    public abstract void updateFromAlertInfo( AlertInfo alertInfo);

    public abstract void onAlertSubmitted();

    public void selectCondition( String lBind) {
        // Free users skip the type dialog and always get a price condition.
        if ( SharedFactory.getClient().isFreeUser() ) {
            // free account user cannot create conditions of other types
            openConditionEditor( ConditionType.CONDITION_PRICE, lBind);
        } else {
            m_conditionTypeSelect.onAddCondition( lBind);
        }
    }

    private class ConditionTypeSelectDialogState extends StatefullSubscription.DialogState {
        
        private String m_logicBind;

        public ConditionTypeSelectDialogState() {
            AlertEditorSubscriptionLogic.this.baseStateFullSubscription().super();
            // Default bind, replaced on each onAddCondition call.
            m_logicBind = "n";
        }

        public void onAddCondition( String logicBind) {
            m_logicBind = logicBind;
            // Starts the dialog state, which builds its dialog through createDialog.
            startAction();            
        }
        
        protected Dialog createDialog() {
            Dialog ret = null;
            // Returns null when no activity is attached.
            if ( activity() != null ) {
                final AlertDialog.Builder builder = new AlertDialog.Builder( activity() );
                builder.setCancelable( true);
                builder.
                    setOnCancelListener( new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling clears the state so the dialog is not shown again.
                            clearStateSync( ConditionTypeSelectDialogState.this);
                        }
                    });
                final ArrayAdapter<ConditionType> adapter = new ArrayAdapter<ConditionType>(
                        AlertEditorSubscriptionLogic.this.activity(),
                        android.R.layout.simple_list_item_1, Arrays.asList(ConditionType.getAllSupportedTypes() ));
                // The -1 means no item is preselected; picking a type opens its editor with the
                // stored bind, then clears the state.
                builder.setSingleChoiceItems( adapter, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final ConditionType type = adapter.getItem(which);
                                openConditionEditor( type, m_logicBind);
                                clearStateSync( ConditionTypeSelectDialogState.this);
                            }
                        });
                builder.setTitle( L.getString(R.string.CONDITION_TYPE) );
                ret = builder.create();
            }
            return ret;
        }
    }

    /**
     * Does nothing without an activity; the result comes back under
     * AlertEditActLogic.ADD_CONDITION_REQUEST.
     */
    private void openConditionEditor(ConditionType type, String logicBind) {
        if ( activity() != null ) {
            final Intent intent = createIntentForConditionEdit();
            intent.
                putExtra( "CONDITION_TYPE", type.key() );
            intent.
                putExtra( "LOGIC_BIND", logicBind);
            startActivityForResult( intent, AlertEditActLogic.ADD_CONDITION_REQUEST);
        }
    }

    /**
     * Protected so subclasses can target a different editor activity.
     */
    protected Intent createIntentForConditionEdit() {
        return  new Intent( activity(), SharedFactory.getClassProvider().getConditionEditActivity());
    }

    protected void startActivityForResult(Intent intent, int rc) {
        activity().startActivityForResult( intent, rc);
    }

    private class AlertSavedState extends StatefullSubscription.SinglePassUiState {
        boolean m_exitOnDone;
        Runnable m_onDone;
        private void exitOnDone(boolean v) {
            m_exitOnDone = v;
        }
        private void onDone(Runnable v) {
            m_onDone = v;
        }
        public AlertSavedState() {
            AlertEditorSubscriptionLogic.this.baseStateFullSubscription().super();
        }
        public void showImpl() {
            // The flags are cleared even when no activity is attached.
            m_alertChangedFlags = null;
            m_conditionChangedFlags = null;
            if (activity() != null) {
                if ( m_exitOnDone ) {
                    finish();
                } else {
                    onAlertSubmitted();
                }
                // The callback runs at most once, and only when an activity exists, because it is
                // nulled after running.
                if ( m_onDone != null) {
                    m_onDone.run();
                    m_onDone = null;
                }
            }
        }
    }
}
