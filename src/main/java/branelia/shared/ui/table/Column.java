/*
 * Describes one table column: its titles, weight, alignment, cell layout ids, optional sorter and
 * a current mode that picks which title is shown. A column with more than one title is switchable,
 * and the mode index cycles through the titles. When a table key other than -1 is given, the mode
 * is written to and read from a shared Config string through TableUtil, so the choice outlives the
 * object. Subclasses build cells through createViewHolder and may return a sort value for the
 * Sorter. stringToDouble helps them turn display text such as prices into numbers.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import control.Price;
import control.PriceRule;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.sort.Sorter;

import ui.table.TableUtil;

import utils.S;

public abstract class Column<RowType extends BaseTableRow> {
	/**
	 * Both colours are read once, when the class loads, through L.
	 */
	public static final int DEFAULT_FG_COLOR = L.getColor(R.color.table_normal_fg);
	public static final int DEFAULT_BG_COLOR = L.getColor(R.color.table_normal_bg);
	
	public static interface ISpanColumnHeader { // heading column can span other columns
		int span();
	}
	
	private final String m_columnId;
	private final int m_resourceId;
	private final int m_align;
	/**
	 * Key under which the mode is stored in the shared config; -1 turns storing and restoring off.
	 */
	private final int m_columnTableKey;

	private ArrayList<String> m_titles;
	private int m_weight = 0;
	/**
	 * Index into m_titles of the title shown now; 0 unless it is restored or switched.
	 */
	private int m_currentMode;
	/**
	 * Stays -1 until set; isConfigurableColumn treats any value not above 0 as unconfigured.
	 */
	private int m_cellLayoutId = -1;
	private int m_cellResourceId = -1;
	private Sorter m_sorter;
	
    public Column() {
        // Weight 100, left aligned, no resource and one empty title, so the column is not
        // switchable and its mode is never stored.
        this( 100, Gravity.LEFT, -1, "");
    }
	
	public Column(int weight, int gravity, int titlesResourceId, String... titles) {
		this( -1, weight, gravity, titlesResourceId, titles);
	}

	public Column(int columnKey, int weight, int gravity, int titlesResourceId, String... titles) {
		// Columns built without an id get "no", so equals treats all of them as the same column.
		this( "no", columnKey, weight, gravity, titlesResourceId, titles);
	}

	public Column(String columnId, int weight, int gravity, int titlesResourceId, String... titles) {
		this( columnId, -1, weight, gravity, titlesResourceId, titles);
	}
	
	public Column(String columnId, int columnKey, int weight, int gravity, int titlesResourceId, String... titles) {
		m_columnId = columnId;
		m_resourceId = titlesResourceId;
		setTheTitles( titles);
		m_weight = weight;
		m_align = gravity;
		m_columnTableKey = columnKey; 
		
		// m_columnTableKey has to be assigned before this call, because restoreCurrentMode reads
		// the field and not its argument. switchToMode then writes the restored value back to the
		// config.
		int restoredMode = restoreCurrentMode( columnKey);
		switchToMode( restoredMode);
	}
	
	/**
	 * Returns the stored mode for this column's key. It returns 0 when storing is off, nothing is
	 * stored, or the stored text is not an integer.
	 */
	private int restoreCurrentMode(int id) {
		if( m_columnTableKey != -1) {
    		String columnsConfig = Config.INSTANCE.switchingColumnConfig();
    		String resourceId = S.isNotNull( columnsConfig) 
    				? TableUtil.getColumnStoredValue( columnsConfig, String.valueOf( m_columnTableKey))
					: null;
			if( S.isNotNull( resourceId)) {
				try {
					return Integer.parseInt( resourceId);
				} catch( NumberFormatException ex) {
					// ignore
				}
			}
		}
		return 0;
	}
	
	private void storeColumnMode() {
		if( m_columnTableKey != -1) {
    		String columnsConfig = Config.INSTANCE.switchingColumnConfig();
    		// Replaces this column's entry inside the whole config string and saves the result;
    		// the value is the mode index as decimal text.
    		String outConfig = TableUtil.replaceColumnStoredValue( 
					columnsConfig, 
					String.valueOf( m_columnTableKey),
					String.valueOf( m_currentMode));
    		Config.INSTANCE.switchingColumnConfig( outConfig);
		}
	}
	
	public int resourceId() {
        return m_resourceId;
	}
	
	public void setTheTitles( String... titles) {
		m_titles = new ArrayList<>( titles.length);
		for( String title : titles) {
			m_titles.add( title);
		}
	}
	
	public String title() {
		// A mode past the end of the list, which currentMode(int) can set, yields an empty title
		// instead of an exception.
		return m_currentMode >= m_titles.size()
			? ""
			: m_titles.get( m_currentMode);
	}
	
	public String shortTitle() {
	    return title();
	}
	
	protected ArrayList<String> titles() {
		return m_titles;
	}
	
	public int weight() {
		return m_weight;
	}
	
	public void weight(int value) {
		m_weight = value;
	}
	
	public boolean switchable() {
		return m_titles.size() > 1;
	}
	
	public int align() {
		return m_align;
	}
	
	public void switchToNextMode() {
		// Wraps around: with three titles, mode 2 goes to 0. With one title, size minus 1 is 0, so
		// the mode stays 0.
		m_currentMode = m_currentMode >= m_titles.size() - 1
			? 0
			: m_currentMode+1;
			
		storeColumnMode();
	}
	
    public void switchToMode( int value) {
    	// A value out of range keeps the current mode, yet the config is still rewritten.
    	m_currentMode = value >= m_titles.size() 
    			? m_currentMode 
    			: value;
        storeColumnMode();
    }
    
    public void switchToTitle( String title) {
    	// Takes the first title equal to the given text. Unlike the other switches it does not
    	// store the mode, and an unknown title leaves the mode unchanged.
    	for( int i = 0; i < m_titles.size(); i++) {
			if( m_titles.get( i).equals( title) ) {
				m_currentMode = i;
				break;
			}
		}
    }
	
	public int currentMode() {
		return m_currentMode;
	}
	
	public void currentMode(int value) {
		// Sets the mode with no range check and without storing it.
		this.m_currentMode = value;
	}
	
	public boolean respectHeaderWeight() {
		return true;
	}
	
	public String columnId() {
		return m_columnId;
	}
	
	public String columnName() {
	    return title();
	}
	
	public boolean removable() {
		return true;
	}
	
	public int cellLayoutId() {
		return m_cellLayoutId;
	}

	public int cellResourceId() {
		return m_cellResourceId;
	}
	
	public int headerCellLayoutId() {
		return R.layout.table_header_cell;
	}
	
	public int headerCellResourceId() {
		return R.id.TEXT;
	}

	/**
	 * Gives the column the shared text cell layout and attaches the sorter; isSortable then holds
	 * if the sorter is not null.
	 */
	protected static Column<? extends BaseTableRow> configurable( Column<? extends BaseTableRow> cell, Sorter sorter) {
		configurable( cell);
		cell.sorter( sorter);
		return cell;
	}
	
	protected static Column<? extends BaseTableRow> configurable( Column<? extends BaseTableRow> cell) {
		cell.cellLayoutId( R.layout.text_cell);
		cell.cellResourceId( R.id.TEXT);
		
		return cell;
	}
	
	public boolean isConfigurableColumn() {
		return m_cellLayoutId > 0;
	}

	
	public boolean isSortable() {
		// Needs both a layout id above 0 and a sorter.
		return isConfigurableColumn() && m_sorter != null;
	}
	
	public void cellLayoutId(int cellLayoutId) {
		this.m_cellLayoutId = cellLayoutId;
	}
	
	public void cellResourceId(int cellResourceId) {
		this.m_cellResourceId = cellResourceId;
	}
	
	public void sorter( Sorter sorter) {
		this.m_sorter = sorter;
	}
	
	public Sorter sorter() {
		return m_sorter;
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (obj == this) {
            return true;
        }
        if( obj instanceof Column) {
            Column<?> col = (Column<?>) obj;
            // Only the ids are compared, so columns of different classes with the same id are
            // equal.
            return S.equals( m_columnId, col.m_columnId);
        }
        return false;
	}
	
	public abstract ViewHolder createViewHolder( View root);

	/** Returns item for {@link #sorter} to sort on */
	public Object getValueForSort(RowType row) {
		return null;
	}

    /**
     * Parses display text into a number; null text and "n/a" give null. Trace "$1,234.5K": the
     * leading character that is neither a digit nor a sign is dropped, K sets scale 1000, and
     * removing commas leaves 1234.5, which gives 1234500.0.
     */
    protected static Double stringToDouble( String valueIn) {
		if( S.isNull( valueIn) ) {
			return null;
		}
		if( S.equals( valueIn, "n/a") ) {
			return null;
		}
		
		String strValue = valueIn;
		char ch = strValue.charAt(0);
		// check if we have currency sign on start of the string, if so - strip it off
		if( !Character.isDigit( ch)  && ch != '+' && ch != '-') {  
			// strip first character: currency sign
			strValue = strValue.substring( 1);
		}
		
		// A trailing % is removed without dividing by 100. k or K multiplies by 1000, and m or M
		// by 1000000.
		char lastChar = strValue.charAt( strValue.length() - 1);
		double scale = 1;
		if( Character.isDigit( lastChar)) {
			scale = 1;
		} else if( lastChar == '%') {
			scale = 1; // keep as is
			strValue = strValue.substring( 0, strValue.length() - 1);
		} else if( lastChar == 'k' || lastChar == 'K') {
			scale = 1000;
			strValue = strValue.substring( 0, strValue.length() - 1);
		} else if( lastChar == 'm' || lastChar == 'M') {
			scale = 1000000;
			strValue = strValue.substring( 0, strValue.length() - 1);
		}
		strValue = strValue.replace(",", ""); // just remove comma
		
		// Text with a '/' or an apostrophe goes to a PriceRule instead of Double.parseDouble, and
		// a null Price gives null.
		int indx = strValue.indexOf( '/');
		if( indx == -1) {
			// price with an apostrophe separator, like: 102'31
			indx = strValue.indexOf( '\'');
			if( indx == -1) {
				double price = Double.parseDouble( strValue);
				return scale * price;
			}
			PriceRule rule = PriceRule.createPriceRule( 4, "4,64");
			Price price = rule.getPrice( strValue);
			return price == null ? null : scale * price.valueDouble();
		}

		// here we deal with fractional price, so strings like: 101/16
		String strDenom = strValue.substring( indx + 1);
		PriceRule rule = PriceRule.createPriceRule( 2, strDenom);
		
		Price price = rule.getPrice( strValue);
		return price == null ? null : scale * price.valueDouble();
	}
	
}
