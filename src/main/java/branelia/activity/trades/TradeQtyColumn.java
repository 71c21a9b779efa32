package branelia.activity.trades;

import branelia.shared.i18n.L;

import trades.Trade;

public class TradeQtyColumn extends BaseTradeColumn {
    private static final int columnWidth = L.getInteger(2131230763);
    @Override public String columnName() { return L.getString( 2131493214);  }
    
    public TradeQtyColumn() {
        super("t.qt", 
               columnWidth,
               5, 
               L.getString(2131493216));
    }

    @Override public long getMktDataField() { return 32L; }

    /**
     * The quantity column cannot be removed from the table.
     */
    @Override public boolean removable() {
        return false;
    }

    /**
     * A null size gives null text. Otherwise the text is Integer.toString with no grouping, e.g.
     * 1500 gives "1500".
     */
    @Override protected String getDisplayText(TradesTableRow row) {
        Trade trade = row.trade();
        Integer size = trade.size();
        return size==null ? null : size.toString();
    }
}
