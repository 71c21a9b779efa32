package branelia.activity.trades;

import amc.datamodel.trades.TradeDetailsUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import control.MktDataAvailability;

import java.util.ArrayList;
import java.util.Calendar;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;

import trades.Trade;

import utils.S;

/**
 * Screen that lists one trade's fields as name/value rows. Its data arrives through a subscription
 * kept in SubscriptionMgr.
 */
public class TradeDetailsActivity extends BaseActivity implements INavMenuHeaderContainer {
    private TradeDetailsActivity$TradeAdapter adapter;
    private TradeDetailsActivity$TradeDetailsSubscription subscription;

    @Override protected BaseSubscription getSubscription() {
        return getTradeDetailsSubscription();
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionMgr.TRADE_DETAILS;
    }
    
    protected TradeDetailsActivity$TradeDetailsSubscription getTradeDetailsSubscription() {
        return subscription;
    }

    @Override 
    protected void initActivity(Bundle savedInstanceState) {
        final boolean debug = BaseTradeColumn.debugMode;
        
        // Retrieve the subscription
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cast assumes any subscription found under this key is a trade-details subscription.
        TradeDetailsActivity$TradeDetailsSubscription oldSubscription = 
                (TradeDetailsActivity$TradeDetailsSubscription)locateSubscription();
        
        Intent intent  = getIntent();
        Bundle bundle  = intent.getExtras();
        // Assumes the intent carries extras. The exec id selects the trade that is requested.
        String execId  = bundle.getString( "branelia.trade.execId");

        // Restore a saved subscription, else create a new one and add it to the manager
        subscription   = (oldSubscription==null)
                             ? new TradeDetailsActivity$TradeDetailsSubscription( execId, createSubscriptionKey())
                             : oldSubscription;        

        // requestWindowFeature must run before setContentView, as Android requires. The layout
        // must be set before the adapter is built, because the adapter looks up its ListView in
        // it.
        setContentView(R.layout.trade_details);
        
        // nav menu
        WindowHeaderAdapter headerAdapter = new WindowHeaderAdapter( this, true, MktDataAvailability.BLANK);
        
        adapter = new TradeDetailsActivity$TradeAdapter(this); 
        
        Bundle extras = getIntent().getExtras();
        String symbol = extras.getString("branelia.trade.symbol");
        String info = extras.getString("branelia.trade.info");
        headerAdapter.setCaption( symbol);
        headerAdapter.setInfo( info);
        
        // In debug mode, each start of the activity flips sDisplayFlag.
        if (debug) sDisplayFlag = !sDisplayFlag;
    }

    /**
     * Rebuilds every row from scratch on each callback. A null trade is ignored and leaves the
     * current rows as they are. A field gets a row only when its value is present, so the row
     * count varies, but the order stays fixed.
     */
    public void onTradeDetails(Trade trade) {
        if (trade != null) {
            ArrayList rows = adapter.rows();
            rows.clear(); // reset the rows

            Character side  = trade.side();
            Integer size    = trade.size();
            String account  = trade.account();
            String price    = trade.price();
            String exchange = trade.exchange();
            String exchExecId = trade.exchExecId();
            String exchOrderId = trade.exchOrderId();
            String orderId = trade.orderId();
            
            // The trade time text is formatted with the device's default time zone and locale.
            Calendar calendar = Calendar.getInstance();
            String tradeTime      = TradeDetailsUtils.getTradeTimeStr( trade, calendar);
            String comissionStr   = TradeDetailsUtils.getComissionStr(trade);
            String netAmountStr   = TradeDetailsUtils.getNetAmountStr(trade);
            String realizedPnlStr = TradeDetailsUtils.getRealizedPnlStr(trade);
            
            Resources res = getResources();
            if (side != null) rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.ACTION),               getSideLabel(side)));
            if (size != null) rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.SIZE),             size.toString()));
            if (S.isNotNull(price))    rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.PRICE),    price));
            if (S.isNotNull(exchange)) rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.EXCHANGE), exchange));
            if (S.isNotNull(tradeTime))      rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.TIME),           tradeTime));
            if (S.isNotNull(account))        rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.ACCOUNT),        account));
            if (S.isNotNull(comissionStr))   rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.COMMISSION),     comissionStr));
            if (S.isNotNull(netAmountStr))   rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.NET_AMOUNT),     netAmountStr));
            if (S.isNotNull(realizedPnlStr)) rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.REALIZED_PNL),   realizedPnlStr));
            
            // The exchange and order identifiers always come after the trade values.
            if (S.isNotNull(exchExecId))  rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.EXCH_EXEC_ID), exchExecId));
            if (S.isNotNull(exchOrderId)) rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.EXCH_ORDER_ID), exchOrderId));
            if (S.isNotNull(orderId))     rows.add( new TradeDetailsActivity$TradeTableRow( res.getString(R.string.ORDER_ID),          orderId));
            
            // The list redraws only after this call, so it must follow the rebuild.
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 'B' and 'S' map to localized labels; any other character shows "?".
     */
    private String getSideLabel(Character side) {
        char s = side;
        if ( s == 'B') {
            return getResources().getString(R.string.BOUGHT);
        } else if( s == 'S' ) {
            return getResources().getString(R.string.SOLD);
        } else {
            return "?";
        }

    }
}
