/*
 * Parses a fixed-layout timestamp string as GMT into a Date, formats that instant as zero-padded
 * text in the JVM default time zone, and turns a millisecond duration into an "h m s" string.
 * Every formatting method goes through toLocalCalendar, which parses with parseFixDate and then
 * moves the caller's Calendar to the local zone. appendTimeValue does all zero padding and colon
 * separators. The Calendar passed in is changed in place and is left in the local zone.
 */
package utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtilities {

	public static final long DAY_IN_MILLISEC = 24 * 60 * 60 * 1000;
	public static final long TWO_DAYS_IN_MILLISEC = 48 * 60 * 60 * 1000;
	public static final long TEEN_MINS_IN_MILLISEC = 10 * 60 * 1000;
	private static final TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");
	/**
	 * TimeZone.getDefault is read once at class load, so a later change of the JVM default zone
	 * does not affect formatting.
	 */
	private static final TimeZone LOCAL_TIME_ZONE = TimeZone.getDefault();

	public static Date parseFixDate(String date) {
		Calendar calendar = Calendar.getInstance();
		return parseFixDate(date, calendar);
	}

	/**
	 * Reads digits at fixed offsets: year 0-3, month 4-5, day 6-7, hour 9-10, minute 12-13 and
	 * second 15-16; offsets 8, 11 and 14 are never read, so any separator can sit there. A string
	 * shorter than 17 chars throws StringIndexOutOfBoundsException, and a non-digit at a read
	 * offset becomes -1 through Character.digit.
	 */
	public static Date parseFixDate(String date, Calendar calendar) {
		// The zone is set before the fields, so the fields are taken as GMT.
		calendar.setTimeZone(GMT_TIME_ZONE);
		int year = digit(date, 0) * 1000 +
			digit(date, 1) * 100 +
			digit(date, 2) * 10 + digit(date, 3);
		int month = digit(date, 4) * 10 + digit(date, 5);
		int day = digit(date, 6) * 10 + digit(date, 7);
		int hour = digit(date, 9) * 10 + digit(date, 10);
		int min = digit(date, 12) * 10 + digit(date, 13);
		int sec = digit(date, 15) * 10 + digit(date, 16);
		calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so the text 01 becomes 0.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private static int digit(String data, int charIndex) {
		return Character.digit(data.charAt(charIndex), 10);
	}


	/**
	 * Drops the sub-second part and never wraps hours into days; for example, 3,725,000 ms gives
	 * 3725 s and "5s ", then 62 min and "2m 5s ", then 1 h and "1h 2m 5s ".
	 */
	public static String msToStr(final long workTime) {
		long time = workTime / 1000;
		final long unit = time % 60;
		String ret = StringUtils.concatAll(Long.toString(unit), "s ");
		if (time >= 60) {
			time = time / 60;
			ret = StringUtils.concatAll(Long.toString(time % 60), "m ", ret);
			if (time >= 60) {
				time = time / 60;
				ret = StringUtils.concatAll(Long.toString(time), "h ", ret);
			}
		}
		return ret;
	}

	public static String toLocalTimeZoneHHMM(String date, Calendar calendar) {
		Calendar localCalendar = toLocalCalendar(date, calendar);
		StringBuffer b = new StringBuffer();
		appendTimeValue(localCalendar.get(Calendar.HOUR_OF_DAY), b, true);
		appendTimeValue(localCalendar.get(Calendar.MINUTE), b, false);
		return b.toString();
	}

	public static String toLocalTimeZoneHHMMSS(String date, Calendar calendar) {
		Calendar localCalendar = toLocalCalendar(date, calendar);
		StringBuffer b = new StringBuffer();
		appendTimeValue(localCalendar.get(Calendar.HOUR_OF_DAY), b, true);
		appendTimeValue(localCalendar.get(Calendar.MINUTE), b, true);
		appendTimeValue(localCalendar.get(Calendar.SECOND), b, false);
		return b.toString();
	}


	/**
	 * The year is appended at its full value, and month and day follow it with no separator.
	 */
	public static String toLocalTimeZoneYYMMDDHHMMSS(String date, Calendar calendar) {
		Calendar localCalendar = toLocalCalendar(date, calendar);
		StringBuffer b = new StringBuffer();
		appendTimeValue(localCalendar.get(Calendar.YEAR), b, false);
		appendTimeValue(localCalendar.get(Calendar.MONTH) + 1, b, false);
		appendTimeValue(localCalendar.get(Calendar.DATE), b, false);
		b.append("-");
		appendTimeValue(localCalendar.get(Calendar.HOUR_OF_DAY), b, true);
		appendTimeValue(localCalendar.get(Calendar.MINUTE), b, true);
		appendTimeValue(localCalendar.get(Calendar.SECOND), b, false);
		return b.toString();
	}

	/**
	 * When truncateMinutes is true, the whole time part is dropped and only year/month/day is
	 * left.
	 */
	public static String toLocalTimeZoneYYMMDDHHMM(String date, Calendar calendar, boolean truncateMinutes) {
		Calendar localCalendar = toLocalCalendar(date, calendar);
		StringBuffer b = new StringBuffer();
		appendTimeValue(localCalendar.get(Calendar.YEAR), b, false);
		b.append("/");
		appendTimeValue(localCalendar.get(Calendar.MONTH) + 1, b, false);
		b.append("/");
		appendTimeValue(localCalendar.get(Calendar.DATE), b, false);
		if (!truncateMinutes) {
			b.append(" ");
			appendTimeValue(localCalendar.get(Calendar.HOUR_OF_DAY), b, true);
			appendTimeValue(localCalendar.get(Calendar.MINUTE), b, false);
		}
		return b.toString();
	}


	public static String toLocalTimeZoneMMDDHHMM(String date, Calendar calendar, boolean truncateMinutes) {
		Calendar localCalendar = toLocalCalendar(date, calendar);
		StringBuffer b = new StringBuffer();
		appendTimeValue(localCalendar.get(Calendar.MONTH) + 1, b, false);
		b.append("/");
		appendTimeValue(localCalendar.get(Calendar.DATE), b, false);
		if (!truncateMinutes) {
			b.append(" ");
			appendTimeValue(localCalendar.get(Calendar.HOUR_OF_DAY), b, true);
			appendTimeValue(localCalendar.get(Calendar.MINUTE), b, false);
		}
		return b.toString();
	}

	/**
	 * Parses in GMT first, then switches the same calendar to the local zone and resets it to the
	 * parsed instant, so later get calls return local fields. Swapping these steps would read the
	 * text as local time.
	 */
	private static Calendar toLocalCalendar(String date, Calendar calendar) {
		Date d = parseFixDate(date, calendar);
		calendar.setTimeZone(LOCAL_TIME_ZONE);
		calendar.setTime(d);
		return calendar;
	}

	/**
	 * Pads values below 10 with one zero, so 7 becomes "07"; larger values are appended unchanged.
	 * The colon goes only after a field that another time field follows.
	 */
	private static void appendTimeValue(final int value, StringBuffer b, boolean addSeparator) {
		if (value < 10) {
			b.append("0");
		}
		b.append(value);
		if (addSeparator) {
			b.append(":");
		}
	}
}
