package branelia.activity.trades;

import trades.ITradeDetailsProcessor;
import trades.Trade;

import utils.S;

// Passed to Control, which calls back with the requested trade details
class TradeDetailsActivity$TradeDetailsProcessor implements ITradeDetailsProcessor {
    private TradeDetailsActivity$TradeDetailsSubscription subscription;

    public TradeDetailsActivity$TradeDetailsProcessor( TradeDetailsActivity$TradeDetailsSubscription subscription) {
        this.subscription = subscription;
    }

    // ITradeDetailsProcessor implementation
    @Override public void fail( String errorMsg) {
        S.err( "TradeDetailsProcessor fail: " + errorMsg);
    }

    /**
     * The subscription stores the trade and moves the display work onto the UI thread.
     */
    @Override public void onTradeDetails(Trade trade) {
        // Forwards to the subscription
        subscription.onTradeDetails( trade);
    }
}
