/*
 * Bid size column: it reads the bid size from a Record, reports the bid-size market-data field,
 * and supplies a shorter title from resources.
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

public class BidSizeColumn extends MktDataColumn {

	@Override public String shortTitle() {
		return L.getString( R.string.BID_SZ );
	}
	
	/**
	 * There is no default constructor, so callers must always give a width weight.
	 */
	public BidSizeColumn(int weight) {
		super("q.bid.sz", weight, Gravity.RIGHT, R.id.COLUMN_6, L.getString( R.string.BID_SIZE) );
	}

    public static Column<? extends BaseTableRow> configurable() {
        return configurable( new BidSizeColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
    }
    
	@Override
	public long getMktDataField() {
		return MktDataField.BID_SIZE;
	}

	@Override
	protected String obtainRecordValue(AbstractRecord rec) {
		return ((Record)rec).bidSize();
	}
	
	@Override
	public ViewHolder createViewHolder(View view) {
		final int textFieldId =  cellResourceId();
		// The cell id is passed as is, with no fallback view id; the holder only overrides how the
		// value is read.
		return new RecordMktColumnViewHolder(view, textFieldId, weight()) {
			@Override
			protected String getValue(AbstractRecord rec) {
				return BidSizeColumn.this.obtainRecordValue(rec);
			}
		};
	}
}
