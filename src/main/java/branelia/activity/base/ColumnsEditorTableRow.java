/*
 * Row model for the column editor that wraps one Column with a checked flag and a removable flag.
 * Both toDelete(boolean) and setSelected write the same checked flag, and toDelete() always
 * reports false.
 */
package branelia.activity.base;

import amc.table.NonActionableTableRow;

import branelia.shared.activity.quotes.edit.IRow;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.SelectCheckboxColumn;

public class ColumnsEditorTableRow extends NonActionableTableRow implements IRow, SelectCheckboxColumn.ISelectableRow {
    private boolean selected;
    private boolean canRemove;

    protected Column column;
    
    public Column column() {
        return column;
    }

    @Override
    public boolean toDelete() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
    
    @Override
    public boolean removable() {
        return canRemove;
    }
    
    @Override
    public void toDelete(boolean value) {
        selected = value;
    }
    
    @Override
    public void setSelected(boolean value) {
        selected = value;
    }
    
    @Override
    public String getKey() {
        // Uses "*" as the key for a row without a column, otherwise the column id.
        return (column == null) ? "*" : column.columnId();
    }
    
    /**
     * Removable rows start with the checked state given by the caller.
     */
    public ColumnsEditorTableRow(Column column, boolean selected) {
        this (column);
        
        this.canRemove = true;
        this.selected = selected;
    }
    
    /**
     * Fixed rows start checked and cannot be removed.
     */
    public ColumnsEditorTableRow(Column column) {
        this.column = column;
        
        this.canRemove = false;
        this.selected = true;
    }

    public String getCaption() {
        return (column == null) ? "" :  column.columnName();
    }

    @Override
    public String toString() {
        return "ColumnChooserTableRow[" + getCaption() + "]";
    }
}
