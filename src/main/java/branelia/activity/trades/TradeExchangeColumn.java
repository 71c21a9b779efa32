/*
 * Column that shows each trade's exchange string right-aligned under the short title; columnName
 * gives the longer exchange label.
 */
package branelia.activity.trades;

import android.view.Gravity;

import branelia.R;
import branelia.shared.i18n.L;

import trades.Trade;

public class TradeExchangeColumn extends BaseTradeColumn {
    private static final int columnWidth = L.getInteger(R.integer.trade_exchange_column_weight);
    @Override public String columnName() { return L.getString( R.string.EXCHANGE);  }

    public TradeExchangeColumn() {
        super("t.ex", 
               columnWidth,
               Gravity.RIGHT,
               L.getString(R.string.EXCH));
    }

    @Override public long getMktDataField() { return 1024L; }
    
    @Override protected String getDisplayText(TradesTableRow row) {
        Trade trade = row.trade();
        // The exchange string is displayed as is and, through the base default, also sorted as is.
        return trade.exchange();
    }
}
