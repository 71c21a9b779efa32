/*
 * Connects the scanner list data to a ScannersListActivity across its lifecycle. The base
 * StatefullSubscription calls preBind, postUnbind and cleanup, which bind or unbind the table and
 * stop the model's data. It also drives a busy indicator: showHourglass starts it, and
 * clearHourglassStateIfNeeded queues a task on AWorker that clears it and notifies the UI.
 */
package branelia.activity.scanners;

import android.app.Activity;

import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.scanners.IScannersListSubscription;
import branelia.shared.activity.scanners.ScannersListTableModel;
import branelia.shared.app.AWorker;

import utils.S;

public class ScannersListSubscription extends StatefullSubscription implements IScannersListSubscription {
    /**
     * Created once and reused for each queued clear; it reaches the hourglass through getHourglass
     * when it runs.
     */
    private final Runnable clearStateTask = new Runnable() {
        @Override public void run() {
            getHourglass(ScannersListSubscription.this).clearCurrentState();
            ScannersListSubscription.this.notifyUI();
        }
    };
    private ScannersListTableModel model;

    private UserMessageState messageState = new UserMessageState();
    private CloseActivityHourglass hourglass = new CloseActivityHourglass();

    /**
     * Static accessor that clearStateTask uses to reach the private hourglass field.
     */
    static CloseActivityHourglass getHourglass(ScannersListSubscription me) {
        return me.hourglass;
    }

    @Override public ScannersListTableModel model() {
        return model;
    }
    
    @Override protected void preBind(Activity activity) {
        bindTable((ScannersListActivity)activity);
    }
    
    @Override protected void postUnbind(Activity activity) {
        unbindTable((ScannersListActivity)activity);
    }

    @Override protected void cleanup(Activity activity) {
        cleanupSubscription((ScannersListActivity)activity);
    }

    ScannersListSubscription(ScannersListTableModel _model, BaseSubscription.SubscriptionKey key) {
        super(key);
        // Read before any change, so the flip below is the negation of the value on entry.
        boolean isRestoreFromInvisible = ScannersListActivity.pendingRestore;
        model = _model;
        SubscriptionMgr.setSubscription(this);
        // The flag flips only while sDisplayFlag is set: false becomes true, and true becomes
        // false.
        if (BaseActivity.sDisplayFlag) {
            ScannersListActivity.pendingRestore = !isRestoreFromInvisible;
        }
    }

    void setModel(ScannersListTableModel _model) {
        model = _model;
    }

    @Override public void scannersRequestFailed(String failureReason) {
        S.err("Failed to receive scanners!" + failureReason);
        // Failures here carry FINISH_ACTIVITY_TASK with the message, unlike scanner quote
        // failures, which show the message alone.
        messageState.showMessage(failureReason, FINISH_ACTIVITY_TASK);
    }

    @Override public void showHourglass() {
        hourglass.startAction();
    }

    @Override public void clearHourglassStateIfNeeded() {
        // Clearing is queued on AWorker rather than run on the calling thread.
        AWorker.instance().addTask(clearStateTask);
    }

    protected void bindTable(ScannersListActivity activity) {
        activity.bindTable();
    }
    
    protected void unbindTable(ScannersListActivity activity) {
        activity.unbindTable();
    }

    @Override protected void subscribe() {
        model.subscribeData();
        SubscriptionMgr.setSubscription(this);
        S.log("Scanners list subscribed", true);
    }

    @Override protected void unsubscribe() {
        model.unsubscribeData();
        S.log("Scanners list unsubscribed", true);
    }
    
    protected void cleanupSubscription(ScannersListActivity activity) {
        // Calls the base cleanup directly, because calling the overridden cleanup would loop back
        // here.
        super.cleanup(activity);
        model.unsubscribeData();
    }
}
