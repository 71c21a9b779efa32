/*
 * Market data column that shows a record's volume. It picks a portrait or landscape width
 * percentage from resources. Its VOLUME field is ORed into TableAdapter.getColumnsMktDataField,
 * and its view holder reads the volume from the record.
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

public class VolumeColumn extends MktDataColumn {
	private static final int WEIGHT 			= L.getInteger(R.integer.volume_column_width_percent);
	private static final int WEIGHT_LANDSCAPE 	= L.getInteger(R.integer.volume_column_width_percent_landscape);

	public VolumeColumn() {
		this(true);
	}
	
	public String shortTitle() { return L.getString(R.string.VOL); }
	
	public VolumeColumn(boolean isPortrait) {
		super("q.volume", isPortrait ?  WEIGHT : WEIGHT_LANDSCAPE, Gravity.RIGHT, R.id.COLUMN_4,
				new String[] { L.getString(R.string.VOLUME) });
	}

	public static Column<? extends BaseTableRow> configurable() {
		// Wraps a portrait instance with DOUBLE_SORTER for sorting.
		return configurable( new VolumeColumn(), Sorter.DOUBLE_SORTER);
	}

	@Override
	public long getMktDataField() {
		return MktDataField.VOLUME;
	}

	@Override
	protected String obtainRecordValue(AbstractRecord record) {
		return ((Record)record).volume();
	}

	public ViewHolder createViewHolder(View view) {
		int resourceId = cellResourceId();
		// A non-positive configured cell id falls back to the R.id.volume view.
		if (resourceId <= 0)
			resourceId = R.id.volume;
		
		return new RecordMktColumnViewHolder( view, resourceId, weight() ) {
			protected String getValue(AbstractRecord record) {
				return obtainRecordValue(record);
			}
		};
	}

}
