/*
 * Defines the position-size cell. Its text comes from the record's formatted position, and the
 * value getter also shows or hides the text view and its prefix view together; fake rows hide both
 * without touching a record.
 */
package branelia.shared.ui.table;

import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import contract.ConidEx;

import control.AbstractRecord;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;

import utils.S;

public class PositionColumn extends MktDataColumn {
	public PositionColumn() {
		super( Integer.MAX_VALUE, Gravity.CENTER_HORIZONTAL, R.id.position, "" );
	}

	@Override public long getMktDataField() {
		return MktDataField.FORMATTED_POSITION;
	}

	@Override public ViewHolder createViewHolder( View view) {
		final View prefix = view.findViewById( R.id.position_prefix);
		return new RecordMktColumnViewHolder(view, R.id.position, weight() ) {
			@Override protected String getValue( AbstractRecord record) {
				String pos = ((Record)record).formattedPosition();
				ConidEx conidEx = record.conidExchObj();
				// Both views are hidden for a missing contract, a combo, a string S.isNotNull
				// rejects, or the literal "0", so a flat position shows nothing.
				final boolean hidenStatus = conidEx==null || conidEx.isCombo() || !S.isNotNull( pos) || pos.equals( "0");
				textView().setVisibility( hidenStatus ? View.GONE : View.VISIBLE);
				prefix.setVisibility( hidenStatus ? View.GONE : View.VISIBLE);
				return pos;
			}

			@Override public void update(BaseTableRow row) {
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

			@Override protected boolean forceAcceptDelayedData( BaseQuotesTableRow row) {
				// Returning true lets delayed data update this cell, and highlighting stays off.
				return true;
			}
		};
	}
}
