/*
 * Keeps the live-orders table model alive across activity rebinds. The constructor builds a
 * LiveOrdersTableModel whose user messages go to the shared UserMessageState. subscribe and
 * unsubscribe start and stop its data, and cleanup destroys it. The bind hooks cast the activity
 * to LiveOrdersActivity and hand table binding to it before bind and after unbind. Two cancel
 * processors report cancel replies through the same message state, and the one built with the
 * action flag also starts FinishActivityState.
 */
package branelia.activity.liveorders;

import amc.datamodel.orders.LiveOrdersLogic;

import android.app.Activity;

import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.liveorders.LiveOrdersTableModel;
import branelia.shared.persistent.Config;

import utils.S;
import utils.StringUtils;

public class LiveOrdersSubscription extends StatefullSubscription {
    private final UserMessageState userMessageState = new UserMessageState();
    /**
     * The plain processor only reports results, while the second one can also trigger
     * finishActivityState after a cancel reply.
     */
    private final ICancelOrderProcessor cancelOrderProcessor = new CancelOrderProcessor(this);
    private final ICancelOrderProcessor cancelOrderProcessorWithAction = new CancelOrderProcessor(this, true);
    private final FinishActivityState finishActivityState = new FinishActivityState();
    private LiveOrdersTableModel tableModel;

    UserMessageState getUserMessageState() {
        return userMessageState;
    }

    FinishActivityState getFinishActivityState() {
        return finishActivityState;
    }
    
    LiveOrdersSubscription(Integer conid, boolean fIsAllGroups, BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        // When all groups are shown, the model gets -1, with every bit set, instead of the
        // computed flags; otherwise computeOrdersFlags reads the current Config at construction.
        tableModel = new LiveOrdersTableModel( conid, fIsAllGroups ? -1 : computeOrdersFlags(), fIsAllGroups, LiveOrdersLogic.SORT_NONE)
        {
            @Override public void showUserMsg(String msg) {
                LiveOrdersSubscription.this.getUserMessageState().showMessage(msg);
            }
            @Override protected long ordersFlags() {
                // Adds userFlags to whatever the base model reports, but only for the single-group
                // view.
                long flags = super.ordersFlags();
                if (!fIsAllGroups) {
                    flags |= userFlags;
                }
                
                return flags;
            }
        };

        // Registers with SubscriptionMgr at construction; subscribe registers the same instance
        // again each time data is restarted.
        SubscriptionMgr.setSubscription(this);
    }
    
    ICancelOrderProcessor getCancelOrderProcessor() {
        return cancelOrderProcessor;
    }

    ICancelOrderProcessor getCancelOrderProcessorWithAction() {
        return cancelOrderProcessorWithAction;
    }
    
    public LiveOrdersTableModel model() {
        return tableModel;
    }
    
    void setTableModel(LiveOrdersTableModel model) {
        tableModel = model;
    }
    
    /**
     * ORs optional bits into baseFlags depending on the futureRoll and showCompanyName settings;
     * here it is only called from the constructor, so Config is read once per subscription.
     */
    protected static long computeOrdersFlags() {
        return baseFlags | 
                (Config.INSTANCE.futureRoll() ? 562949953421312L : 0L) |
                (Config.INSTANCE.showCompanyName() ? 131072L : 0L);
    }

    private static final long baseFlags = 0x94000000dc051L;
    
    private static final long userFlags = 14344L;

    protected void bindTable(LiveOrdersActivity activity) {
        activity.bindTable();
    }

    protected void unbindTable(LiveOrdersActivity activity) {
        activity.unbindTable();
    }

    /**
     * Both hooks assume the activity is a LiveOrdersActivity; any other Activity fails the cast
     * with a ClassCastException.
     */
    @Override protected void preBind(Activity activity) {
        bindTable((LiveOrdersActivity) activity);
    }
    
    @Override protected void postUnbind(Activity activity) {
        unbindTable((LiveOrdersActivity) activity);
    }

    @Override protected void subscribe() {
        tableModel.subscribeData();
        SubscriptionMgr.setSubscription(this);
        S.log("LiveOrders subscribed", true);
    }

    @Override protected void unsubscribe() {
        tableModel.unsubscribeData();
        S.log("LiveOrders unsubscribed", true);
    }
    
    protected void cleanupTable(LiveOrdersActivity activity) {
        // The model is destroyed before the base cleanup runs.
        tableModel.destroy();
        super.cleanup(activity);
    }

    @Override
    protected void cleanup(Activity activity) {
        cleanupTable((LiveOrdersActivity) activity);
    }

    /**
     * Keeps its subscription explicitly and routes every reply to that subscription's message and
     * finish states.
     */
    final class CancelOrderProcessor implements ICancelOrderProcessor {
        final LiveOrdersSubscription subscription;
        private final boolean startsAction;

        public CancelOrderProcessor(LiveOrdersSubscription subscription) {
            this(subscription, false);
        }
        
        public CancelOrderProcessor(LiveOrdersSubscription subscription, boolean cancelAction) {
            this.subscription = subscription;
            startsAction = cancelAction;
        }

        @Override
        public void onOrderCancelled(CancelOrderMessage msg) {
            String failureList = msg.failureList();
            String rv = StringUtils.concatAll( "requestCancelOrder OK: ", msg.text(), ", failureList=", failureList );
            if (S.debugEnabled())  S.debug(rv);
            
            // A failure list in the reply is surfaced to the user as a message.
            if (S.isNotNull(failureList)) {
                subscription.getUserMessageState().showMessage(failureList);
                if (LiveOrdersActivity.reopenCount == 0) return;
            }
            
            // Only the processor built with cancelAction true starts the finish action.
            if (startsAction) {
                subscription.getFinishActivityState().startAction();
            }
        }

        @Override
        public void fail(String err) {
            // The error is both logged and shown to the user.
            S.err("Order cancel failed: " + err);
            subscription.getUserMessageState().showMessage(err);
        }
    }
}
