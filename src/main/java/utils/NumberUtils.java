/*
 * Rounds, formats and parses numbers for display, including compact sizes with K, M and B
 * suffixes.
 */
package utils;

import java.math.BigDecimal;

public class NumberUtils {
    private static final String SIZE_THOUSAND_DELIM = ",";
    private static final long MILION = 1000000L;
    private static final String MILION_STR = "M";
    private static final long BILLION = MILION * 1000;
    private static final String BILLION_STR = "B";
    private static final long THOUSAND = 1000L;
    private static final String THOUSAND_STR = "K";

    public static double round(final double d) {
        // Rounds half away from zero: -2.5 gives floor(3.0) = 3, then the sign is restored to give
        // -3. NaN passes the negated test and stays NaN.
        double ret = Math.floor(Math.abs(d) + 0.5);
        if (!(d >= 0.0)) {
            ret = -ret;
        }
        return ret;
    }

    public static double parseNumber(String txt) {
        return Double.parseDouble(txt);
    }

    /**
     * Converts number to string with the requested number of fraction digits.
     */
    public static String toString(double val, int fractDigits) {
        String toStr = Double.toString(val);
        // Turns scientific forms such as 1.0E7 into plain digits before the dot is looked for.
        if (toStr.indexOf('E') >= 0) {
            toStr = new BigDecimal(toStr).toPlainString();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(toStr);
        int indx = toStr.indexOf('.');
        if (indx == -1) {
            indx = sb.length();
            sb.append('.');
        }
        int len = sb.length();
        int decimals = len - indx - 1;
        // Extra digits are cut, not rounded: 3.149 with 2 digits gives 3.14, and 5.0 with 3 gives
        // 5.000. With 0 digits the dot stays, so 3.7 gives "3.".
        if (decimals > fractDigits) {
            sb.setLength(indx + fractDigits + 1);
        } else {
            int toAdd = fractDigits - decimals;
            for (int i = 0; i < toAdd; i++) {
                sb.append('0');
            }
        }
        return sb.toString();
    }

    /**
     * Returns string representation of integer <i>val</i> left padded with zeros to the requested
     * <i>length</i>.
     */
    public static String leftFilled(int val, int length) {
        String str = Integer.toString(val);
        // A longer number is returned as is and never cut; 7 with length 3 gives 007.
        int lacks = length - str.length();
        if (lacks > 0) {
            StringBuffer tmp = new StringBuffer();
            for (int i = 0; i < lacks; i++) {
                tmp.append('0');
            }
            tmp.append(str);
            str = tmp.toString();
        }
        return str;
    }

    /**
     * Formats a numeric string as a size with a "M" or "B" (milion, billion) ending;
     * returns the input unchanged if it does not hold a usable number.
     */
    public static String displaySize(String data) {
        if (!S.isNull(data)) {
            long value = parseLong(data);
            // Zero and the Long.MAX_VALUE failure value both count as null, so "0" and unparsable
            // text are returned unchanged.
            if (!S.isNull(value)) {
                data = displaySize(value);
            }
        }

        return data;
    }

    /**
     * Parses long numbers possibly with comma delimeted thousands;
     *
     * @return parsed value or "Long.MAX_VALUE" constant.
     */
    public static long parseLong(final String data) {
        String strData = data;
        long value = Long.MAX_VALUE;

        // Any failure is swallowed and leaves Long.MAX_VALUE, including null input or text that is
        // not a whole number.
        try {
            if (strData.indexOf(SIZE_THOUSAND_DELIM) >= 0) {
                StringBuffer buf = new StringBuffer(strData);
                StringUtils.remove(buf, SIZE_THOUSAND_DELIM);
                strData = buf.toString();
            }

            value = Long.parseLong(strData);
        } catch (Exception e) {
            // ignore
        }

        return value;
    }

    public static String displaySize(long actualSize) {
        String ret;
        if (Math.abs(actualSize) < MILION) {
            ret = actualSize + "";
        } else if (Math.abs(actualSize) < BILLION) {
            // Integer division truncates, so 2,500,000 gives 2M.
            ret = actualSize / MILION + MILION_STR;
        } else {
            ret = actualSize / BILLION + BILLION_STR;
        }
        return ret;
    }

    public static String formatSize(long actualSize) {
        String ret;
        long abs = Math.abs(actualSize);
        // Works in bands of a thousand: 999 prints as is, 1,234 gives 1.2K, and 2,345,678 is
        // divided to 2345 and gives 2.3M.
        if (abs < THOUSAND) {
            ret = Long.toString(actualSize);
        } else if (abs < MILION) {
            String str = formatInt(actualSize);
            ret = str + THOUSAND_STR;
        } else if (abs < BILLION) {
            String str = formatInt(actualSize / THOUSAND);
            ret = str + MILION_STR;
        } else {
            String str = formatInt(actualSize / MILION);
            ret = str + BILLION_STR;
        }
        return ret;
    }

    private static String formatInt(long size) {
        // Rounds to tenths of the next unit, so 1,250 gives hi = 13 and then 1.3. A trailing zero
        // digit is dropped, so 2,000 gives 2 and not 2.0. For negative sizes the remainder is
        // negative, so no rounding up happens.
        long hi = size / 100;
        if (size % 100 >= 50) {
            hi++;
        }
        String str = Long.toString(hi);
        int last = str.length() - 1;
        if (str.charAt(last) == '0') {
            str = str.substring(0, last);
        } else {
            str = str.substring(0, last) + "." + str.substring(last);
        }
        return str;
    }

    public static int limit(int value, int min, int max) {
        // If min exceeds max, min is returned.
        return Math.max(min, Math.min(value, max));
    }
}
