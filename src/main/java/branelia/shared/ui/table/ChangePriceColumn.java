/*
 * Change-price column that spans two header columns and picks the portrait or landscape weight
 * when it is built. The cell shows the Record's formatted change price, but its view holder first
 * prepares PriceRenderer with the raw change price and only then lets the base update render the
 * text.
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

public class ChangePriceColumn extends MktDataColumn implements Column.ISpanColumnHeader {

	private static final int WEIGHT = L.getInteger( R.integer.change_price_column_width_percent );
	private static final int WEIGHT_LANDSCAPE = L.getInteger( R.integer.change_price_column_width_percent_landscape );
	
	@Override public String shortTitle() {
		return L.getString( R.string.CHG );
	}

	public ChangePriceColumn() {
		this( true);
	}

	public ChangePriceColumn(boolean inPortraitNow) {
		// A true argument selects the portrait weight and false selects the landscape weight; the
		// no-argument constructor passes true.
		super("q.ch", inPortraitNow ? WEIGHT : WEIGHT_LANDSCAPE, Gravity.RIGHT, R.id.COLUMN_2,
				L.getString( R.string.CHANGE_PRICE) );
	}

    public static Column<? extends BaseTableRow> configurable() {
    	return configurable( new ChangePriceColumn(), Sorter.DOUBLE_SORTER);
    }
    
    @Override
	public long getMktDataField() {
		return MktDataField.CHANGE_PRICE;
	}

    @Override
	protected String obtainRecordValue(AbstractRecord rec) {
		return ((Record)rec).changePrice();
	}
	
	@Override
	public ViewHolder createViewHolder(View rootView) {
		final int cellResourceId = cellResourceId();
		// R.id.change_price is used when the column has no positive cell id.
		return new BaseChangeColumnViewHolder(rootView, cellResourceId > 0 ? cellResourceId : R.id.change_price, weight() ) {
			@Override
			protected String getRecordValue( Record rec) {
				return rec.changePriceFormatted();
			}
			@Override
			protected void update(BaseTableRow rowObj, int mode) {
				// Preparation gets the unformatted value from getChangeValue, while the displayed
				// text comes from getRecordValue.
				PriceRenderer.prepare( getCashPriceSupport(rowObj), textView(), getChangeValue(rowObj) );
				super.update(rowObj, mode);
			}
			private String getChangeValue(BaseTableRow rowObj) {
				AbstractRecord rec = MktDataColumn.getTableRowRecord(rowObj);
				// Rows whose record is not a Record give an empty string for preparation.
				return rec instanceof Record ? ((Record)rec).changePrice()  : "";
			}
		};
	}

	@Override
	public int span() {
		return 2; // a single Change column becomes 2 column wide
	}
}
