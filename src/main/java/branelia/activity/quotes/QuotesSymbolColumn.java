/*
 * Symbol column for the quotes table, with id "q.sy" and a width weight read once from an integer
 * resource when the class loads.
 */
package branelia.activity.quotes;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.SymbolColumn;

public class QuotesSymbolColumn extends SymbolColumn {
    protected static final int widthWeight = L.getInteger(R.integer.contract_column_width_percent);

    public QuotesSymbolColumn() {
        super("q.sy", widthWeight);
    }
}
