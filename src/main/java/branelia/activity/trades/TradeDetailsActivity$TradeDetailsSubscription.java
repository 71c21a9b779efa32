package branelia.activity.trades;

import android.app.Activity;

import control.Control;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;

import trades.ITradeDetailsProcessor;
import trades.Trade;

/**
 * Keeps the last received trade so that a newly bound activity instance gets it without a new
 * request.
 */
public class TradeDetailsActivity$TradeDetailsSubscription extends BaseSubscription {
    private Trade trade; // last received trade, passed again to the activity on bind
    private final String tradeExecId;

    @Override protected void bind( Activity activity) {
        bindActivity((TradeDetailsActivity)activity);
    }

    @Override protected void cleanup( Activity activity) {
        releaseActivity((TradeDetailsActivity)activity);
    }

    @Override protected void unbind( Activity activity) {
        unbindActivity((TradeDetailsActivity)activity);
    }

    public TradeDetailsActivity$TradeDetailsSubscription( String tradeExecId, BaseSubscription.SubscriptionKey key) {
        super(key);
        this.tradeExecId = tradeExecId;
        // The subscription registers itself when created and again on each subscribe.
        SubscriptionMgr.setSubscription( this);
    }

    /**
     * After cleanup the next bind replays null, which the activity ignores.
     */
    protected void releaseActivity( TradeDetailsActivity activity) {
        super.cleanup(activity);
        trade = null; // Release any Trade
    }

    protected void unbindActivity( TradeDetailsActivity activity) {}

    /**
     * Replays the stored trade. If none has arrived yet, null is passed and nothing is shown.
     */
    protected void bindActivity( TradeDetailsActivity activity) {
        onTradeDetails( trade);
    }

    // Request the Control to get trade details
    @Override protected void subscribe() {
        Control control = Control.instance();
        ITradeDetailsProcessor processor = new TradeDetailsActivity$TradeDetailsProcessor( this);
        control.requestTrade( tradeExecId, 
                              7355636,
                              processor);
        SubscriptionMgr.setSubscription( this);
    }

    @Override protected void unsubscribe() {
        trade = null;
    }

    // Handle the trade details callback and forward the call to the activity
    public void onTradeDetails( final Trade trade) {
        // The trade is stored before the activity check, so a trade that arrives while no activity
        // is bound still appears on the next bind.
        this.trade = trade; 
        final TradeDetailsActivity activity = (TradeDetailsActivity)activity();
        if (activity != null) {
            // The callback may come from another thread, so the views are updated on the UI
            // thread.
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    activity.onTradeDetails( trade);
                }
            });
        }

    }
}
