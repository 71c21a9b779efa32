/*
 * Keeps named table layouts grouped by layout type behind one process-wide instance set through
 * instance(BaseLayoutManager), and converts them to and from a single string. getLayout is lazy: a
 * layout that was never loaded is created from its type's default and cached. parseLayouts
 * replaces every stored layout from a string, and saveLayouts writes the same format back. Each
 * saved layout is "id, type, columns" joined by FIELD_SEPARATOR, with column ids joined by
 * COLUMNS_SEPARATOR or "-" when there are none, and layouts joined by LAYOUT_SEPARATOR.
 */
package branelia.shared.ui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import persistent.AbstractConfigMap;

import branelia.shared.activity.liveorders.LiveOrderColumn;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public abstract class BaseLayoutManager {

    public static final String NO_COLUMNS = "-";

    public static final String SHARED_LAYOUT_NAME = "SharedLayout";

    /**
     * The separators repeat AbstractConfigMap.FIELD_SEPARATOR: written as F, columns use FF,
     * fields FFF and layouts FFFF. Parsing splits on the longest first: layouts, then fields, then
     * columns.
     */
    public static final String COLUMNS_SEPARATOR = StringUtils.concatAll(AbstractConfigMap.FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);

    public static final String FIELD_SEPARATOR = StringUtils.concatAll(COLUMNS_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);

    public static final String LAYOUT_SEPARATOR = StringUtils.concatAll(FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);

    private static BaseLayoutManager s_instance;

    /**
     * Outer key is the layout type id and inner key is the layout id.
     */
    private Map<String, Map<String, Layout>> m_layoutsMap = new HashMap<String, Map<String, Layout>>();

    /**
     * Returns null until instance(BaseLayoutManager) is called, and the static helpers below
     * dereference it.
     */
    public static BaseLayoutManager instance() {
        return s_instance;
    }

    public static void instance(BaseLayoutManager instance) {
        BaseLayoutManager.s_instance = instance;
    }

    public Layout getLayout(LayoutType layoutType, String layoutId) {
        return getLayout(layoutType.id(), layoutId);
    }

    /**
     * An unknown type id returns null and caches nothing, although getLayouts still leaves an
     * empty inner map behind for that id.
     */
    public Layout getLayout(String layoutTypeId, String layoutId) {
        Map<String, Layout> map = getLayouts(layoutTypeId);
        Layout ret = map.get(layoutId);
        if (ret == null) {
            final LayoutType layoutType = LayoutType.get(layoutTypeId);
            ret = layoutType != null ? layoutType.createDefaultLayout(layoutId) : null;
            if (ret != null)
                map.put(layoutId, ret);
        }
        return ret;
    }

    protected Map<String, Layout> getLayouts(String layoutTypeId) {
        Map<String, Layout> map = m_layoutsMap.get(layoutTypeId);
        if (map == null) {
            map = new HashMap<String, Layout>();
            m_layoutsMap.put(layoutTypeId, map);
        }
        return map;
    }

    /**
     * Suffixes always build on the original id. For example, if "Main" and "Main(1)" exist, the
     * loop tries "Main(1)" and then returns "Main(2)".
     */
    public String getUniquelayoutId(LayoutType layoutType, String layoutId) {
        final Map<String, Layout> map = getLayouts(layoutType.id());
        String lId = layoutId;
        int indx = 1;
        while (map.containsKey(lId)) {
            lId = layoutId + "(" + indx + ")";
            indx += 1;
        }
        return lId;
    }

    /**
     * Does nothing when no instance has been installed.
     */
    public static void reset() {
        if (s_instance != null)
            s_instance.resetLayouts();
    }

    private void resetLayouts() {
        m_layoutsMap.clear();
    }

    /**
     * Input that S.isNull rejects leaves the current layouts untouched; otherwise the instance
     * must already be set.
     */
    public static void parseLayouts(String inputString) {
        if (!S.isNull(inputString))
            s_instance.readLayouts(inputString);
    }

    protected void readLayouts(String inputString) {
        // Earlier layouts are dropped even if the string yields no valid layout.
        m_layoutsMap.clear();
        StringTokenizer st = new StringTokenizer(inputString, LAYOUT_SEPARATOR);
        while (st.hasMoreTokens()) {
            Layout layout = readLayout(st.nextToken());
            if (layout != null) {
                LayoutType layoutType = layout.layoutType();
                Map<String, Layout> map = getLayouts(layoutType.id());
                String layoutId = layout.layoutId();
                // A duplicate id within the same type keeps the later layout and logs both.
                Layout old = map.put(layoutId, layout);
                if (old != null) {
                    S.warning("   Layout was replaced in global map=" + layout);
                    S.warning("    prev Layout: " + old);
                }
            }
        }
    }

    /**
     * Expects three tokens in order: id, type id, columns. An unknown type is logged and gives
     * null, which readLayouts skips. A RuntimeException is logged with the raw pieces and
     * rethrown, which stops readLayouts partway and leaves the layouts read so far in place.
     */
    private Layout readLayout(String str) {
        StringTokenizer st = new StringTokenizer(str, FIELD_SEPARATOR);
        String layoutId = st.nextToken();
        String layoutTypeStr = st.nextToken();
        String columnsStr = st.nextToken();
        try {
            List<Column> columns = readColumns(columnsStr);
            Layout layout = null;
            LayoutType layoutType = LayoutType.get(layoutTypeStr);
            if (layoutType != null) {
                layout = layoutType.createDefaultLayout(layoutId);
                layout.setColumns(columns);
            } else {
                S.err("not supported layout type '" + layoutTypeStr + "'");
            }
            return layout;
        } catch(RuntimeException re) {
            S.err("error readColumns: layoutId='" + layoutId + "'; layoutType='" + layoutTypeStr + "'; columnsStr='" + columnsStr + "'", re);
            throw re;
        }
    }

    private List<Column> readColumns(String columnsStr) {
        final List<Column> columns = new ArrayList<Column>();
        // "-" yields an empty list, matching what saveLayoutColumns writes for a layout with no
        // configurable columns.
        if (S.isNotNull(columnsStr) && !columnsStr.equals(NO_COLUMNS)) {
            final StringTokenizer st = new StringTokenizer(columnsStr, COLUMNS_SEPARATOR);
            while (st.hasMoreTokens()) {
                String columnId = st.nextToken();
                Column column = createColumn(columnId);
                if (column != null) {
                    columns.add(column);
                } else {
                    S.err(String.format("Failed to restore column with id='%s'", columnId));
                }
            }
        }
        return columns;
    }
	
	/**
	 * Maps each stored column id to a fresh configurable column. Unknown ids are logged and return
	 * null, and readColumns drops them. Subclasses can override this to recognise more ids.
	 */
	protected Column createColumn(String columnId) {
		Column column;
		
		if (columnId.equals("q.lst")) {
			column = LastColumn.configurable();		
		} else if (columnId.equals("q.ch")) {
			column = ChangePriceColumn.configurable();
		} else if (columnId.equals("q.ch.pct")) {
			column = ChangePercentColumn.configurable();
		} else if (columnId.equals("q.volume")) {
			column = VolumeColumn.configurable();
		} else if (columnId.equals("q.bid")) {
			column = BidColumn.configurable();
		} else if (columnId.equals("q.ask")) {
			column = AskColumn.configurable();
		} else if (columnId.equals("q.open")) {
			column = OpenColumn.configurable();
		} else if (columnId.equals("q.close")) {
			column = CloseColumn.configurable();
		} else if (columnId.equals("q.high")) {
			column = HighColumn.configurable();
		} else if (columnId.equals("q.low")) {
			column = LowColumn.configurable();
		} else if (columnId.equals("q.ask.sz")) {
			column = AskSizeColumn.configurable();
		} else if (columnId.equals("q.bid.sz")) {
			column = BidSizeColumn.configurable();
		} else if (columnId.equals("q.avg.price")) {
			column = AvgPriceColumn.configurable();
		} else if (columnId.equals("q.avg.vol")) {
			column = AvgDailyVolumeColumn.configurable();
		} else {
			S.err("no column found for columnId='" + columnId + "'");
			column = null;
		}

		return column;
	}
	
	/**
	 * Order follows HashMap iteration, so it is not stable between runs. A separator goes only
	 * between layouts, never before the first.
	 */
	public String saveLayouts() {
		StringBuilder ret = new StringBuilder();
		for (Map<String, Layout> value: m_layoutsMap.values()) {
			for (Layout layout: value.values()) {
				if (ret.length() > 0)
					ret.append(LAYOUT_SEPARATOR);
			
				saveLayout(ret, layout);
			}
		}
		return ret.toString();
	}
	
	private static void saveLayout(StringBuilder ret, Layout layout) {
	    String layoutId = layout.layoutId();
		ret.append(layoutId);
		ret.append(FIELD_SEPARATOR);
		
		String layoutType = layout.layoutType().id();
        ret.append(layoutType);
        ret.append(FIELD_SEPARATOR);

        saveLayoutColumns(ret, layout);
	}

    /**
     * Only configurableColumns are written, so any other column a layout has is rebuilt by
     * createDefaultLayout on reading.
     */
    private static void saveLayoutColumns(StringBuilder ret, Layout layout) {
        List<Column> configurableColumns = layout.configurableColumns();
        int size = configurableColumns.size(); 
        if (size == 0) {
            ret.append(NO_COLUMNS);
        }
        for (int i=0; i < size; i++) {
            if (i > 0)	ret.append(COLUMNS_SEPARATOR);
            Column column = configurableColumns.get(i);
            ret.append(column.columnId());
        }
    }

    /**
     * The same constant serves as both the type and the layout id.
     */
    public static Layout getTradesLayout() {
        return instance().getLayout(LayoutType.TRADES, LayoutType.TRADES);
    }

   public static Layout getLiveOrdersLayout(LayoutType.LAYOUT_STYLE layoutStyle) {
       // Old styles get a new, uncached layout holding one LiveOrderColumn; other styles share the
       // cached ORDERS layout.
       return layoutStyle.isOld() ? new Layout( Layout.asList(new LiveOrderColumn(layoutStyle)) ) : instance().getLayout(LayoutType.ORDERS, LayoutType.ORDERS);
   }

    public static Layout getPortfoliotLayout() {
        return instance().getLayout(LayoutType.PORTFOLIO, LayoutType.PORTFOLIO);
    }

}
