/*
 * Column that shows each trade's commission, right-aligned, with a shorter title through
 * shortTitle.
 */
package branelia.activity.trades;

import android.view.Gravity;

import branelia.R;
import branelia.shared.i18n.L;

import trades.Trade;

public class TradeCommissionColumn extends BaseTradeColumn {
    private static final int columnWidth = L.getInteger(R.integer.trade_comission_column_weight);
    @Override public String shortTitle() { return L.getString( R.string.COMM); }

    public TradeCommissionColumn() {
        super("t.co", 
               columnWidth,
               Gravity.RIGHT,
               L.getString(R.string.COMMISSION));
    }

    @Override public long getMktDataField() { return 2048L; }

    @Override protected String getDisplayText( TradesTableRow row) {
        Trade trade = row.trade();
        Double comission = trade.comission();
        // A null commission gives no text; otherwise the value prints in Double form, for example
        // 1.5 shows as "1.5" and 2 as "2.0".
        return comission==null ? null : comission.toString();
    }
}
