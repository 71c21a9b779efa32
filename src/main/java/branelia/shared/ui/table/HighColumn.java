/*
 * A table column for a record's high price, with id "q.high", right-aligned and requesting the
 * HIGH market data field. configurable() pairs it with the double sorter. Its view holder reads
 * the value through obtainRecordValue and, after the base update, has PriceRenderer prepare the
 * text view with the row's cash price support.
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

public class HighColumn extends MktDataColumn {

	public HighColumn(int fixedWidthPercent) {
		super( "q.high", fixedWidthPercent, Gravity.RIGHT, R.id.COLUMN_6, new String[] { L.getString(R.string.HIGH) } );
	}

	public static Column<? extends BaseTableRow> configurable() {
	    return configurable( new HighColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
	}
	
	@Override
	public long getMktDataField() {
		return MktDataField.HIGH;
	}

	@Override
	protected String obtainRecordValue(AbstractRecord r) {
		return ((Record)r).high();	
	}
	
	@Override
	public ViewHolder createViewHolder(View parent) {
    	int tvRes = cellResourceId();
		return new RecordMktColumnViewHolder( parent, tvRes, weight() ) {
			@Override protected String getValue( AbstractRecord record) {
				return HighColumn.this.obtainRecordValue( record);
			}
			// The base update runs first and the price is prepared afterwards, the reverse of
			// LastColumn's order.
			@Override protected void update(BaseTableRow row, int mode) {
				super.update( row, mode);
				PriceRenderer.prepare( getCashPriceSupport( row), textView(), getText( row) );
			}
		};
	}
}
