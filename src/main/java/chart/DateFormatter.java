/*
 * Turns Calendar fields into short date and time strings, plus an HTTP-style date string in GMT.
 * Each public constant is an anonymous subclass whose format(Calendar) reads fields one by one and
 * appends them to a StringBuffer, padding some with zeros and leaving others bare. The inherited
 * format(Date) wraps a Date in a default-zone Calendar and hands it to format(Calendar).
 * FORMAT_HTTP replaces that Date overload so its fields are read in GMT instead.
 */
package chart;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateFormatter {

	public static final DateFormatter FORMAT_YEAR_MONTH = new DateFormatter() {
		// yy-m
		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();
			// Keeps only the last two digits of the year: 2007 % 100 is 7, which the padding below
			// turns into "07".
			final int year = date.get( Calendar.YEAR) % 100;
			if ( year < 10) {
				buffer.append( '0');
			}
			buffer.append( year);
			buffer.append( '-');
			// Calendar.MONTH counts from zero, so the +1 makes January 1; the month is not padded,
			// so July in 2007 gives "07-7".
			buffer.append( date.get( Calendar.MONTH) + 1);
			return buffer.toString();
		}
	};
	public static final DateFormatter FORMAT_MONTH_DAY = new DateFormatter() {
		// m/d
		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();
			// Neither field is padded, so March 5 gives "3/5".
			buffer.append( date.get( Calendar.MONTH) + 1);
			buffer.append( '/');
			buffer.append( date.get( Calendar.DAY_OF_MONTH));
			return buffer.toString();
		}
	};
	public static final DateFormatter FORMAT_YEAR_MONTH_DAY = new DateFormatter() {
		// yy-m/d
		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();
			// Uses the same two-digit year as FORMAT_YEAR_MONTH, so December 25 in 2009 gives
			// "09-12/25".
			final int year = date.get( Calendar.YEAR) % 100;
			if ( year < 10) {
				buffer.append( '0');
			}
			buffer.append( year);
			buffer.append( '-');
			buffer.append( date.get( Calendar.MONTH) + 1);
			buffer.append( '/');
			buffer.append( date.get( Calendar.DAY_OF_MONTH));
			return buffer.toString();
		}
	};
	public static final DateFormatter FORMAT_HOUR_MINUTE = new DateFormatter() {
		// hh:mm
		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();
			// HOUR_OF_DAY runs 0 to 23, so 9 pm gives "21" and 9:05 am gives "09:05".
			final int hour = date.get( Calendar.HOUR_OF_DAY);
			if ( hour < 10) {
				buffer.append( '0');
			}
			buffer.append( hour);
			buffer.append( ':');
			final int min = date.get( Calendar.MINUTE);
			if ( min < 10) {
				buffer.append( '0');
			}
			buffer.append( min);
			return buffer.toString();
		}
	};
	public static final DateFormatter FORMAT_TIME = new DateFormatter() {
		// hh:mm:ss.SSS
		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();
			final int hour = date.get( Calendar.HOUR_OF_DAY);
			if ( hour < 10) {
				buffer.append( '0');
			}
			buffer.append( hour);
			buffer.append( ':');
			final int min = date.get( Calendar.MINUTE);
			if ( min < 10) {
				buffer.append( '0');
			}
			buffer.append( min);
			buffer.append( ':');
			final int second = date.get( Calendar.SECOND);
			if ( second < 10) {
				buffer.append( '0');
			}
			buffer.append( second);
			buffer.append( '.');
			final int millisecond = date.get( Calendar.MILLISECOND);
			// The two checks together pad milliseconds to three digits: 7 gets two zeros ("007"),
			// 45 gets one ("045"), and 123 gets none.
			if ( millisecond < 100) {
				buffer.append( '0');
			}
			if ( millisecond < 10) {
				buffer.append( '0');
			}
			buffer.append( millisecond);
			return buffer.toString();
		}
	};
	public static final DateFormatter FORMAT_MONTH_DAY_HOUR_MINUTE = new DateFormatter() {
		// m/d hh:mm
		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();
			// Reuses the two formatters declared above, so this output always matches them joined
			// by a space, e.g. "3/5 09:05".
			buffer.append( FORMAT_MONTH_DAY.format( date));
			buffer.append( ' ');
			buffer.append( FORMAT_HOUR_MINUTE.format( date));
			return buffer.toString();
		}
	};

	public static final DateFormatter FORMAT_HTTP = new DateFormatter() {
		// Mon, D MMM YYYY HH:MM:SS GMT

		public String format( java.util.Date date) {
			// Overrides the base Date overload so the fields below are read in GMT, which matches
			// the fixed " GMT" suffix.
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone( TimeZone.getTimeZone( "GMT"));
			cal.setTime( date);
			return format( cal);
		}

		public String format( Calendar date) {
			StringBuffer buffer = new StringBuffer();

			// The seven cases cover every DAY_OF_WEEK value, so a day abbreviation is always
			// appended.
			switch ( date.get( Calendar.DAY_OF_WEEK)) {
			  case Calendar.MONDAY:
			    buffer.append( "Mon");
				break;

			  case Calendar.TUESDAY:
				buffer.append( "Tue");
				break;

			  case Calendar.WEDNESDAY:
				buffer.append( "Wed");
				break;

			  case Calendar.THURSDAY:
				buffer.append( "Thu");
				break;

			  case Calendar.FRIDAY:
				buffer.append( "Fri");
				break;

			  case Calendar.SATURDAY:
				buffer.append( "Sat");
				break;

			  case Calendar.SUNDAY:
				buffer.append( "Sun");
				break;
			}
			buffer.append( ", ");

			// The day of month is not padded here, so the fifth prints as "5".
			buffer.append( date.get( Calendar.DAY_OF_MONTH));
			buffer.append( ' ');
			switch ( date.get( Calendar.MONTH)) {
			  case Calendar.JANUARY:
			    buffer.append( "Jan");
				break;

			  case Calendar.FEBRUARY:
				buffer.append( "Feb");
				break;

			  case Calendar.MARCH:
				buffer.append( "Mar");
				break;

			  case Calendar.APRIL:
				buffer.append( "Apr");
				break;

			  case Calendar.MAY:
				buffer.append( "May");
				break;

			  case Calendar.JUNE:
				buffer.append( "Jun");
				break;

			  case Calendar.JULY:
				buffer.append( "Jul");
				break;

			  case Calendar.AUGUST:
				buffer.append( "Aug");
				break;

			  case Calendar.SEPTEMBER:
				buffer.append( "Sep");
				break;

			  case Calendar.OCTOBER:
				buffer.append( "Oct");
				break;

			  case Calendar.NOVEMBER:
				buffer.append( "Nov");
				break;

			  case Calendar.DECEMBER:
				buffer.append( "Dec");
				break;
			}
			buffer.append( ' ');

			// Unlike the formatters above, this writes the full year rather than two digits.
			buffer.append( date.get( Calendar.YEAR));
			buffer.append( ' ');

			final int hour = date.get( Calendar.HOUR_OF_DAY);
			if ( hour < 10) {
				buffer.append( '0');
			}
			buffer.append( hour);
			buffer.append( ':');

			final int min = date.get( Calendar.MINUTE);
			if ( min < 10) {
				buffer.append( '0');
			}
			buffer.append( min);
			buffer.append( ':');

			final int second = date.get( Calendar.SECOND);
			if ( second < 10) {
				buffer.append( '0');
			}
			buffer.append( second);
			buffer.append( " GMT");
			return buffer.toString();
		}
	};

	public abstract String format( Calendar date);

	/**
	 * Calendar.getInstance() uses the default time zone, so the output depends on the host's zone;
	 * only FORMAT_HTTP replaces this.
	 */
	public String format( Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime( date);
		return format( cal);
	}

}
