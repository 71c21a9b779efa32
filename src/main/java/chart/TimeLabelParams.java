/*
 * Computes x-axis time labels for a chart series: it picks a tick interval and date formats from
 * the data's period, walks tick dates from the snapped start, and records for each kept tick the
 * data index it lands on and its formatted text. All of this runs once in the constructor, filling
 * two parallel vectors that getLabel, getLabelIndex and getLabelsCount read back. Data point times
 * are minute offsets from the parsed start time, which getDate and both findIndex variants rely
 * on. The tick cursor m_curDate moves only through getNextDate, so the walk depends on calling it
 * in order.
 */
package chart;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import utils.TimeUtilities;

public class TimeLabelParams {
    /**
     * Periods are measured in minutes: hour 60, day 1,440, week 10,080, and "month" and "year" use
     * 31 and 366 days (44,640 and 527,040), so those thresholds round up.
     */
    private static final long HOUR_INTERVAL = 60;
    private static final long DAY_INTERVAL = 24 * HOUR_INTERVAL;
    private static final long WEEK_INTERVAL = 7 * DAY_INTERVAL;
    private static final long MONTH_INTERVAL = 31 * DAY_INTERVAL;
    private static final long YEAR_INTERVAL = 366 * DAY_INTERVAL;
    /**
     * Parallel vectors: element i of m_lables is the text of the label placed at the data index
     * held in element i of m_lableIndexes.
     */
    private Vector m_lables = new Vector();
    private Vector m_lableIndexes = new Vector();
    private Date m_startDate;
    private Date m_curDate;
    private TickInterval m_tickInterval;
    private DateFormatter m_formatter;
    private DateFormatter m_preciseFormatter;
    private boolean m_needAdditionalDateChangeLabels = false;
    private IGraphData m_data;
    private static final long MINUTE_MILLISEC = 60 * 1000;

    public boolean needAdditionalDateChangeLabels() {
        return m_needAdditionalDateChangeLabels;
    }

    public TimeLabelParams(IGraphData data) {
        this(data, false);
    }

    /**
     * With daysOnly set, ticks are always daily and a label that would fall on the first data
     * point is dropped.
     */
    public TimeLabelParams(IGraphData data, boolean daysOnly) {
        m_data = data;
        init(daysOnly);
    }

    private void init(boolean daysOnly) {
        // The interval must be chosen before the start is snapped, because the snapping rule
        // belongs to the interval.
        m_startDate = TimeUtilities.parseFixDate(m_data.startTime());
        initIntervalAndFormatter(daysOnly);
        // The first tick can fall before the start (minute, hour and day rules snap back) or after
        // it (week, month and longer rules move forward).
        m_curDate = m_tickInterval.roundToStartOfTick(m_startDate).getTime();

        boolean checkXCoordinates = m_tickInterval.getMhdInMillisec()
                >= TickInterval.TICK_INTERVAL_1DAY.getMhdInMillisec();
        int index = 0;
        Date nextdate = null;
        // Each pass takes one tick, finds its data index, looks one tick ahead, and labels the
        // current tick only when the next one lands at least two points further on.
        while (index != -1) {
            // The lookahead date from the previous pass is reused so each tick date is consumed
            // exactly once.
            Date date = nextdate == null ? getNextDate() : nextdate;

            // The search resumes at the last found index because ticks only move forward in time.
            index = findIndex(date, index, checkXCoordinates);
            if (index == -1) {
                break;
            }

            nextdate = getNextDate();
            int candidateIndex = findIndex(nextdate, index, checkXCoordinates);
            // Example: if the 10:00 and 10:15 ticks map to points 4 and 5, 10:00 stays unlabeled
            // and the next pass tries 10:15. When the next tick lies past all data (-1), the
            // current tick is labeled and the following pass ends the loop.
            if ((candidateIndex != -1 && candidateIndex - index <= 1)) {
                continue;
            }

            if (daysOnly) {
                if (index <= 0) {
                    continue;
                }
            }

            m_lableIndexes.addElement(new Integer(index));
            m_lables.addElement(formatLabel(date));
        }
        // Date-change labels are wanted only outside daysOnly, for intervals with no day or month
        // part, and when the data spans more than one calendar date.
        m_needAdditionalDateChangeLabels = daysOnly ? false : 
        									(m_tickInterval.month() == 0) && (m_tickInterval.day() == 0) && isMultiDay();
    }

