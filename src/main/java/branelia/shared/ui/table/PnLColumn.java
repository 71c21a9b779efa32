/*
 * Defines the unrealized profit and loss cell. Its text view and a separate prefix view are shown
 * or hidden together: the value getter sets their visibility as a side effect, and fake rows hide
 * both without reading a record. The text color depends on whether the row's market data is
 * frozen.
 */
package branelia.shared.ui.table;

import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import contract.ConidEx;

import control.AbstractRecord;
import control.MktDataAvailability;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.interfaces.IUIUtil;
import branelia.shared.interfaces.SharedFactory;

import utils.S;

public class PnLColumn extends MktDataColumn {
	public PnLColumn() {
		super( Integer.MAX_VALUE, Gravity.CENTER_HORIZONTAL, R.id.pnl, "" );

	}

	@Override public long getMktDataField() {
		return MktDataField.FORMATTED_UNREALIZED_PNL;
	}

	@Override public ViewHolder createViewHolder( View view) {
		final View prefix = view.findViewById( R.id.pnl_prefix);
		return new RecordMktColumnViewHolder(view, R.id.pnl, weight() ) {
			@Override protected String getValue( AbstractRecord record) {
				String pnl = ((Record)record).formattedUnrealizedPnl();
				ConidEx conidEx = record.conidExchObj();
				// Hidden when there is no contract, when it is a combo, when S.isNotNull rejects
				// the text, or when the value is exactly "0"; "0.00" would still show.
				final boolean hidenStatus = conidEx==null || conidEx.isCombo() || !S.isNotNull( pnl) || pnl.equals( "0");
				textView().setVisibility( hidenStatus ? View.GONE : View.VISIBLE);
				prefix.setVisibility( hidenStatus ? View.GONE : View.VISIBLE);
				return pnl;
			}

			@Override public void update(BaseTableRow row) {
				// Fake rows skip the base update and are hidden directly.
				if ( row instanceof IFakeRow) {
					textView().setVisibility( View.GONE);
					prefix.setVisibility( View.GONE);
				} else {
					super.update( row);
				}
			}

			@Override protected boolean highlightValues() {
				return false;
			}

			@Override protected int getFgColor(BaseTableRow row) {
				AbstractRecord rec = getTableRowRecord( row);
				String availability = rec == null ? null : rec.mktDataAvailability();
				boolean frozen = MktDataAvailability.isFrozen( availability);
				String value = getText( row);
				IUIUtil uiUtil = SharedFactory.getUIUtil();
				// Frozen data picks the position-related color; any other availability, including
				// no record, uses the market color for the value.
				return frozen ? uiUtil.getPositionRelatedTextColor( frozen, value) : uiUtil.getMarketTextColor( value);
			}

			@Override protected boolean forceAcceptDelayedData( BaseQuotesTableRow row) {
				// Returning true lets delayed data update this cell.
				return true;
			}

		};
	}
}
