/*
 * Adds a narrow, right-aligned column whose cell shows a delete image for rows that implement
 * IDeletableRow. Rows that are not removable, or that lack the interface, get the image hidden.
 * Rows marked toDelete show the app's delete drawable, and the others show the stock Android
 * delete icon.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import branelia.shared.R;

/** Column contains buttons which show "rows to be deleted" and allows to check/uncheck them */
public class DeleteButtonColumn extends Column {

	public interface IDeletableRow {
	    boolean removable(); // if false - do not display delete cross
		
		boolean toDelete();
		void toDelete(boolean value);
	}
	
	private static class DeleteColumnViewHolder extends ViewHolder {
		private static final int DELETE_IMG = android.R.drawable.ic_menu_delete;
		private static final int TO_DELETE_IMG = R.drawable.delete;
		
		private final ImageView m_delete;
		
		public DeleteColumnViewHolder( View rootView) {
			super( rootView);
			// May be null if the root has no ImageButtonDelete; update then changes nothing.
			m_delete = (ImageView) rootView.findViewById( R.id.ImageButtonDelete);
		}

		@Override public void update(BaseTableRow rowIn) {
		    // True only for IDeletableRow rows whose removable() returns true.
		    boolean mustHaveButton = (rowIn instanceof IDeletableRow) && (!(rowIn instanceof IDeletableRow) || ((IDeletableRow) rowIn).removable());
		    if( mustHaveButton) {
    			if( ((IDeletableRow)rowIn).toDelete() && m_delete != null) {
    				m_delete.setVisibility( View.VISIBLE);
                    m_delete.setImageResource( TO_DELETE_IMG);
    			} else if( m_delete != null) {
    				// row not marked for deletion: show the plain delete image
    				m_delete.setVisibility( View.VISIBLE);
    				m_delete.setImageResource( DELETE_IMG);
    			}
		    } else {
		        if( m_delete != null) {
		            m_delete.setVisibility( View.GONE);
                }
		    }
		}
	}
	
	
	public DeleteButtonColumn() {
		// Weight 10 with one empty title: not switchable, and with no table key its mode is not
		// stored.
		super( 10, Gravity.RIGHT, -1, "");
	}
	
    @Override public ViewHolder createViewHolder(View root) {
        return new DeleteColumnViewHolder( root);
    }
}
