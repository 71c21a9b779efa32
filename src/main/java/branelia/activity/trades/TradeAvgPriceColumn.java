/*
 * Column that shows each trade's price string right-aligned, with a shorter title available
 * through shortTitle.
 */
package branelia.activity.trades;

import android.view.Gravity;

import branelia.R;
import branelia.shared.i18n.L;

import trades.Trade;

public class TradeAvgPriceColumn extends BaseTradeColumn {
    protected static final int columnWidth = L.getInteger(R.integer.trade_avg_price_column_weight);
    @Override public String shortTitle()   { return L.getString( R.string.AVG_PX); }

    public TradeAvgPriceColumn() {
        super( "t.ap", 
               columnWidth, 
               Gravity.RIGHT, 
               L.getString( R.string.AVG_PRICE));
    }

    @Override public long getMktDataField() { return 64L; }

    @Override protected String getDisplayText(TradesTableRow row) {
        Trade trade = row.trade();
        // The price is already a string, so it is shown unformatted, and through the base default
        // it is also the sort value.
        return trade.price();
    }
}
