/*
 * Screen that shows one trade's details as a name/value list. The activity reads the execution id,
 * symbol and info text from intent extras, then reuses a retained TradeDetailsSubscription or
 * creates a new one. That subscription asks Control for the trade, handing it a
 * TradeDetailsProcessor, which forwards the callback back to the subscription. The subscription
 * stores the trade and posts it to the bound activity's UI thread, where onTradeDetails rebuilds
 * the rows and refreshes the adapter. Because the subscription keeps the last trade, a newly bound
 * activity is refilled from it at bind time.
 */
package branelia.activity.trades;

import amc.datamodel.trades.TradeDetailsUtils;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import control.Control;
import control.MktDataAvailability;

import java.util.ArrayList;
import java.util.Calendar;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.TableAdapter;
import branelia.shared.ui.table.ViewHolder;

import trades.ITradeDetailsProcessor;
import trades.Trade;

import utils.S;

/**
 * Holds one adapter and the current subscription. getSubscription returns whichever subscription
 * initActivity selected.
 */
public class TradeDetailsActivity extends BaseActivity implements INavMenuHeaderContainer {
    private TradeAdapter adapter;
    private TradeDetailsSubscription subscription;

    @Override protected BaseSubscription getSubscription() {
        return getTradeDetailsSubscription();
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionMgr.TRADE_DETAILS;
    }
    
    protected TradeDetailsSubscription getTradeDetailsSubscription() {
        return subscription;
    }

    @Override 
    protected void initActivity(Bundle savedInstanceState) {
        final boolean debug = BaseTradeColumn.debugMode;
        
        // Retrieve the subscription
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TradeDetailsSubscription oldSubscription = 
                (TradeDetailsSubscription)locateSubscription();
        
        Intent intent  = getIntent();
        Bundle bundle  = intent.getExtras();
        // Precondition: the intent carries extras, because without them getExtras returns null and
        // this call throws. A missing key leaves execId null for the request.
        String execId  = bundle.getString( "branelia.trade.execId");

        // Restore a saved subscription, else create a new one and add it to the manager
        subscription   = (oldSubscription==null)
                             ? new TradeDetailsSubscription( execId, createSubscriptionKey())
                             : oldSubscription;        

        // The layout must be set before TradeAdapter is built, because its constructor looks up
        // the list view by id and attaches itself to it.
        setContentView(R.layout.trade_details);
        
        // nav menu
        WindowHeaderAdapter headerAdapter = new WindowHeaderAdapter( this, true, MktDataAvailability.BLANK);
        
        adapter = new TradeAdapter(this); 
        
        Bundle extras = getIntent().getExtras();
        String symbol = extras.getString("branelia.trade.symbol");
        String info = extras.getString("branelia.trade.info");
        headerAdapter.setCaption( symbol);
        headerAdapter.setInfo( info);
        
        if (debug) sDisplayFlag = !sDisplayFlag;
    }

    /**
     * In the shown flow this is called from the Runnable the subscription posts to the UI thread.
     * A null trade leaves the current rows as they are. Otherwise the list is cleared and rebuilt,
     * so repeated callbacks never duplicate rows.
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
            
            Calendar calendar = Calendar.getInstance();
            String tradeTime      = TradeDetailsUtils.getTradeTimeStr( trade, calendar);
            String comissionStr   = TradeDetailsUtils.getComissionStr(trade);
            String netAmountStr   = TradeDetailsUtils.getNetAmountStr(trade);
            String realizedPnlStr = TradeDetailsUtils.getRealizedPnlStr(trade);
            
            Resources res = getResources();
            // Each row is added only when its value is present, so the list length varies. The
            // order is fixed: action, size, price, exchange, time, account, the three money
            // fields, then the three ids.
            if (side != null) rows.add( new TradeTableRow( res.getString(R.string.ACTION),               getSideLabel(side)));
            if (size != null) rows.add( new TradeTableRow( res.getString(R.string.SIZE),             size.toString()));
            if (S.isNotNull(price))    rows.add( new TradeTableRow( res.getString(R.string.PRICE),    price));
            if (S.isNotNull(exchange)) rows.add( new TradeTableRow( res.getString(R.string.EXCHANGE), exchange));
            if (S.isNotNull(tradeTime))      rows.add( new TradeTableRow( res.getString(R.string.TIME),           tradeTime));
            if (S.isNotNull(account))        rows.add( new TradeTableRow( res.getString(R.string.ACCOUNT),        account));
            if (S.isNotNull(comissionStr))   rows.add( new TradeTableRow( res.getString(R.string.COMMISSION),     comissionStr));
            if (S.isNotNull(netAmountStr))   rows.add( new TradeTableRow( res.getString(R.string.NET_AMOUNT),     netAmountStr));
            if (S.isNotNull(realizedPnlStr)) rows.add( new TradeTableRow( res.getString(R.string.REALIZED_PNL),   realizedPnlStr));
            
            if (S.isNotNull(exchExecId))  rows.add( new TradeTableRow( res.getString(R.string.EXCH_EXEC_ID), exchExecId));
            if (S.isNotNull(exchOrderId)) rows.add( new TradeTableRow( res.getString(R.string.EXCH_ORDER_ID), exchOrderId));
            if (S.isNotNull(orderId))     rows.add( new TradeTableRow( res.getString(R.string.ORDER_ID),          orderId));
            
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Maps the raw side code: 'B' gives the bought label, 'S' gives the sold label, and anything
     * else gives "?". Unboxing would throw on a null Character, which the caller avoids by
     * checking side first.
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

    /**
     * One name/value pair of the details list; both values are fixed at construction.
     */
    public static class TradeTableRow extends BaseTableRow {
        private String name;
        private String value;

