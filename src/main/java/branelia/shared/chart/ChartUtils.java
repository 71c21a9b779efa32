/*
 * Helpers for chart settings: picking the default time period from a contract's list, splitting
 * the period list, mapping period codes to display strings, and deciding on FX precision.
 */
package branelia.shared.chart;

import contract.SecType;

import control.Control;

import java.util.HashMap;

import branelia.shared.R;
import branelia.shared.persistent.Config;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class ChartUtils {
	private static final String CHART_PERIODS_SEPARATOR = ",";
	private static HashMap<String, Integer> m_timePeriodMap;
	
	/**
	 * Returns the configured period if the list contains it, otherwise the first entry, or null
	 * when the list is empty.
	 */
	public static String scanDefaultPeriod( ArrayList contractPeriods) {
		String defPeriod = Config.INSTANCE.chartPeriod();
		int size = contractPeriods.size();
		
		for (int i = 0; i < size; i++) {
			Object period = contractPeriods.get( i);
			if (S.equals( period, defPeriod)) {
				return defPeriod;
			}
		}
		
		if (size > 0) {
			defPeriod = (String) contractPeriods.get(0);
		}
		else 
			defPeriod = null;
		
		return defPeriod;
	}

	public static ArrayList contractPeriods( String contractChartPeriods ) {
		// A null period string falls back to the periods offered by the control, and both are
		// split on commas.
		return StringUtils.stringSplit( S.isNull( contractChartPeriods) ? Control.instance().availableChartPeriods() : contractChartPeriods, CHART_PERIODS_SEPARATOR );
	}
	
	/**
	 * The map is built lazily on the first call, and an unknown code such as "4h" returns null.
	 */
	public static Integer getResIdForChartPeriod(String timePeriod){
		if(m_timePeriodMap == null){
			m_timePeriodMap = new HashMap<String, Integer>();
			m_timePeriodMap.put("1h", R.string.TIME1HOUR);
			m_timePeriodMap.put("2h", R.string.TIME2HOURS);
			m_timePeriodMap.put("1d", R.string.TIME1DAY);
			m_timePeriodMap.put("2d", R.string.TIME2DAYS);
			m_timePeriodMap.put("1w", R.string.TIME1WEEK);
			m_timePeriodMap.put("1m", R.string.TIME1MONTH);
			m_timePeriodMap.put("3m", R.string.TIME3MONTHS);
			m_timePeriodMap.put("6m", R.string.TIME6MONTHS);
			m_timePeriodMap.put("1y", R.string.TIME1YEAR);
			m_timePeriodMap.put("2y", R.string.TIME2YEARS);
			m_timePeriodMap.put("5y", R.string.TIME5YEARS);
		}
		
		return m_timePeriodMap.get(timePeriod);
	}
	
    public static Boolean fxPrecision( String secType) {
    	// Only the cash security type follows the configured FX precision setting; every other
    	// type gets false.
    	if (SecType.CASH.key().equals( secType)) {
    		return Boolean.valueOf( Config.INSTANCE.showFxPrecision() );
    	}
		return Boolean.FALSE;
	}
}
