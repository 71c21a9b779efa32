/*
 * Placeholder quotes row without a quote item: subscribing and unsubscribing do nothing, and
 * description and symbol are null.
 */
package branelia.shared.activity.quotes;

import control.IRecordListener;

import branelia.shared.ui.table.IFakeRow;

public class QuotesTableFakeRow extends QuotesTableRow implements IFakeRow {

	public QuotesTableFakeRow() {
		super(null);
	}

	@Override public void subscribe(IRecordListener recordListener, boolean carryOnSubscription) { }
	@Override public void unsubscribe(IRecordListener recordListener, boolean carryOnSubscription) { }
	
	@Override public String getDescription() { return null; }
	@Override public String getSymbolString() { return null;}
	
}
