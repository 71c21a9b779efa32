/*
 * Defines the average daily volume column, identified as q.avg.vol, right-aligned, sorted as
 * doubles and given the shorter AVG_VOL title. Its view holder displays the record's average daily
 * volume string unchanged. The configurable factory builds it with CONFIGURABLE_WEIGHT.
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

public class AvgDailyVolumeColumn extends MktDataColumn {
	@Override
	public String shortTitle() {
	    return L.getString( R.string.AVG_VOL);
	}

	public AvgDailyVolumeColumn(int weight) {
	    super( "q.avg.vol", weight, Gravity.RIGHT, R.id.COLUMN_6, new String[] {L.getString(R.string.AVG_DAILY_VOLUME)});
    }
	
	public static Column<? extends BaseTableRow> configurable() {
        return configurable( new AvgDailyVolumeColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
    }
	
    @Override
    public long getMktDataField() {
        return MktDataField.AVG_DAILY_VOL;
    }

    @Override
    protected String obtainRecordValue(AbstractRecord record){
        // The cast fails with ClassCastException for a record that is not a Record.
        return ((Record) record).avgDailyVolume();
    }


	@Override
    public ViewHolder createViewHolder(final View view) {
	    int textFieldId = cellResourceId();
	    return new RecordMktColumnViewHolder(view, textFieldId, weight()) {
            @Override
            protected String getValue(AbstractRecord record) {
                // Delegates to the column's own method, so an override of obtainRecordValue
                // changes what the holder shows as well.
                return AvgDailyVolumeColumn.this.obtainRecordValue(record);
            }
        };
    }
}
