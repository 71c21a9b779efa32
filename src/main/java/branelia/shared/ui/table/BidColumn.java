/*
 * Bid price column: it reports the bid-price market-data field and reads the bid from a Record.
 * Its view holder can show a placeholder for combos and prepares PriceRenderer before the base
 * update draws the cell.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import build.BuildId;

import contract.ConidEx;

import control.AbstractRecord;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.sort.Sorter;

import utils.S;

public class BidColumn extends MktDataColumn {

	/**
	 * Landscape width percentage read from resources and used by the no-argument constructor.
	 */
	private static final int WEIGTH = L.getInteger( R.integer.bid_column_width_percent_landscape );

	public BidColumn() {
		this( WEIGTH);
	}
	
	public BidColumn(int weight) {
		super("q.bid", weight, Gravity.RIGHT, R.id.COLUMN_5, L.getString( R.string.BID) );
	}
	
    public static Column<? extends BaseTableRow> configurable() {
        // The configurable variant uses CONFIGURABLE_WEIGHT and Sorter.DOUBLE_SORTER.
        return configurable( new BidColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
    }
    
    @Override
	public long getMktDataField() {
		return MktDataField.BID_PRICE;
	}

    @Override
	protected String obtainRecordValue(AbstractRecord rec) {
		return ((Record)rec).bidPrice();
	}
	
	@Override
	public ViewHolder createViewHolder(final View rootView) {
		final int cellResourceId = cellResourceId();
		// A positive cell resource id set on the column wins; otherwise the holder uses
		// R.id.bid_price.
		return new RecordMktColumnViewHolder(rootView, cellResourceId > 0 ? cellResourceId : R.id.bid_price, weight() ) {
			@Override
			protected String getValue(AbstractRecord rec) {
				String res =  BidColumn.this.obtainRecordValue(rec);
				ConidEx conIdEx = rec.conidExchObj();
				// A value S.isNull treats as missing is shown as " - " only when all of these
				// hold: non-tablet build, portrait orientation right now, and a combo contract;
				// otherwise the raw value is returned.
				if (!BuildId.IS_TABLET && S.isNull(res)   && SharedFactory.getUIUtil().inPortraitNow(rootView.getContext() ) 
						&& conIdEx != null && conIdEx.isCombo()) {
					res = " - ";
				}
				return res;
			}
			@Override
			protected void update(BaseTableRow rowObj, int mode) {
				// PriceRenderer is prepared with the row's cash price support and current text
				// before super.update renders the cell.
				PriceRenderer.prepare( getCashPriceSupport(rowObj), textView(), getText(rowObj) );
				super.update(rowObj, mode);
			}	
		};
	}
}
