package branelia.activity.trades;

import amc.table.BaseTableRow;

/**
 * One name/value line of the details list. Both values are set only in the constructor, and clicks
 * do nothing.
 */
public class TradeDetailsActivity$TradeTableRow extends BaseTableRow {
    private String name;
    private String value;
    
    public String name()  { return name; }
    public String value() { return value; }
    
    public TradeDetailsActivity$TradeTableRow(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    @Override public void actionPerformed(Object source) {}
}
