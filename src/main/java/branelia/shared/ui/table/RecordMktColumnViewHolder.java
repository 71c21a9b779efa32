/*
 * Base holder for market-data cells whose text is a single record field. Subclasses supply
 * getValue. getText fetches the row's record through MktDataColumn and returns an empty string
 * when there is none. The show mode comes from the record, the exchange and the delayed-data flag,
 * and extra width is passed on to FixedColumnTextView.
 */
package branelia.shared.ui.table;

import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import control.AbstractRecord;

import branelia.shared.util.BaseUIUtil;

public abstract class RecordMktColumnViewHolder extends BaseMktColumnViewHolder implements IExtraWidthSupport {

	public RecordMktColumnViewHolder(View parent, int textFieldId, int screenWidthPercentage) {
		super( parent, textFieldId, screenWidthPercentage );
	}

	@Override protected int getMktDataShowMode(BaseTableRow tableRow) {
		// Non-quote rows and IFakeRow rows keep the default mode of 3. Quote rows take the mode
		// computed from their record, their exchange or listing exchange, and
		// forceAcceptDelayedData.
		int mktDataMode = 3;
		if ( tableRow instanceof BaseQuotesTableRow && !( tableRow instanceof IFakeRow ) ) {
			final BaseQuotesTableRow qRow = (BaseQuotesTableRow)tableRow;
			mktDataMode = BaseUIUtil.getMktDataShowMode( qRow.record(), qRow.quoteItem().getExchangeOrListingExchange(), forceAcceptDelayedData( qRow ) );
		}
		return mktDataMode;
	}
	
	/**
	 * By default the row decides whether delayed data is accepted; subclasses may override this.
	 */
	protected boolean forceAcceptDelayedData(BaseQuotesTableRow row) {
		return row.forceAcceptDelayedData();
	}

	abstract protected String getValue(AbstractRecord rec); 
	
	@Override protected String getText(BaseTableRow tableRow) {
		final AbstractRecord rec = MktDataColumn.getTableRowRecord( tableRow );
		return rec == null ? "" : getValue( rec );
	}

	//IExtraWidthSupport implementation...
	@Override public void extraWidth(int extraWidth) {
		TextView textView = textView();
		// Text views of any other type ignore the extra width.
		if ( textView instanceof FixedColumnTextView ) {
			FixedColumnTextView adjustableTextField = (FixedColumnTextView)textView;
			adjustableTextField.extraWidth( extraWidth );
		}
	}
}
