/*
 * Abstract layout type kept in a static registry keyed by string id. Each constructor adds itself
 * to the registry, and a duplicate id is reported through S.err while the later instance replaces
 * the earlier one. Subclasses supply the possible columns and a default layout. NULL serves as the
 * default type and returns null for both.
 */
package branelia.shared.ui.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.S;

public abstract class LayoutType {
	
	public static enum LAYOUT_STYLE {
		/**
		 * Only OLD_STYLE answers true to isOld, and only CONFIGURABLE_CULUMNS_STYLE answers true
		 * to containsConfigColumns.
		 */
		OLD_STYLE {
			public boolean isOld() { return true; }
		},
		ADVANCED_STYLE,
		CONFIGURABLE_CULUMNS_STYLE {
			public boolean containsConfigColumns() { return true; }
		};
		
		public boolean isOld() { return false; }
		public boolean containsConfigColumns() { return false; }
	}
	
	public static String WATCHLIST = "WATCHLIST";
	public static String TRADES = "TRADES";
	public static String ORDERS = "ORDERS";
	public static String PORTFOLIO = "PORTFOLIO";
	
	/**
	 * Must stay declared before NULL, because static fields initialize in textual order and NULL's
	 * constructor writes into this map.
	 */
	private static final Map<String, LayoutType> ALL_TYPES = new HashMap<String, LayoutType>();
	
	private final String m_id;

	public String id() {
		return m_id;
	}

	protected LayoutType(String id) {
		m_id = id;
		if (ALL_TYPES.put( id, this) != null) {
			S.err("Duplicate layout type id: " + id);
		}
	}

	/**
	 * Returns null for an id no constructed type registered.
	 */
	public static LayoutType get( String id) {
		return ALL_TYPES.get( id);
	}
	
	public abstract List<Column> getPossibleColumns();

	/** This type is used as default value when type not available */
	public static final LayoutType NULL = new LayoutType("") {
		public Layout createDefaultLayout( String layoutId) { return null; }
		public List<Column> getPossibleColumns() { return null; }
	};
	
	public abstract Layout createDefaultLayout( String layoutId);

}
