/*
 * Base for single-cell columns whose values come from rows implementing IMktDataRow. Subclasses
 * supply the text in getMktDataText, which the inner holder displays and which also serves as the
 * sort value by default. The constructor marks the column configurable and uses the COLUMN_0 cell
 * with one title. Rows of other types get null text and a null sort value.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.shared.R;

public abstract class BaseMktDataColumn extends Column {

	public BaseMktDataColumn(String columnId, int weight, int align, String title) {
		super(columnId, weight, align, R.id.COLUMN_0, new String[]{title});
		configurable(this);
	}

	abstract protected String getMktDataText(IMktDataRow mktDataRow);
	
	protected Object getMktDataValueForSort(IMktDataRow mktDataRow) {
		return getMktDataText( mktDataRow );
	}
	
	@Override
	public ViewHolder createViewHolder(View view) {
		int textFieldId = cellResourceId();
		// The column weight doubles as the cell's width percentage.
		return new BaseMktTextViewHolder(view, textFieldId, weight());
	}

	@Override
	public Object getValueForSort(BaseTableRow row) {
		Object ret = null;
		if (row instanceof IMktDataRow) {
			IMktDataRow mktDataRow = (IMktDataRow)row;
			ret = getMktDataValueForSort(mktDataRow);
		}
		return ret;
	}

	protected class BaseMktTextViewHolder extends FixedColumnTextViewHolder implements IExtraWidthSupport {

		public BaseMktTextViewHolder(View parent, int textFieldId, int widthPercentage) {
			super(parent, textFieldId, widthPercentage);
		}
		
		@Override
		protected String getText(BaseTableRow row) {
			String ret = null;
			if (row instanceof IMktDataRow) {
				IMktDataRow mktDataRow = (IMktDataRow)row;
				ret = BaseMktDataColumn.this.getMktDataText(mktDataRow);
			}
			return ret;
		}

        @Override
		public void update(BaseTableRow row) {
            super.update(row);
            final TextView textView = textView();
            // Gravity is reapplied from the column's align on every update.
            textView.setGravity(BaseMktDataColumn.this.align());
        }

        @Override
        public void extraWidth(int extraWidth) {
            final TextView view = textView();
            if (view instanceof FixedColumnTextView) {
                FixedColumnTextView adjustableTextField = (FixedColumnTextView)view;
                adjustableTextField.extraWidth(extraWidth);
            }
        }

	}

}