        public String name()  { return name; }
        public String value() { return value; }

        public TradeTableRow(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override public void actionPerformed(Object source) {}
    }

    public static class TradeAdapter extends TableAdapter {
        private final ListView listView;

        /**
         * Passes the row layout and a single TradeDetailColumn to the base, then wires itself into
         * the list view. The activity's content view must already be set, or the lookup returns
         * null.
         */
        public TradeAdapter( Activity activity) {
            super( activity, 
                   R.layout.trade_details_row, 
                   0,
                   new TradeDetailColumn( new String[0]));
            listView = (ListView)activity.findViewById(R.id.trade_details_list);
            listView.setAdapter(this);
        }
    }

    public static class TradeDetailColumn extends Column  {
        public TradeDetailColumn(String[] data) {
            super( 100,
                   Gravity.LEFT,
                   R.id.column_0,  
                   data);
        }

        @Override public ViewHolder createViewHolder( View view) {
            return new TradeViewHolder( view);
        }

        static class TradeViewHolder extends ViewHolder {
            private final TextView nameView;
            private final TextView valueView;

            public TradeViewHolder( View view) {
                super( view);
                nameView = (TextView)view.findViewById( R.id.trade_detail_name);
                valueView = (TextView)view.findViewById( R.id.value);
            }

            /**
             * Rows that are not a TradeTableRow leave both views as they were.
             */
            @Override public void update( BaseTableRow row) {
                if (row instanceof TradeTableRow) {
                    TradeTableRow tradeRow = (TradeTableRow)row;
                    nameView.setText( tradeRow.name());
                    valueView.setText( tradeRow.value());
                } 
            }
        }
    }

    // Passed to Control, which calls back with the requested trade details
    static class TradeDetailsProcessor implements ITradeDetailsProcessor {
        private TradeDetailsSubscription subscription;

        public TradeDetailsProcessor( TradeDetailsSubscription subscription) {
            this.subscription = subscription;
        }

        // ITradeDetailsProcessor implementation
        @Override public void fail( String errorMsg) {
            S.err( "TradeDetailsProcessor fail: " + errorMsg);
        }

        @Override public void onTradeDetails(Trade trade) {
            // Forwards to the subscription
            subscription.onTradeDetails( trade);
        }
    }

    public static class TradeDetailsSubscription extends BaseSubscription {
        private Trade trade; // last received trade, passed again to the activity on bind
        /**
         * Execution id of the trade to request; it is fixed for the subscription's lifetime.
         */
        private final String tradeExecId;

        /**
         * The base class hooks are routed to typed methods. The casts require that the
         * subscription is only attached to a TradeDetailsActivity.
         */
        @Override protected void bind( Activity activity) {
            bindActivity((TradeDetailsActivity)activity);
        }

        @Override protected void cleanup( Activity activity) {
            releaseActivity((TradeDetailsActivity)activity);
        }

        @Override protected void unbind( Activity activity) {
            unbindActivity((TradeDetailsActivity)activity);
        }

        public TradeDetailsSubscription( String tradeExecId, BaseSubscription.SubscriptionKey key) {
            super(key);
            this.tradeExecId = tradeExecId;
            // Registers itself with SubscriptionMgr on creation, and again on every subscribe.
            SubscriptionMgr.setSubscription( this);
        }

        protected void releaseActivity( TradeDetailsActivity activity) {
            // Runs the base cleanup first, then drops the stored trade, so a later bind passes
            // null, which the activity ignores.
            super.cleanup(activity);
            trade = null; // Release any Trade
        }

        /**
         * Unbinding keeps the stored trade, so a rebind can show it again.
         */
        protected void unbindActivity( TradeDetailsActivity activity) {}

        protected void bindActivity( TradeDetailsActivity activity) {
            // Replays the last trade to a newly bound activity. When none has arrived yet, null is
            // passed and the activity keeps its rows.
            onTradeDetails( trade);
        }

        // Request the Control to get trade details
        @Override protected void subscribe() {
            Control control = Control.instance();
            ITradeDetailsProcessor processor = new TradeDetailsProcessor( this);
            // Control is given the processor, not the subscription, and results come back through
            // the processor's callbacks.
            control.requestTrade( tradeExecId, 
                                  7355636,
                                  processor);
            SubscriptionMgr.setSubscription( this);
        }

        @Override protected void unsubscribe() {
            // Clears the stored trade, so a later bind replays null.
            trade = null;
        }

        // Handle the trade details callback and forward the call to the activity
        public void onTradeDetails( final Trade trade) {
            // The trade is stored before the activity check, so a trade that arrives while no
            // activity is bound is still shown on the next bind.
            this.trade = trade; 
            final TradeDetailsActivity activity = (TradeDetailsActivity)activity();
            if (activity != null) {
                // The callback may arrive off the UI thread, so the view update is posted to it.
                // The final locals keep the same activity and trade for the Runnable.
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        activity.onTradeDetails( trade);
                    }
                });
            }

        }
    }
}
