/*
 * Defines a right-aligned table column for account rows. Its view holders fill a title and a value
 * text view from each AccountBaseRow.
 */
package branelia.shared.activity.account;

import amc.datamodel.account.AccountBaseRow;
import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ViewHolder;

public class AccountColumn extends Column {
    public AccountColumn() {
        // The header starts with the localized UNKNOWN string as its only title until setTitles
        // replaces the list.
        super(50, Gravity.RIGHT, R.id.column_1, L.getString(R.string.UNKNOWN));
    }

    @Override public boolean respectHeaderWeight() {
        return false;
    }
 
    @Override public int resourceId() {
        // A switchable column reports the column_1_multiple id instead of the id given to the base
        // constructor.
        return switchable() ? R.id.column_1_multiple : super.resourceId();
    }
    
    @Override public ViewHolder createViewHolder(View v) {
        return new AccountRowViewHolder(v);
    }
    
    /**
     * Clears the list, then refills titles() in argument order, so a call with no arguments leaves
     * an empty title list.
     */
    public void setTitles(String ... args) {
        titles().clear(); 
        for (String s : args) {
            titles().add(s);    
        }
    }

    private static class AccountRowViewHolder extends ViewHolder {
        private TextView m_title;
        private TextView m_value;
        
        public AccountRowViewHolder(View itemView) {
            super(itemView);
            m_title = (TextView)itemView.findViewById(R.id.TITLE);
            m_value = (TextView)itemView.findViewById(R.id.VALUE);
        }

        @Override public void update(BaseTableRow row) {
            // Rows of any other type are ignored, so both views keep whatever text they last
            // showed.
            if (row instanceof AccountBaseRow) {
                m_title.setText( ((AccountBaseRow)row).rowName() );
                m_value.setText( ((AccountBaseRow)row).value() );
            }
        }
    }
}
