/*
 * An ordered set of table columns: optional leading columns, a replaceable configurable list, and
 * optional trailing static columns. These are flattened into allColumns in that order. setColumns
 * copies the configurable list, rebuilds allColumns and increments version, so code that kept an
 * earlier version number can detect a change. getColumn searches leading and then configurable
 * columns by id, and getColumnsMktDataField ORs the market data flags of every column.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.S;

public class Layout<RowType extends BaseTableRow> {
	private String m_layoutId;

    private final LayoutType m_layoutType;
	protected List<Column<RowType>> m_configurableColumns;
	private final List<Column<RowType>> m_firstColumns;
	protected final List<Column<RowType>> m_staticColumns;
	protected List<Column<RowType>> m_allColumns;

    /**
     * Already 1 after construction, because every constructor ends up in setColumns.
     */
    private int m_version; // is incremented when any change appear in the layout
	
	public String layoutId() {
		return m_layoutId;
	}

	public LayoutType layoutType() {
		return m_layoutType;
	}
	
	public List<Column<RowType>> configurableColumns() {
		return m_configurableColumns;
	}
	
	public List<Column<RowType>> allColumns() {
		return m_allColumns;
	}
	
	public int version() {
		return m_version;
	}
	
	public void layoutId(String layoutId) {
		this.m_layoutId = layoutId;
	}

	/**
	 * Counts only the configurable columns, not the leading or static ones.
	 */
	public int size() {
		return m_configurableColumns.size();
	}
	
    /**
     * No id, NULL type and no leading or static columns, so allColumns holds just the given
     * columns.
     */
    public Layout(List<Column<RowType>> columns) {
        m_layoutId = null;
        m_layoutType = LayoutType.NULL;
        m_firstColumns = null;
        setColumns( columns);
        m_staticColumns = null;
    }
    
	public Layout( String layoutId, LayoutType layoutType, Column<RowType> firstColumn, List<Column<RowType>> configurableColumns, List<Column<RowType>> staticColumns) {
		this( layoutId, layoutType, asList( firstColumn), configurableColumns, staticColumns);
	}
	
	public static <RowType extends BaseTableRow> List<Column<RowType>> asList( Column<RowType> column) {
		ArrayList<Column<RowType>> res = new ArrayList<Column<RowType>>();
		res.add( column);
		return res;
	}

    public Layout(String layoutId, LayoutType layoutType, List<Column<RowType>> firstColumns, List<Column<RowType>> configurableColumns, List<Column<RowType>> staticColumns) {
		m_layoutId = layoutId;
		m_layoutType = layoutType;
        m_firstColumns = firstColumns;
        m_staticColumns = staticColumns;
        setColumns( configurableColumns);
	}
	
	public void setColumns(List<Column<RowType>> columns) {
		// The copy keeps later edits to the caller's list out of the layout; a null list throws
		// NullPointerException here.
		m_configurableColumns = new ArrayList<Column<RowType>>( columns);
		initAllColumns();
	}
	
	private void initAllColumns() {
		m_allColumns = new ArrayList<Column<RowType>>();
		if (m_firstColumns != null) {
			m_allColumns.addAll( m_firstColumns);
		}
	    if (m_configurableColumns != null) {
	    	m_allColumns.addAll( m_configurableColumns); // Only configurable columns can be changed
	    }
	    if (m_staticColumns != null) {
	    	m_allColumns.addAll( m_staticColumns);
	    }
	    m_version++;
	}
	
	/**
	 * Static columns are not searched; with duplicate ids the first match wins, and an unknown id
	 * returns null.
	 */
	public Column<RowType> getColumn( String columnId) {
		if (m_firstColumns != null) {
			for (Column<RowType> column : m_firstColumns) {
				if (S.equals( column.columnId(), columnId) ) {
					return column;
				}
			}
		}
		if (m_configurableColumns != null) {
			for (Column<RowType> column : m_configurableColumns) {
				if (S.equals( column.columnId(), columnId) ) {
					return column;
				}
			}
		}
    	return null;
    }

	public static List<Column<?>> toList(Column<?>[] columns) {
		// A null array gives null rather than an empty list.
		List<Column<?>> ret = columns == null ? null : new ArrayList<Column<?>>( columns.length);
		if (columns != null) {
			Collections.addAll( ret, columns); 
		}
		return ret;
	}
	
	/** Extracts bitwise mask of mktDataFileds from all columns */
	public long getColumnsMktDataField() {
        long field = 0;
        // Example: columns with flags 0x1, 0x4 and 0x1 give 0x5; columns without IMktDataColumn
        // add nothing.
        for (Column<RowType> column : m_allColumns) {
            if (column instanceof IMktDataColumn) {
            	field |= ((IMktDataColumn) column).getMktDataField();
            }
        }
        return field;
    }
	
	@Override public String toString() {
		return "Layout[id=" + m_layoutId + "; type=" + m_layoutType.id() + "; version=" + m_version + "; allColumns[size=" + m_allColumns.size() + "]=" + m_allColumns + "]";
	}
	
}
