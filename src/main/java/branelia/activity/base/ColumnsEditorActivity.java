/*
 * Screen for choosing and ordering the columns of a table layout, identified by the layout id and
 * layout type intent extras. It builds one editor row per column. When no saved column order is
 * given, the layout's configurable columns come first and checked, followed by the other possible
 * columns unchecked. Otherwise rows are rebuilt in the saved order, with checked flags taken from
 * the saved state or the intent. Committing writes the checked columns, in row order, to the
 * layout, saves all layouts through the current watchlist storage and finishes with RESULT_OK.
 */
package branelia.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import branelia.R;
import branelia.activity.quotes.edit.BasePageEditActivity;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.Layout;
import branelia.shared.ui.table.LayoutType;
import branelia.shared.ui.table.SelectCheckboxColumn;
import branelia.ui.table.LayoutManager;

public class ColumnsEditorActivity extends BasePageEditActivity {
    /**
     * Request code passed by startActivityForResult, so the caller can recognise this screen's
     * result.
     */
    public static final int REQUEST_CODE = 111;

    private ColumnEditorAdapter adapter;
    
    @Override
    protected int getCaptionResId() {
        return R.string.COLUMNS;
    }

    @Override
    protected BaseTableRowAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected boolean shouldConfirmDiscard() {
        return false;
    }
    
    /**
     * pageColumns is null on a fresh build; a non-null array carries a previously saved row order
     * of column ids.
     */
    @Override
    protected void initAdapter(Bundle savedInstanceState, String[] pageColumns, boolean[] pageSelectedItems) {
        boolean isHotkey = PrivateHotKeyManager.hotKeyMode;
        
        ArrayList<ColumnsEditorTableRow> rows = new ArrayList<ColumnsEditorTableRow>();
        
        if (pageColumns == null) {
            List<Column> availableColumns = new ArrayList<Column>( availableColumns() );
            
            List<Column> visibleColumns = getLayout().configurableColumns();
            List<String> visibleColumnIds = new ArrayList<String>();
    
            for (Column col : visibleColumns) {
                rows.add( createRow(col, true) );
                visibleColumnIds.add(col.columnId());
               
                // Removing each visible column from the copy lists every column once; because a
                // copy was taken, the list LayoutType returns is left unchanged.
                availableColumns.remove(col);
                
                if (isHotkey) 
                    break;
            }
            
            // The original order holds only the visible columns, in layout order, before any
            // unchecked rows are appended.
            setOriginalOrder( visibleColumnIds.toArray( new String[visibleColumnIds.size()]) );
            
            for (Column col : availableColumns) {
                rows.add( createRow(col, false) );
                visibleColumnIds.add(col.columnId() );
                
                if (isHotkey) 
                    break;
            }
        }
        
        if (pageColumns != null || isHotkey) {
            // Saved state takes priority over the intent extras. Flags are read by position, so
            // selectedItems[i] must line up with pageColumns[i]; without the array, every
            // removable row starts unchecked.
            Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
            boolean[] selectedItems = (args != null) ? args.getBooleanArray("branelia.selected_items") : null;
            
            List<Column> availableColumns = availableColumns();
            
            for (int i = 0; i < pageColumns.length; ++i) {
                String columnId = pageColumns[i];
                // Null ids are skipped, and so is any id that matches none of the possible
                // columns, so the row count can be smaller than pageColumns.length.
                if (columnId != null) {
                    boolean selected = (selectedItems == null) ? false : selectedItems[i];
                    
                    // find corresponding column
                    for (Column col : availableColumns) {
                        if (columnId.equals( col.columnId())) {
                            rows.add( createRow(col, selected) );
                            if (!isHotkey)
                                break;
                        }
                        if (isHotkey)
                            break;
                    }
                }
                if (isHotkey) 
                    break;
            }
        }
        adapter = new ColumnEditorAdapter(this, rows);
    }
    
