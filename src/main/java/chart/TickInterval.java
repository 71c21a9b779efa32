/*
 * Defines the chart tick spacings as fixed shared instances, each pairing a minute, hour, day and
 * month length with a rule that snaps a date onto that tick grid. TimeLabelParams takes the
 * Calendar from roundToStartOfTick as its first tick, then steps by getMhdInMillisec for the fixed
 * part and adds whole months separately, since months have no fixed length. Each private helper
 * builds a fresh Calendar in the default time zone, moves it to a boundary and zeroes the fields
 * below it. The minute, hour and day rules snap back, while the 7-day, month, quarter and
 * half-year rules move forward to the next boundary unless the date is already on one.
 */
package chart;

import java.util.Calendar;
import java.util.Date;

public abstract class TickInterval {
	private static final long HOUR_MILLISEC = 60 * 60 * 1000;
	private static final long MINUTE_MILLISEC = 60 * 1000;
	private static final long DAY_MILLISEC = 24 * 60 * MINUTE_MILLISEC;
	/**
	 * Length components; a tick spans all four added together, so (0,0,0,3) is three months and
	 * (15,0,0,0) is fifteen minutes.
	 */
	private int m_minute;
	private int m_hour;
	private int m_day;
	private int m_month;
	
	/**
	 * The constants are single shared instances, so a setter called on one of them changes it for
	 * every user.
	 */
	public static final TickInterval TICK_INTERVAL_15MIN = new TickInterval(15, 0, 0, 0) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOf15Min(date);
		}
	};
	public static final TickInterval TICK_INTERVAL_30MIN = new TickInterval(30, 0, 0, 0) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOf30Min(date);
		}
	};
	/**
	 * Hourly lengths are carried in the minute field (a 2-hour tick is 120 minutes) and the hour
	 * field stays 0, so hour() returns 0 for these.
	 */
	public static final TickInterval TICK_INTERVAL_1HOUR = new HourBasedInterval(60, 0, 0, 0);
	public static final TickInterval TICK_INTERVAL_2HOUR = new HourBasedInterval(60 * 2, 0, 0, 0);
	public static final TickInterval TICK_INTERVAL_3HOUR = new HourBasedInterval(60 * 3, 0, 0, 0);
	public static final TickInterval TICK_INTERVAL_4HOUR = new HourBasedInterval(60 * 4, 0, 0, 0);
	public static final TickInterval TICK_INTERVAL_6HOUR = new HourBasedInterval(60 * 6, 0, 0, 0);
	public static final TickInterval TICK_INTERVAL_1DAY = new TickInterval(0, 0, 1, 0) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOfDay(date);
		}
	};
	public static final TickInterval TICK_INTERVAL_7DAY = new TickInterval(0, 0, 7, 0) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOfQuarterMonth(date);
		}
	};
	public static final TickInterval TICK_INTERVAL_1MONTH = new TickInterval(0, 0, 0, 1) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOfMonth(date);
		}
	};
	public static final TickInterval TICK_INTERVAL_3MONTH = new TickInterval(0, 0, 0, 3) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOfQuarterYear(date);
		}
	};
	public static final TickInterval TICK_INTERVAL_6MONTH = new TickInterval(0, 0, 0, 6) {
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOfHalfYear(date);
		}
	};
	/**
	 * Ascending list of the seven sub-day intervals, 15 minutes through 6 hours; each has zero day
	 * and month parts.
	 */
	public static final TickInterval[] SMALLER_THAN_DAY_INTERAVALS = { 
		TICK_INTERVAL_15MIN,
		TICK_INTERVAL_30MIN,
		TICK_INTERVAL_1HOUR,
		TICK_INTERVAL_2HOUR, 
		TICK_INTERVAL_3HOUR, 
		TICK_INTERVAL_4HOUR, 
		TICK_INTERVAL_6HOUR};
	

	public int minute() { return m_minute; }
	public int hour() { return m_hour; }
	public int day() { return m_day; }
	public int month() { return m_month; }
	public void minute(int minute) { m_minute = minute; }
	public void hour(int hour) { m_hour = hour; }
	public void day(int day) { m_day = day; }
	public void month(int month) { m_month = month; }
	
	/**
	 * Leaves every component at zero, so getMhdInMillisec returns 0 until the setters are used.
	 */
	public TickInterval() {}
	
	public TickInterval(int minute, int hour, int day, int month) {
		m_minute = minute;
		m_hour = hour;
		m_day = day;
		m_month = month;
	}
	
	/**
	 * The month part is left out because its length varies, so callers add months separately. For
	 * the 7-day tick: 7 × 86,400,000 = 604,800,000 ms; the int fields widen to long before
	 * multiplying, so this does not overflow int.
	 */
	public long getMhdInMillisec() {
		return m_minute * MINUTE_MILLISEC + m_hour * HOUR_MILLISEC + m_day * DAY_MILLISEC;
	}
	
	/**
	 * Each constant implements this with one of the helpers below; the returned Calendar is newly
	 * built, so the caller may change it freely.
	 */
	public abstract Calendar roundToStartOfTick(Date date);
	
	private static Calendar roundToStartOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	private static Calendar roundToStartOfHour(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	private static Calendar roundToStartOf30Min(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Minutes 0–29 become 0 and 30–59 become 30, so 10:47 snaps back to 10:30.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) < 30 ? 0 : 30);
		calendar.set(Calendar.SECOND, 0);
		return calendar;		
	}
	
	private static Calendar roundToStartOf15Min(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int val = calendar.get(Calendar.MINUTE);
		// Picks the highest quarter-hour not after the minute: 52 becomes 45, 29 becomes 15 and 14
		// becomes 0.
		val = (val >= 45) ? 45 : 
			  (val >= 30) ? 30 :
			  (val >= 15) ? 15 : 0;
			calendar.set(Calendar.MINUTE, val);
		calendar.set(Calendar.SECOND, 0);
		return calendar;		
	}
	
	/**
	 * Steps forward one day at a time until Sunday, so a Sunday stays put and a Monday moves ahead
	 * six days, then sets midnight.
	 */
	private static Calendar roundToStartOfWeek(Date date) { // currently unused
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		while (dayOfWeek != Calendar.SUNDAY) {
			long timeInMillisec = calendar.getTime().getTime();
			calendar.setTime(new Date(timeInMillisec + DAY_MILLISEC));
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	private static Calendar roundToStartOfQuarterMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Days 1, 7, 14, 21 and 28 are kept; any other day moves forward to the next of them, so
		// the 10th becomes the 14th.
		if (day == 1 || day == 7 || day == 14 || day == 21 || day == 28) {
		} else if (day < 7) {
			calendar.set(Calendar.DAY_OF_MONTH, 7);
		} else if (day < 14) {
			calendar.set(Calendar.DAY_OF_MONTH, 14);
		} else if (day < 21) {
			calendar.set(Calendar.DAY_OF_MONTH, 21);
		} else if (day < 28) {
			calendar.set(Calendar.DAY_OF_MONTH, 28);
		} else {
			// Days 29 and later roll forward to the 1st of the next month, with December wrapping
			// to January of the next year.
			int month = calendar.get(Calendar.MONTH);
			if (month == 11) {
				month = 0; // January
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			} else {
				month = month + 1;
			}
			// Calendar.set recomputes lazily, so setting day 1 before the next read stops a value
			// like January 30 from passing through "February 30" and rolling into March.
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	private static Calendar roundToStartOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 is kept; any other day moves forward to the 1st of the next month, so December 15
		// becomes January 1 of the next year.
		if (day != 1) {
			int month = calendar.get(Calendar.MONTH);
			if (month == 11) {
				month = 0; // January
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			} else {
				month = month + 1;
			}
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}	
	
	private static Calendar roundToStartOfQuarterYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		// The 1st of January, April, July or October is kept; anything else moves forward to the
		// next quarter start. May 20 and April 5 both become July 1, and November becomes January
		// 1 of the next year.
		if (day == 1 && (month == 0 || month == 3 || month == 6 || month == 9)) {
		} else if (month < 3) {
			calendar.set(Calendar.MONTH, 3);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		} else if (month < 6) {
			calendar.set(Calendar.MONTH, 6);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		} else if (month < 9) {
			calendar.set(Calendar.MONTH, 9);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	private static Calendar roundToStartOfHalfYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		// January 1 and July 1 are kept; March 3 becomes July 1 and any date from July 2 onward
		// becomes January 1 of the next year.
		if (day == 1 && (month == 0 || month == 6)) {
		} else if (month < 6) {
			calendar.set(Calendar.MONTH, 6);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	/**
	 * Shared by the 1- to 6-hour ticks; it snaps to the start of the current hour whatever the
	 * multiple, so a 3-hour grid starting at 14:20 begins at 14:00.
	 */
	private static class HourBasedInterval extends TickInterval {
		public HourBasedInterval(int minute, int hour, int day, int month) {
			super(minute, hour, day, month);
		}
		public Calendar roundToStartOfTick(Date date) {
			return roundToStartOfHour(date);
		}		
	}
}
