/*
 * Placeholder quote row built with a null quote item, so it can sit in the row list while its
 * subscribe and unsubscribe do nothing and its symbol and description are null.
 */
package branelia.activity.quotes;

import control.IRecordListener;

import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.ui.table.IFakeRow;

public class QuotesTableFakeRow extends QuotesTableRow implements IFakeRow {
    public QuotesTableFakeRow() {
        super(null);
    }

    @Override
    public void subscribe(IRecordListener recordListener, boolean isScannerAlert) {}

    @Override
    public void unsubscribe(IRecordListener recordListener, boolean isScannerAlert) {}

    @Override
    public String getSymbolString() {
        return null;
    }

    
    @Override
    public String getDescription() {
    	return null;
    }
}
