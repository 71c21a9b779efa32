/*
 * A table column for a record's low price, with id "q.low", right-aligned and requesting the LOW
 * market data field. configurable() pairs it with the double sorter. Its view holder reads the
 * value through obtainRecordValue, casting the record to Record, and after the base update it has
 * PriceRenderer prepare the text view.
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

public class LowColumn extends MktDataColumn {

	public LowColumn(int fixedWidthPercent) {
		super( "q.low", fixedWidthPercent, Gravity.RIGHT, R.id.COLUMN_6, new String[] { L.getString(R.string.LOW) } );
	}

	public static Column<? extends BaseTableRow> configurable() {
	    return configurable( new LowColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
	}

	@Override
	public long getMktDataField() {
		return MktDataField.LOW;
	}

	@Override protected String obtainRecordValue(AbstractRecord r) {
		return ((Record)r).low();
	}

	@Override
	public ViewHolder createViewHolder(View parent) {
    	int tvRes = cellResourceId();
		return new RecordMktColumnViewHolder( parent, tvRes, weight() ) {
			@Override protected String getValue( AbstractRecord record) {
				return LowColumn.this.obtainRecordValue( record);
			}
			// As in HighColumn, the base update runs before the price is prepared.
			@Override protected void update( BaseTableRow row, int mode) {
				super.update( row, mode);
				PriceRenderer.prepare( getCashPriceSupport( row), textView(), getText( row) );
			}
		};
	}

}
