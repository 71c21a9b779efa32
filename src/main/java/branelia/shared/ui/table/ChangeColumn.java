/*
 * A single column that switches between change price in mode 0 and change percent in any other
 * mode, for both the cell text and the market-data field it reports.
 */
package branelia.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class ChangeColumn extends MktDataColumn {
	private static final int WEIGHT = L.getInteger( R.integer.change_column_width_percent );
	
	public ChangeColumn() {
		super( 1340, WEIGHT, Gravity.RIGHT, R.id.COLUMN_2,
				L.getString( R.string.CHANGE), 
				L.getString( R.string.CHANGE_PCT) );
	}

	@Override
	public long getMktDataField() {
		return currentMode() == 0 ? MktDataField.CHANGE_PRICE : MktDataField.CHANGE_PERCENT;
	}

	@Override
	public ViewHolder createViewHolder(View view) {
		// Width comes from the WEIGHT constant rather than weight(), and -1 is passed as the cell
		// id.
		return new BaseChangeColumnViewHolder(view, -1, WEIGHT) {
			@Override
			protected String getRecordValue( Record rec) {
				return ChangeColumn.this.currentMode() == 0 ? rec.changePrice() : rec.changePercent();
			}
		};
	}
}