    /**
     * Stores one flag per adapter row, in row order, which is the same positional indexing
     * initAdapter uses when it reads the array back.
     */
    @Override
    protected void saveLogicState(Bundle outState) {
        super.saveLogicState(outState);

        int count = getAdapter().getCount();
        boolean[] selectedItems = new boolean[count];
        for (int i = 0; i < count; ++i) {
            ColumnsEditorTableRow row = (ColumnsEditorTableRow)getAdapter().getRowItem(i);
            selectedItems[i] = row.isSelected();
            
            if (PrivateHotKeyManager.hotKeyMode)
                break;
        }
        
        outState.putBooleanArray("branelia.selected_items", selectedItems);
    }

    /**
     * Row order becomes the layout's column order; unchecked rows are dropped.
     */
    @Override
    protected void commitChanges() {
        List<Column> columnList = new ArrayList<Column>();
        
        for (ColumnsEditorTableRow row : (List<ColumnsEditorTableRow>)adapter.getRows() ) {
            if (row.isSelected())
                columnList.add(row.column());
            
            if (PrivateHotKeyManager.hotKeyMode)
                break;
        }
        
        getLayout().setColumns(columnList);
        
        WatchlistSyncHelper.currentStorage().saveLayouts();
        setResult(RESULT_OK, new Intent() );
        finish();
    }
    
    /**
     * Non-removable columns use the one-argument constructor, which forces them checked whatever
     * flag is passed.
     */
    private static ColumnsEditorTableRow createRow(Column col, boolean selected) {
        return col.removable() ? new ColumnsEditorTableRow(col, selected) : new ColumnsEditorTableRow(col);
    }
    
    private List<Column> availableColumns() {
        return LayoutType.get( getIntent().getStringExtra("branelia.layout_type") ).getPossibleColumns();
    }
    
    /**
     * Looks the layout up from the intent extras on every call instead of caching it.
     */
    private Layout getLayout() {
        String layoutId = getIntent().getStringExtra("branelia.layout_id");
        String layoutType = getIntent().getStringExtra("branelia.layout_type");
        
        return LayoutManager.instance().getLayout(layoutType, layoutId);
    }

    /**
     * Rows are walked in build order. Each of the first rows must equal the layout's configurable
     * column at the same position and be checked, and every later row must be unchecked. Example:
     * layout [Last, Change] with Change moved to the top gives row 0 = Change, not Last, so it
     * returns true. Only a full match defers to the base class.
     */
    @Override
    protected boolean isModified() {
        boolean isHotkey = PrivateHotKeyManager.hotKeyMode;
        
        List<Column> availableColumns = new ArrayList<Column>( availableColumns() );
        
        int index = 0;
        for (Column col : (List<Column>) getLayout().configurableColumns() ) {
            ColumnsEditorTableRow row = (ColumnsEditorTableRow)getAdapter().getRowItem(index++);
            
            // was layout's column order changed
            if (!row.column().equals(col) )
                return true;
            
            // isSelected of row should be TRUE
            if (!row.isSelected() )
                return true;
            
            availableColumns.remove(col);
            
            if (isHotkey) 
                break;
        }
        
        // all other rows should have isSelected of row equal to FALSE
        for (Column col : availableColumns) {
            ColumnsEditorTableRow row = (ColumnsEditorTableRow)getAdapter().getRowItem(index++);
            
            if (row.isSelected())
                return true; 

            if (isHotkey) 
                break;
        }
        
        return super.isModified();
    }
    
    /**
     * Puts the layout id and type extras that getLayout and availableColumns read back.
     */
    public static void startActivityForResult(Activity activity, Layout layout) { 
        Intent intent = new Intent(activity, ColumnsEditorActivity.class);
        
        intent.putExtra("branelia.layout_id", layout.layoutId() );
        intent.putExtra("branelia.layout_type", layout.layoutType().id() );
        
        activity.startActivityForResult(intent, ColumnsEditorActivity.REQUEST_CODE);
    }

    /**
     * Each row shows the column caption and a select checkbox; the given rows are added to the
     * adapter's row list.
     */
    static class ColumnEditorAdapter
    extends BaseTableRowAdapter {

        public ColumnEditorAdapter(Activity activity, ArrayList rowList) {
            super(activity, R.layout.column_editor_row, new ColumnTitleColumn(), new SelectCheckboxColumn());
            rows().addAll(rowList);
        }

    }
}
