/*
 * Right-aligned column that shows the scanner result value of each scanner row. The holder reads
 * scanData from the row's ScannerRecord and derives the market-data show mode from that same
 * record. On tablets it then colors the text according to the text the base update has just set.
 */
package branelia.shared.ui.table;

import amc.scanner.ScannerQuoteRow;
import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

import scanner.ScannerRecord;

public class ScannerDataColumn extends Column {
	/**
	 * Tablets use a weight of 20 and phones 25. The same value is passed to the holder as its
	 * screen-width percentage.
	 */
	private static final int WEIGHT = BuildId.IS_TABLET ? 20 : 25;
	
	public ScannerDataColumn() {
		super( WEIGHT, Gravity.RIGHT, R.id.COLUMN_2, "" );
	}

	@Override public ViewHolder createViewHolder(View parent) {
		return new ViewHolder( parent, R.id.CHANGE );
	}
	
	private static class ViewHolder extends BaseMktColumnViewHolder {
		public ViewHolder(View parent, int textFieldId) {
			super( parent, textFieldId, WEIGHT );
		}

		@Override protected String getText(BaseTableRow tableRow) {
			// Rows of any other type show an empty string. A ScannerQuoteRow's record is cast to
			// ScannerRecord here.
			return tableRow instanceof ScannerQuoteRow ? ((ScannerRecord)((ScannerQuoteRow)tableRow).record()).scanData() : "";
		}
		
		@Override protected int getMktDataShowMode(BaseTableRow tableRow) {
			int res = 3;
			// Scanner rows that reach this point must carry a ScannerRecord, since its exchange is
			// read directly. Other rows keep mode 3.
			if ( tableRow instanceof ScannerQuoteRow && !( tableRow instanceof IFakeRow ) ) {
				ScannerQuoteRow sRow = (ScannerQuoteRow)tableRow;
				final ScannerRecord rec = (ScannerRecord)sRow.record();
				res = BaseUIUtil.getMktDataShowMode( rec, rec.getExchangeOrListingExchange(), sRow.forceAcceptDelayedData() );
			}
				
			return res;
		}
		
		@Override public void update(BaseTableRow tableRow) {
			// The color is chosen after super.update because getMarketTextColor reads the text
			// that the base update has just written.
			super.update( tableRow );
			if ( BuildId.IS_TABLET )
				textView().setTextColor( SharedFactory.getUIUtil().getMarketTextColor( textView().getText().toString() ) );
		}
	}
}
