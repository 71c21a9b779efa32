/*
 * Defines a fixed set of chart kinds, each registered under its key in a static map as it is
 * built, so getChartTypeByKey can resolve stored keys. ALL_UI lists the three kinds offered to
 * users; ZERO_BAR has an empty caption and is absent from it.
 */
package chart;

import java.util.Hashtable;

import lang.CL;

import utils.S;

public class ChartType {
	/**
	 * Must be declared before the constants, because each constructor puts into this map during
	 * static initialization.
	 */
	private static final Hashtable s_chartTypesMap = new Hashtable();
	public static final ChartType LINE = new ChartType("LINE", CL.get(CL.LINE));
	public static final ChartType BAR = new ChartType("BAR", CL.get(CL.BAR));
	public static final ChartType CANDLE = new ChartType("CANDLE", CL.get(CL.CANDLE));
	public static final ChartType ZERO_BAR = new ChartType("ZBAR", ""); 
	public static ChartType[] ALL_UI = new ChartType[]{LINE, BAR, CANDLE};
	private static ChartType[] BAR_TYPE = new ChartType[]{BAR, CANDLE, ZERO_BAR};
	
	private final String m_caption;
	private final String m_key;
	
	public String caption() {
		return m_caption;
	}

	public String key() {
		return m_key;
	}

	private ChartType(String key, String caption) {
		super();
		m_caption = caption;
		m_key = key;
		s_chartTypesMap.put(key, this);
	}
	
	public static ChartType getChartTypeByKey(String key) {
		return S.isNull(key) ? null : (ChartType)s_chartTypesMap.get(key);
	}

	/**
	 * Compares keys, not instances, so "ZBAR", "BAR" and "CANDLE" match and "LINE" or null give
	 * false.
	 */
	public static boolean isBarType(String key) {
		boolean ret = false;
		for (int i=0; i<BAR_TYPE.length; i++) {
			if (BAR_TYPE[i].key().equals(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
