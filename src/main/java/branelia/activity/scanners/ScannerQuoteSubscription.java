/*
 * Ties one scanner's quote stream to a ScannerActivity. The base StatefullSubscription calls
 * preBind, postUnbind and cleanup around the activity's life, and these bind or unbind its table
 * and stop the model's data. subscribe and unsubscribe start and stop the model's feed, and failed
 * requests are logged and shown to the user.
 */
package branelia.activity.scanners;

import android.app.Activity;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.scanners.IScannerQuoteSubscription;
import branelia.shared.activity.scanners.ScannerQuoteTableModel;

import utils.S;

public class ScannerQuoteSubscription extends StatefullSubscription implements IScannerQuoteSubscription {
    private ScannerQuoteTableModel model;

    private UserMessageState messageState = new UserMessageState();

    @Override public ScannerQuoteTableModel model() {
        return model;
    }
    
    @Override protected void preBind(Activity activity) {
        // The cast means this subscription may only be bound to a ScannerActivity.
        bindTable((ScannerActivity)activity);
    }

    @Override protected void postUnbind(Activity activity) {
        unbindTable((ScannerActivity)activity);
    }

    @Override protected void cleanup(Activity activity) {
        cleanupSubscription((ScannerActivity)activity);
    }

    ScannerQuoteSubscription(ScannerQuoteTableModel _model, BaseSubscription.SubscriptionKey key) {
        super(key);
        model = _model;
        // Registers with SubscriptionMgr at creation, and subscribe registers again each time data
        // restarts.
        SubscriptionMgr.setSubscription(this);
    }

    void setModel(ScannerQuoteTableModel _model) {
        model = _model;
    }

    @Override public void requestFail(String failReason) {
        S.err("Failed to receive scanner quotes!" + failReason);
        // The failure is shown as a plain message, and unlike scanner list failures no task is
        // attached to it.
        messageState.showMessage(failReason);
    }
    
    protected void bindTable(ScannerActivity activity) {
        activity.bindTable();
    }
    
    protected void unbindTable(ScannerActivity activity) {
        activity.unbindTable();
    }

    @Override protected void subscribe() {
        model.subscribeData();
        SubscriptionMgr.setSubscription(this);
        S.log("Scanner quotes subscribed", true);
    }

    @Override protected void unsubscribe() {
        model.unsubscribeData();
        S.log("Scanner quotes unsubscribed", true);
    }
    
    protected void cleanupSubscription(ScannerActivity activity) {
        // Calls the base cleanup directly, because calling cleanup here would recurse through the
        // override back into this method.
        super.cleanup(activity);
        model.unsubscribeData();
    }
}
