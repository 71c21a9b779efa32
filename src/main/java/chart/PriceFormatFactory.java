/*
 * Picks and applies text formats for prices held as scaled longs, where the stored value divided
 * by factor gives the real number. Each PRICE_FORMAT constant wraps one static formatter. These
 * either print a fixed count of decimals (0, 2, 3 or 4) or divide down and add a K, M, B or T
 * suffix. createPriceFormat chooses a format from the size of a step or segment.
 * createPriceFormatPrecise chooses from one value's own size, with higher thresholds, and strValue
 * formats a value with it. A given PriceRule serves as the format only when the value is too small
 * for a suffix.
 */
package chart;

import control.PriceRule;

public class PriceFormatFactory {

	private static final long MILLION = 1000000;
	private static final long BILLION = 1000000000;
	private static final long TRILLION = 1000000000000L;
	private static final long THOUSAND = 1000;

	public final static IPriceFormat PRICE_FORMAT_4 = new IPriceFormat() {
		public String format( long value, long factor) {
			return format4( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_3 = new IPriceFormat() {
		public String format( long value, long factor) {
			return format3( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_2 = new IPriceFormat() {
		public String format( long value, long factor) {
			return format2( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_0 = new IPriceFormat() {
		public String format( long value, long factor) {
			return format0( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_K = new IPriceFormat() {
		public String format( long value, long factor) {
			return formatK( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_M = new IPriceFormat() {
		public String format( long value, long factor) {
			return formatM( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_B = new IPriceFormat() {
		public String format( long value, long factor) {
			return formatB( value, factor);
		}
	};
	public final static IPriceFormat PRICE_FORMAT_T = new IPriceFormat() {
	public String format( long value, long factor) {
		return formatT( value, factor);
	}
};

	public static String formatT( long value, long factor) {
		// Integer division truncates at each step: value 3,500,000,000,000 with factor 1 gives 3,
		// so "3T"; the fraction is dropped.
		final long l = value / factor / TRILLION;
		final StringBuffer buffer = new StringBuffer();
		buffer.append( l);
		buffer.append( 'T');
		return buffer.toString();
	}

	public static String formatB( long value, long factor) {
		final long l = value / factor / BILLION;
		final StringBuffer buffer = new StringBuffer();
		buffer.append( l);
		buffer.append( 'B');
		return buffer.toString();
	}

	public static String formatM( long value, long factor) {
		final long l = value / factor / MILLION;
		final StringBuffer buffer = new StringBuffer();
		buffer.append( l);
		buffer.append( 'M');
		return buffer.toString();
	}

	public static String formatK( long value, long factor) {
		final long l = value / factor / THOUSAND;
		final StringBuffer buffer = new StringBuffer();
		buffer.append( l);
		buffer.append( 'K');
		return buffer.toString();
	}

	public static String format0( long value, long factor) {
		// Truncates toward zero: value 1299 with factor 100 gives "12".
		return Long.toString( value / factor);
	}

	public static String format2( long value, long factor) {
		final StringBuffer buffer = new StringBuffer();
		// For a real value between -1 and 0, value / factor is 0 and prints without a sign, so the
		// minus is added here; -50 with factor 100 starts as "-0".
		if ( value < 0 && value / factor == 0) {
			buffer.append( '-');
		}
		buffer.append( value / factor);
		buffer.append( '.');
		// Float division gives the fraction, which is scaled by 100, kept modulo 100 and made
		// positive: -50 / 100 is -0.5, times 100 is -50, modulo 100 is -50, abs 50, so the result
		// is "-0.50".
		final String str = Long.toString( Math.abs( (long) ( (float) value / factor * 100) % 100));
		// One-digit fractions are left-padded: 1205 with factor 100 has fraction 5 and prints
		// "12.05".
		if ( str.length() == 1) {
			buffer.append( '0');
		}
		buffer.append( str);
		return buffer.toString();
	}

	public static String format3( long value, long factor) {
		final StringBuffer buffer = new StringBuffer();
		if ( value < 0 && value / factor == 0) {
			buffer.append( '-');
		}
		buffer.append( value / factor);
		buffer.append( '.');
		final String str = Long.toString( Math.abs( (long) ( (float) value / factor * 1000) % 1000));
		// Pads the fraction to three digits: 7 becomes "007" and 45 becomes "045".
		if ( str.length() == 1) {
			buffer.append( "00");
		} else if ( str.length() == 2) {
			buffer.append( '0');
		}
		buffer.append( str);
		return buffer.toString();
	}

	public static String format4( long value, long factor) {
		final StringBuffer buffer = new StringBuffer();
		if ( value < 0 && value / factor == 0) {
			buffer.append( '-');
		}
		buffer.append( value / factor);
		buffer.append( '.');
		final String str = Long.toString( Math.abs( (long) ( (float) value / factor * 10000) % 10000));
		// Pads the fraction to four digits in the same way as format3.
		if ( str.length() == 1) {
			buffer.append( "000");
		} else if ( str.length() == 2) {
			buffer.append( "00");
		} else if ( str.length() == 3) {
			buffer.append( "0");
		}
		buffer.append( str);
		return buffer.toString();
	}

	public static IPriceFormat createPriceFormat( long segment, long factor) {
		return createPriceFormat( segment, factor, null);
	}


	public static IPriceFormat createPriceFormat( long segment, long factor, PriceRule priceRule) {
		// The price rule is kept only when no suffix threshold below matches and priceRule is
		// non-null; when it is null, a decimal format replaces it.
		IPriceFormat priceFormat = priceRule;
		// Segment 250 with factor 100 gives 2.5 and falls to PRICE_FORMAT_0. Segment 5 with factor
		// 100 gives 0.05, which gets PRICE_FORMAT_2 because factor 100 is below 1000.
		final double val = (double) segment / factor;
		if ( val > TRILLION) {
			priceFormat = PRICE_FORMAT_T;
		} else if ( val > BILLION) {
			priceFormat = PRICE_FORMAT_B;
		} else if ( val > MILLION) {
			priceFormat = PRICE_FORMAT_M;
		} else if ( val > THOUSAND) {
			priceFormat = PRICE_FORMAT_K;
		} else if ( priceRule == null) {
			// More decimals are chosen only when the step is small and the factor holds that many
			// digits, e.g. step 0.005 with factor 10000 gives four decimals.
			if ( val <= 0.01 && factor >= 10000) {
				priceFormat = PRICE_FORMAT_4;
			} else if ( val <= 0.1 && factor >= 1000) {
				priceFormat = PRICE_FORMAT_3;
			} else if ( val <= 1) {
				priceFormat = PRICE_FORMAT_2;
			} else {
				priceFormat = PRICE_FORMAT_0;
			}
		}
		return priceFormat;
	}

	public static IPriceFormat createPriceFormatPrecise( long longValue, long factor) {
		return createPriceFormatPrecise( longValue, factor, null);
	}

	public static IPriceFormat createPriceFormatPrecise( long longValue, long factor, PriceRule priceRule) {
		IPriceFormat priceFormat = priceRule;
		// Thresholds are higher than in createPriceFormat, so one value keeps more digits before a
		// suffix is used: 150,000 becomes "150K", while 50,000 falls through to PRICE_FORMAT_0.
		final double val = (double) longValue / factor;
		if ( val > 10000 * BILLION) {
			priceFormat = PRICE_FORMAT_T;
		} else if ( val > 10 * BILLION) {
			priceFormat = PRICE_FORMAT_B;
		} else if ( val > 10 * MILLION) {
			priceFormat = PRICE_FORMAT_M;
		} else if ( val > 100 * THOUSAND) {
			priceFormat = PRICE_FORMAT_K;
		} else if ( priceRule == null) {
			// 12.345 with factor 1000 gets three decimals; the same value with factor 100 gets
			// two.
			if ( val < 100 && factor >= 1000) {
				priceFormat = PRICE_FORMAT_3;
			} else if ( val < 1000) {
				priceFormat = PRICE_FORMAT_2;
			} else {
				priceFormat = PRICE_FORMAT_0;
			}
		}
		return priceFormat;
	}

	public static String strValue( long value, long factor, PriceRule priceRule) {
		// The format is chosen from the same value it then prints.
		final IPriceFormat priceFormat = createPriceFormatPrecise( value, factor, priceRule);
		return priceFormat.format( value, factor);
	}

	/** Non instantiable. */
	private PriceFormatFactory() {
	}

}
