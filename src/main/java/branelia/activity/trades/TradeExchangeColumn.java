package branelia.activity.trades;

import branelia.shared.i18n.L;

import trades.Trade;

public class TradeExchangeColumn extends BaseTradeColumn {
    private static final int columnWidth = L.getInteger(2131230761);
    /**
     * The column name uses a different string from the header title.
     */
    @Override public String columnName() { return L.getString( 2131493041);  }

    public TradeExchangeColumn() {
        super("t.ex", 
               columnWidth,
               5,
               L.getString(2131493042));
    }

    @Override public long getMktDataField() { return 1024L; }
    
    /**
     * Expects a non-null trade; the shared view holder checks this before calling.
     */
    @Override protected String getDisplayText(TradesTableRow row) {
        Trade trade = row.trade();
        return trade.exchange();
    }
}
