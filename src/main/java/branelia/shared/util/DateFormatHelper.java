/*
 * Formats times in the default time zone: a log timestamp from given milliseconds, and a file name
 * stamped with the current time, plus the zone's raw offset cached in hours.
 */
package branelia.shared.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import utils.NumberUtils;

public class DateFormatHelper {
    private static final int TIME_ZONE_OFFSET;
    static {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        int millis = timeZone.getRawOffset();
        // Computed once at class load; integer division drops minutes, so a +5:30 offset (19800000
        // ms) gives 5, and daylight saving is not included.
        TIME_ZONE_OFFSET = millis / (3600 * 1000);
    }

    public static int timeZoneOffset() {
        return TIME_ZONE_OFFSET;
    }

    public static String getTimeInLogFormat(long ms) {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date(ms));

        StringBuffer sb = new StringBuffer();

        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(':');
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.MINUTE), 2));
        sb.append(':');
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.SECOND), 2));
        sb.append(':');
        // Output is HH:mm:ss:SSS, with a colon before the milliseconds, e.g. 09:05:07:042.
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.MILLISECOND), 3));

        return sb.toString();
    }

    public static String composeFileName(String prefix, String suffix) {
    	final Calendar calendar = Calendar.getInstance();
    	
        // 14 is the length of the yyyyMMddHHmmss stamp for a four-digit year.
        StringBuffer sb = new StringBuffer(prefix.length() + suffix.length() + 14);
        sb.append(prefix);

        sb.append(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, hence the +1.
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.MONTH) + 1, 2));
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.DATE), 2));
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.MINUTE), 2));
        sb.append(NumberUtils.leftFilled(calendar.get(Calendar.SECOND), 2));
        sb.append(suffix);
        return sb.toString();
    }

}
