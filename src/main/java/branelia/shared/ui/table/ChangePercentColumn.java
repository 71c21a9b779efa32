/*
 * Change-percent column whose width is fixed at construction from separate portrait and landscape
 * weights in resources. It reports the change-percent market-data field and shows the Record's
 * change percent.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import control.AbstractRecord;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public class ChangePercentColumn extends MktDataColumn {
	private static final int WEIGHT = L.getInteger( R.integer.change_percent_column_width_percent );
	private static final int WEIGHT_LANDSCAPE = L.getInteger( R.integer.change_percent_column_width_percent_landscape );

	public ChangePercentColumn() {
		// The no-argument form uses the portrait weight.
		this( true);
	}

	@Override public String shortTitle() {
		return L.getString( R.string.PCT_CHANGE );
	}

	public ChangePercentColumn(boolean inPortraitNow) {
		super("q.ch.pct", inPortraitNow ? WEIGHT : WEIGHT_LANDSCAPE, Gravity.RIGHT, R.id.COLUMN_3, L.getString( R.string.PCT_CHANGE_FULL) );
	}
	
    public static Column<? extends BaseTableRow> configurable() {
        // The configurable variant is built with the portrait weight rather than
        // CONFIGURABLE_WEIGHT, and sorts with Sorter.DOUBLE_SORTER.
        return configurable( new ChangePercentColumn(), Sorter.DOUBLE_SORTER);
    }
    
	@Override 
	public long getMktDataField() {
		return MktDataField.CHANGE_PERCENT;
	}

	@Override
	protected String obtainRecordValue(AbstractRecord rec) {
		return ((Record)rec).changePercent();
	}
	
	@Override
	public ViewHolder createViewHolder(View view) {
		final int cellResourceId = cellResourceId();
		// Falls back to R.id.change_percent when the column has no positive cell id.
		return new BaseChangeColumnViewHolder(view, cellResourceId > 0 ? cellResourceId : R.id.change_percent, weight() ) {
			@Override
			protected String getRecordValue( Record rec) {
				return ChangePercentColumn.this.obtainRecordValue(rec);
			}
		};
	}
}
