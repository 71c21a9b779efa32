package branelia.activity.base;

import amc.table.BaseTableRow;

import android.view.View;

import branelia.shared.ui.table.TextColumnViewHolder;

class ColumnTitleColumn$1 extends TextColumnViewHolder {
	final ColumnTitleColumn column;
	
	ColumnTitleColumn$1(ColumnTitleColumn columntitlecolumn, View view, int i) {
		super(view, i);
		column = columntitlecolumn;
	}

	@Override
	protected String getText(BaseTableRow rowItem) {
		// The cast relies on the editor adapter holding only ColumnsEditorTableRow rows; a row
		// with no column gives an empty caption.
		return ((ColumnsEditorTableRow)rowItem).getCaption();
	}
}