    /**
     * Thresholds are tested in ascending order, so the first match wins; for example, a period of
     * 3,000 minutes (over 2,880, up to 5,760) gets 3-hour ticks with hour:minute labels.
     */
    private void initIntervalAndFormatter(boolean daysOnly) {
        if (daysOnly) {
            m_tickInterval = TickInterval.TICK_INTERVAL_1DAY;
            m_formatter = DateFormatter.FORMAT_MONTH_DAY;
            m_preciseFormatter = DateFormatter.FORMAT_MONTH_DAY_HOUR_MINUTE;
        } else if (m_data.period() <= (90)) { // 15 min
            m_tickInterval = TickInterval.TICK_INTERVAL_15MIN;
            m_formatter = DateFormatter.FORMAT_HOUR_MINUTE;
            m_preciseFormatter = DateFormatter.FORMAT_HOUR_MINUTE;
        } else if (m_data.period() <= (DAY_INTERVAL)) { // 30 min
            m_tickInterval = TickInterval.TICK_INTERVAL_30MIN;
            m_formatter = DateFormatter.FORMAT_HOUR_MINUTE;
            m_preciseFormatter = DateFormatter.FORMAT_HOUR_MINUTE;
        } else if (m_data.period() <= (2 * DAY_INTERVAL)) { // one hour
            m_tickInterval = TickInterval.TICK_INTERVAL_1HOUR;
            m_formatter = DateFormatter.FORMAT_HOUR_MINUTE;
            m_preciseFormatter = DateFormatter.FORMAT_HOUR_MINUTE;
        } else if (m_data.period() <= (4 * DAY_INTERVAL)) { // 3 hours
            m_tickInterval = TickInterval.TICK_INTERVAL_3HOUR;
            m_formatter = DateFormatter.FORMAT_HOUR_MINUTE;
            m_preciseFormatter = DateFormatter.FORMAT_HOUR_MINUTE;
        } else if (m_data.period() <= (WEEK_INTERVAL)) { // day
            m_tickInterval = TickInterval.TICK_INTERVAL_1DAY;
            m_formatter = DateFormatter.FORMAT_MONTH_DAY;
            m_preciseFormatter = DateFormatter.FORMAT_MONTH_DAY_HOUR_MINUTE;
        } else if (m_data.period() <= (MONTH_INTERVAL)) { // week
            m_tickInterval = TickInterval.TICK_INTERVAL_7DAY;
            m_formatter = DateFormatter.FORMAT_MONTH_DAY;
            m_preciseFormatter = DateFormatter.FORMAT_MONTH_DAY_HOUR_MINUTE;
        } else if (m_data.period() <= (3 * MONTH_INTERVAL)) { // week
            m_tickInterval = TickInterval.TICK_INTERVAL_7DAY;
            m_formatter = DateFormatter.FORMAT_MONTH_DAY;
            m_preciseFormatter = DateFormatter.FORMAT_MONTH_DAY;
        } else if (m_data.period() <= (YEAR_INTERVAL)) { // month
            m_tickInterval = TickInterval.TICK_INTERVAL_1MONTH;
            m_formatter = DateFormatter.FORMAT_YEAR_MONTH;
            m_preciseFormatter = DateFormatter.FORMAT_YEAR_MONTH_DAY;
        } else if (m_data.period() <= 2 * YEAR_INTERVAL) { // quarter year
            m_tickInterval = TickInterval.TICK_INTERVAL_3MONTH;
            m_formatter = DateFormatter.FORMAT_YEAR_MONTH;
            m_preciseFormatter = DateFormatter.FORMAT_YEAR_MONTH_DAY;
        } else {
            m_tickInterval = TickInterval.TICK_INTERVAL_6MONTH;
            m_formatter = DateFormatter.FORMAT_YEAR_MONTH;
            m_preciseFormatter = DateFormatter.FORMAT_YEAR_MONTH_DAY;
        }
    }
    
