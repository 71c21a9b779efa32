/*
 * Converts period strings such as "15min", "2w" or "1d" into seconds. It matches a unit suffix
 * against a static table and multiplies by the numeric prefix. Results are memoised in a static
 * cache that all callers share. The class also maps each bar size to a default time period and
 * lists the default period choices.
 */
package history;

import java.util.Enumeration;
import java.util.Hashtable;

import utils.ArrayList;

public class TimePeriod {
    public static final String FIVE_MIN = "5min";
    public static final String FIFTEEN_MIN = "15min";
    public static final String THIRTY_MIN = "30min";
    public static final String ONE_HOUR = "1h";
    public static final String TWO_HOURS = "2h";
    public static final String ONE_MIN = "1min";
    public static final String ONE_DAY = "1d";
    public static final String BARS_SUFFIX = "bars";

    public static final String HOW_TO_SHOW_LINE = "l";

    public static final String ONE_WEEK = "1w";
    public static final String TWO_WEEKS = "2w";
    public static final String ONE_MONTH = "1m";
    public static final String THREE_MONTHS = "3m";
    public static final String SIX_MONTHS = "6m";
    public static final String ONE_YEAR = "1y";
    public static final String TWO_YEARS = "2y";
    public static final String FIVE_YEARS = "5y";


    public static final long ONE_MIN_IN_SEC = 60;
    public static final long ONE_HOUR_IN_SEC = 3600;
    /**
     * These units count trading time, not calendar time. A day is 7 h = 25200 s, a week 5 days =
     * 126000 s, a month 4 weeks = 504000 s and a year 52 weeks = 6552000 s.
     */
    public static final long ONE_TRADING_DAY_IN_SEC = 7*ONE_HOUR_IN_SEC;
    private static final long ONE_BUSINESS_WEEK_IN_SEC = 5 * ONE_TRADING_DAY_IN_SEC;
    private static final long ONE_MONTH_IN_SEC = 4 * ONE_BUSINESS_WEEK_IN_SEC;
    private static final long ONE_YEAR_IN_SEC = 52 * ONE_BUSINESS_WEEK_IN_SEC;

    /**
     * Maps each unit suffix to its length in seconds. getSeconds tests these keys with endsWith.
     */
    private static Hashtable PERIODS = new Hashtable();
    /**
     * Memoises period string to seconds. Hashtable rejects null keys, so a null period makes
     * getSeconds throw NullPointerException.
     */
    private static Hashtable PERIODS_CACHE = new Hashtable();
    /**
     * Maps a bar size to the time period chosen for it. For example, "1min" bars map to "2h".
     * Unlisted bar sizes give null from getTimePeriodForBarSize.
     */
    private static Hashtable BAR_SIZE_TIME_PERIOD_SWITCH_MAP = new Hashtable();
    static {
        PERIODS.put("s", new Long(1));
        PERIODS.put("min", new Long(ONE_MIN_IN_SEC));
        PERIODS.put("h", new Long(ONE_HOUR_IN_SEC));
        PERIODS.put("d", new Long(ONE_TRADING_DAY_IN_SEC));
        PERIODS.put("w", new Long(ONE_BUSINESS_WEEK_IN_SEC));
        PERIODS.put("m", new Long(ONE_MONTH_IN_SEC));
        PERIODS.put("y", new Long(ONE_YEAR_IN_SEC));
         

        BAR_SIZE_TIME_PERIOD_SWITCH_MAP.put(ONE_MIN, TWO_HOURS);
        BAR_SIZE_TIME_PERIOD_SWITCH_MAP.put(FIVE_MIN, ONE_DAY);
        BAR_SIZE_TIME_PERIOD_SWITCH_MAP.put(FIFTEEN_MIN, ONE_DAY);
        BAR_SIZE_TIME_PERIOD_SWITCH_MAP.put(THIRTY_MIN, ONE_WEEK);
        BAR_SIZE_TIME_PERIOD_SWITCH_MAP.put(ONE_HOUR, ONE_WEEK);
        BAR_SIZE_TIME_PERIOD_SWITCH_MAP.put(ONE_DAY, ONE_MONTH);
    }

    /**
     * Default period choices, from one day up to five years, in increasing order.
     */
    public static final ArrayList/*<String>*/ DEF_PERIODS = new ArrayList(
            new String[] {  ONE_DAY, ONE_WEEK, TWO_WEEKS, ONE_MONTH, THREE_MONTHS, SIX_MONTHS, ONE_YEAR, TWO_YEARS, FIVE_YEARS});

    /**
     * An unrecognised suffix yields 0 here, because the default base is 0.
     */
    public static long getSecondsForTimePeriod(String timePeriod) {
        return getSeconds(timePeriod, 0);
    }

    /**
     * An unrecognised suffix yields one trading day (25200 s) here.
     */
    public static long getSecondsForHowToShow(String howToShow) {
        return getSeconds(howToShow, ONE_TRADING_DAY_IN_SEC);
    }

    public static String getTimePeriodForBarSize(String barSize) {
        return (String) BAR_SIZE_TIME_PERIOD_SWITCH_MAP.get(barSize);
    }

    /**
     * For a cache miss, finds the suffix that the string ends with and multiplies its seconds by
     * the parsed prefix. For example, "15min" gives 15 * 60 = 900 and "2w" gives 252000. No suffix
     * match returns defaultBase uncached. Only matched results are cached, so the cache never
     * depends on defaultBase.
     */
    public static long getSeconds(String timePeriod, long defaultBase) {
        {
            Object data = PERIODS_CACHE.get(timePeriod);
            if (data == null) {
                long base = defaultBase;
                long k = 1;
                Enumeration en = PERIODS.keys();
                while (en.hasMoreElements()) {
                    String key = (String) en.nextElement();
                    // Suffixes cannot be confused here: "min" strings end in 'n', so they never
                    // match "m".
                    if (!timePeriod.endsWith(key)) continue;
                    boolean addToCache = true;
                    int index = timePeriod.length() - key.length();
                    if (index >= 0 ) {
                        base = ((Long) PERIODS.get(key)).longValue();
                        if (index > 0) {
                            try {
                                k = Long.parseLong(timePeriod.substring(0, index));
                                // A zero or negative prefix is treated as 1, so "0d" gives 25200.
                                if (k <= 0) k = 1;
                            } catch (NumberFormatException e) {
                                // A non-numeric prefix keeps k = 1 and the unit's base, so
                                // "30bars" (which matches "s") returns 1 second. Such a result is
                                // not cached.
                                addToCache = false;
                            }
                        }
                    }
                    if (addToCache) PERIODS_CACHE.put(timePeriod, new Long(k * base));
                    break;
                }
                // k stays 1 unless a prefix was parsed, so a bare suffix like "d" returns its
                // base.
                return k * base;
            }
            return ((Long) data).longValue();
        }
    }
}
