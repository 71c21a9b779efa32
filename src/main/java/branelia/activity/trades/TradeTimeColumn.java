package branelia.activity.trades;

import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public class TradeTimeColumn extends BaseTradeColumn {
    protected static final int columnWidth = L.getInteger(2131230765);
    
    public TradeTimeColumn() {
        super( "t.tm", 
               columnWidth,
               3,
               L.getString(2131493322));
        // Sorts the displayed time text as strings, so the order follows the text from
        // getTradeTimeHMS.
        sorter( Sorter.STRING_SORTER);
    }
    
    /**
     * The time column cannot be removed from the table.
     */
    @Override public boolean removable() {
        return false;
    }
    
    /**
     * The time column uses its own header cell layout.
     */
    @Override public int headerCellLayoutId() {
        return 2130903263;
    }
    
    @Override public long getMktDataField() { return 16L; }
    
    @Override protected String getDisplayText(TradesTableRow row) {
        return row.getTradeTimeHMS();
    }
}
