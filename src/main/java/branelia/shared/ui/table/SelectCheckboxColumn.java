/*
 * Narrow right-aligned column whose checkbox mirrors and edits the selection state of rows that
 * implement ISelectableRow. Each update rebinds the checkbox listener to the current row. Rows
 * that are not removable get an invisible checkbox.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import branelia.shared.R;

public class SelectCheckboxColumn extends Column {
	/**
	 * Rows implement this to take part in checkbox selection; removable decides whether the
	 * checkbox is shown.
	 */
	public interface ISelectableRow {
		void setSelected( boolean selected ); 
		boolean isSelected();
		boolean removable();
	}
	
	public SelectCheckboxColumn() {
		super( 10, Gravity.RIGHT, -1, "" );
	}
	
	@Override public ViewHolder createViewHolder(View parent) {
		return new SelectCheckboxColumnViewHolder( parent );
	}
	
	private static class SelectCheckboxColumnViewHolder extends ViewHolder {
		private CheckBox m_checkbox;

		public SelectCheckboxColumnViewHolder(View parent) {
			super( parent );
			m_checkbox = (CheckBox)parent.findViewById( R.id.check_id );
		}

		@Override public void update(BaseTableRow tableRow) {
			if ( tableRow instanceof ISelectableRow && m_checkbox != null ) {
				// The old listener is removed before setChecked runs. Otherwise, setting the new
				// row's state would fire the previous row's listener and change that row's
				// selection.
				m_checkbox.setOnCheckedChangeListener( null );
				final ISelectableRow selectable = (ISelectableRow)tableRow;
				boolean removable = selectable.removable();
				if ( removable ) {
					m_checkbox.setChecked( selectable.isSelected() );
					m_checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						
						@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							selectable.setSelected( isChecked );
						}
					});
				}
				// INVISIBLE keeps the checkbox's space so rows stay aligned. Rows that are not
				// ISelectableRow, and holders without a checkbox view, are left unchanged.
				m_checkbox.setVisibility( removable ? View.VISIBLE : View.INVISIBLE );
			}
		}
	}
}