    /**
     * Compares the calendar dates of the start and the last point; fewer than two points give
     * false. A start at 23:30 with a last point 60 minutes later crosses midnight and gives true.
     */
    private boolean isMultiDay() {
    	boolean ret = false;
    	if (m_data.size() >= 2) {
	    	Calendar startCalendar = Calendar.getInstance();
	    	startCalendar.setTime(m_startDate);
	    	Calendar current = Calendar.getInstance();
	    	current.setTime(getDate(m_data.size() - 1));
	    	if (startCalendar.get(Calendar.DAY_OF_MONTH) != current.get(Calendar.DAY_OF_MONTH) 
	    			|| startCalendar.get(Calendar.MONTH) != current.get(Calendar.MONTH) 
	    			|| startCalendar.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
	    		ret = true;
	    	}
    	}
    	return ret;
    }

    public String getLabel(int index) {
        return (String) m_lables.elementAt(index);
    }

    public int getLabelIndex(int index) {
        return ((Integer) m_lableIndexes.elementAt(index)).intValue();
    }

    public int getLabelsCount() {
        return m_lables.size();
    }

    public static boolean isIntraday(long period) {
        return (period <= (DAY_INTERVAL));
    }

    /**
     * Returns the current tick and then advances the cursor, so successive calls yield successive
     * ticks.
     */
    private Date getNextDate() {
        Date ret = m_curDate;
        m_curDate = addInterval(m_curDate, m_tickInterval);
        return ret;
    }

    private String formatLabel(Date date) {
        return m_formatter.format(date);
    }
    
    public String formatPreciseLabel(Date date) {
        return m_preciseFormatter.format(date);
    }

    /**
     * Returns the first point at or after startIndex whose time is not earlier than the tick, or
     * -1 when the tick is past every point.
     */
    private int findIndex(Date date, int startIndex, boolean checkXCoordinates) {
        long startTime = m_startDate.getTime();
        for (int i = startIndex; i < m_data.size(); i++) {
            long valueTime = m_startDate.getTime() + m_data.time(i)
                    * MINUTE_MILLISEC;
            long labelTime = date.getTime();
            if (labelTime <= valueTime) {
                return i;
            }
        }
        return -1;
    }

    public Date getDate(int index) {
        long date = m_startDate.getTime() + m_data.time(index)
                * MINUTE_MILLISEC;
        return new Date(date);
    }

    /**
     * timeX is in the same minute units as m_data.time. The first point at or after timeX is
     * found, then the nearer of it and the previous point is returned, with ties going to the
     * previous one. With times 10 and 20, timeX 14 gives index 0 (4 ≤ 6) and 16 gives index 1. A
     * timeX past the last point gives -1.
     */
    public int findIndex(long timeX, int startIndex) {
        long prevCoo = 0;
        for (int i = startIndex; i < m_data.size(); i++) {
            long coo = m_data.time(i);

            if (timeX > coo) {
                prevCoo = coo;
                continue;
            }
            // pick the closer of the previous and the current point
            if (i != startIndex && (timeX - prevCoo) <= (coo - timeX)) {
                return i - 1;
            }
            return i;
        }
        return -1;
    }

    /**
     * Adds the fixed part first, then the months with a year carry: November (10) plus 3 gives 13,
     * so the year goes up by one and the month becomes 1 (February). The day of the month is left
     * unchanged, so month ticks that start on the 1st stay on the 1st.
     */
    private static Date addInterval(Date date, TickInterval interval) {
        Date newDate = new Date(date.getTime() + interval.getMhdInMillisec());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        month += interval.month();
        year += month / 12;
        month = month % 12;
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }
}
