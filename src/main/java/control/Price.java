/*
 * Holds one price value and renders it as text in one of three styles: plain decimals, a whole
 * number plus a fraction over a fixed denominator, or the style the code calls Garban, where the
 * fraction follows an apostrophe as a zero-padded numerator plus one digit for a sub-step.
 * toString picks the style from the denominator and m_digitsInLastPosition, builds it from
 * getMainInt and getFraction, and caches the text until a setter clears it. Double.MAX_VALUE marks
 * an unset price throughout. Static helpers derive limit, stop, trigger and trailing reference
 * prices, treating side 'B' as buy and any other char as sell.
 */
package control;

import utils.NumberUtils;
import utils.S;
import utils.StringUtils;

public class Price {
	private static final double ONE_HUNDRED_PERCENT = 100;
	
	private final double m_value;
	/**
	 * Zero selects decimal display; only the two-argument constructor sets it.
	 */
	private int m_denominator;
	private int m_decimals = 2;
	/**
	 * Cached result of toString; decimals and digitsInLastPosition reset it to null so the text is
	 * rebuilt.
	 */
	private String m_stringRepresentation;
	
	/**
	 * Zero means plain fractions; nonzero switches getFraction and getSeparator to the apostrophe
	 * style.
	 */
	private int m_digitsInLastPosition;
	

	/**
	 * Denominator stays 0, so this price renders with decimals.
	 */
	Price(double value) {
		m_value = value;
	}
	
	Price(double value, int denominator) {
		m_value = value;
		m_denominator = denominator;
	}
	
	public double value() {
		return m_value;
	}
	
	public Double valueDouble() {
		return new Double( m_value);
	}

	public int decimals() {
		return m_decimals;
	}

	public void decimals(int v) {
		m_stringRepresentation = null;
		m_decimals = v;
	}
	
	public void digitsInLastPosition(int v) {
		m_stringRepresentation = null;
		m_digitsInLastPosition = v;
	}

	@Override
	public String toString() {
		String ret = m_stringRepresentation;
		if (S.isNull(ret)) {
			// An unset price renders as an empty string and that empty text is cached.
			if (m_value == Double.MAX_VALUE) {
				ret = "";
				m_stringRepresentation = "";
			} else {   
				if (m_denominator == 0) {
					// With zero decimals the raw Double.toString form is used, so 1.5 stays "1.5"
					// rather than being rounded.
					if (m_decimals == 0) {
						ret = Double.toString(m_value);
					} else {
						ret = toDecimal();	
					}
				} else {
					ret = toDenominated();
				}
				m_stringRepresentation = ret;
			}
		}
		return ret;
	}

	private String toDecimal() {
		// For -1.25 with 2 decimals this joins "-1", "." and "25".
		StringBuffer sb = new StringBuffer();
		sb.append( getMainIntWithSign());
		sb.append('.');
		sb.append( getFraction());
		return sb.toString();
	}
	
	public String getMainIntWithSign() {
		int mainInt = getMainInt();
		// getMainInt subtracts 1 for negatives, so -1 here means a value in (-1, 0), e.g. -0.25,
		// which must print "-0"; other negatives add the 1 back, e.g. -2 becomes "-1" for -1.25.
		return mainInt >= 0 ? Integer.toString( mainInt) : mainInt == -1 ? "-0" : Integer.toString( mainInt + 1);
	}

	/**
	 * Trace for -1.5 with denominator 4: getFraction gives "2/4", getMainInt gives -2, the
	 * increment makes it -1, result "-1 2/4". For -0.5 the whole part is 0, so only the signed
	 * fraction "-2/4" is returned.
	 */
	private String toDenominated() {
		String fraction = getFraction();
		int mainInt = getMainInt();
		if (m_value < 0) {
		    mainInt++;
		}

		if (mainInt != 0) {
		    if (S.isNull(fraction)) {
		        fraction = Integer.toString(mainInt);
		    } else {
		        StringBuffer buf = new StringBuffer(Integer.toString(mainInt));

		        buf.append(getSeparator());
		        buf.append(fraction);
		        fraction = buf.toString();
		    }
		}
		return fraction;
	}
    public String getSeparator() {
        // Space between whole part and "n/d", nothing before the apostrophe in the Garban style,
        // and "." only when neither applies.
        return m_digitsInLastPosition == 0 ? m_denominator == 0 ? "." : " " : "";
    }

	public String getFraction() {
		String fractionStr;
		
		
		if (m_value == Double.MAX_VALUE) {
			fractionStr = "0";
		} else {
			// Keeps the sign of the value, e.g. -0.25 for -1.25.
			double fraction = m_value - (int)m_value;			
			if (m_denominator == 0) {
				long powerOfTen = 1;
				for (int i = m_decimals; i > 0; i--) {
					powerOfTen *= 10;
				}
				// The sign is dropped because the whole part carries it. The modulo handles a
				// carry: for 3.999 with 2 decimals the rounded 100 becomes 0, giving "00", while
				// getMainInt rounds the whole value up to 4.
				int fractionInt = Math.abs( (int) NumberUtils.round( fraction * powerOfTen));
				fractionInt = (int)(fractionInt % powerOfTen);
				fractionStr = NumberUtils.leftFilled( fractionInt, m_decimals);
			} else { 
				double fractionMain = fraction * m_denominator;
				// Values of -1 or below use the magnitude since the whole part shows the sign; in
				// (-1, 0) the numerator stays negative, so -0.5 over 4 gives "-2/4".
				int nominator = (int)(m_value <= -1 ? Math.abs( fractionMain) : fractionMain);
				if (m_digitsInLastPosition == 0) {
					// A zero numerator yields an empty string, which toDenominated treats as
					// "whole number only".
					fractionStr = nominator == 0 ? "" : StringUtils.concatAll( Integer.toString( nominator), "/", Integer.toString( m_denominator));
				} else {
					// Example with denominator 32 and 4 last-position steps: 3.546875 gives 17.5,
					// numerator "17", rest 0.5 and last digit 5, so the text is "'175".
					double fractionRest = fractionMain - nominator;
					String denominatorStr = Integer.toString( m_denominator);
					int len = denominatorStr.length();
					String nominatorStr = NumberUtils.leftFilled( nominator, len);
					fractionStr = StringUtils.concatAll( "'", nominatorStr, getGarbanLastPosition(
                            fractionRest));
				}
			}
		}
	
		return fractionStr;
	}
	
	
	/**
	 * Unlike getFraction, works on the absolute fraction and returns the bare numerator, e.g. 3
	 * for 3.75 over 4 or 25 for -1.25 with 2 decimals.
	 */
	public int getFractionInt() {
		int nominator;
		
		if (m_value == Double.MAX_VALUE) {
			nominator = 0;
		} else {
			double fraction = Math.abs( m_value - (int)m_value);
			if (m_denominator == 0) {
				long powerOfTen = 1;
				for (int i = m_decimals; i > 0; i--) {
					powerOfTen *= 10;
				}
				int fractionInt = (int) NumberUtils.round( fraction * powerOfTen);
				nominator = (int)(fractionInt % powerOfTen);
			} else { 
				double fractionMain = fraction * m_denominator;
				nominator = (int)(fractionMain);
			}
		}
		
		return nominator;
	}
	
	
	/**
	 * Recomputes only the sub-step digit that getFraction appends in the Garban style and returns
	 * it as a number.
	 */
	public int getGarbanLastDigit() {
		double fraction = m_value - (int)m_value;
		double fractionMain = fraction * m_denominator;
		int nominator = (int)(fractionMain);
		double fractionRest = fractionMain - nominator;
		String lastNumber = getGarbanLastPosition( fractionRest); 
		return Integer.parseInt( lastNumber);
	}

    private String getGarbanLastPosition(double fractionRest) {
        int digitsInLastPosition = m_digitsInLastPosition;
        return getGarbanLastPosition( fractionRest, digitsInLastPosition);
    }

    protected static String getGarbanLastPosition(double fractionRest, int digitsInLastPosition) {
        return Long.toString( getGarbanLastPositionInt( fractionRest, digitsInLastPosition));
        
    }

    /**
     * Snaps the leftover to the nearest 1/digitsInLastPosition and expresses it in tenths: with 4
     * steps, 0.25 gives 2, 0.5 gives 5 and 0.75 gives 7.
     */
    protected static int getGarbanLastPositionInt( double fractionRest, int digitsInLastPosition) {
        
        double scaled = fractionRest * digitsInLastPosition;
        double rounded = NumberUtils.round( scaled);
        double divided = rounded / digitsInLastPosition;
        return (int)(10 * divided);
    }

	/**
	 * Rounds value × 10^decimals, then truncates by integer division, so -1.25 with 2 decimals
	 * gives -125 then -1. Negatives are then lowered by one, to -2 here; callers undo this or use
	 * it to detect (-1, 0).
	 */
	public int getMainInt() {
		long powerOfTen = 1;
		for (int i = m_decimals; i > 0; i--) {
			powerOfTen *= 10;
		}
		int mainInt = (int) NumberUtils.round( (m_value != Double.MAX_VALUE) ? (m_value * powerOfTen) : 0.0);
		mainInt = (int)(mainInt / powerOfTen);
		if (m_value < 0) {
		    mainInt--;
		}
		return mainInt;
	}
	
	/**
	 * Stop 10 and offset 0.5 give 10.5 for 'B' and 9.5 otherwise; results below zero are clamped
	 * to 0, and an unset input returns unset.
	 */
	public static double calcLmtPrice( char side, double stopPrice, double lmtOffset) {
		double result = Double.MAX_VALUE;
		if (lmtOffset != Double.MAX_VALUE && stopPrice != Double.MAX_VALUE) {
			if (side == 'B') {
				result = stopPrice + lmtOffset;
			} else {
				result = stopPrice - lmtOffset;
			}
			if (result < 0) {
				result = 0;
			}
		}
		return result;
	}

	public static double calcLmtPriceOffset( char side, double stopPrice, double lmtPrice) {
	    // Inverse of calcLmtPrice, without the clamp: stop 10 and limit 10.5 give 0.5 for 'B' and
	    // -0.5 for sell.
	    return (lmtPrice != Double.MAX_VALUE && stopPrice != Double.MAX_VALUE) ? (side == 'B') ? lmtPrice - stopPrice : stopPrice - lmtPrice : Double.MAX_VALUE;
	}
	
	/**
	 * Places the stop one whole unit beyond the limit, above for buys and below for sells, never
	 * below 0: a sell limit of 0.5 gives 0.
	 */
	public static double calcDefaultStopPrice(char side, Double limitPrice) {
		double result;

		if (limitPrice == null || limitPrice.doubleValue() == Double.MAX_VALUE) {
		    result = Double.MAX_VALUE;
		} else {
		    double dblLmt = limitPrice.doubleValue();
		    if (dblLmt == Double.MAX_VALUE) {
		        result = 0;
		    } else {
		        result = Math.max(0, dblLmt + (side == 'B' ? 1 : -1));
			}
    	}
		return result;
	}
	
	public static double calcDefaultTriggerPrice(char side, Double limitPrice) {
		// A null limit is taken as 0, so a buy then yields max(0, -1) = 0 and a sell yields 1; an
		// unset limit gives 0.
		double dblLmt = limitPrice != null ? limitPrice.doubleValue() : 0.0;
		return dblLmt != Double.MAX_VALUE ? Math.max( 0, dblLmt + (side == 'B' ? -1 : 1)) : 0;
	}
	
	public static boolean isNewTrailingAmtGreaterThanCurrent(double stopPrice, double currentTrailingAmt, double newTrailingAmt, String currentTrailingUnit,
			String newTrailingUnit) {
		boolean result;

		if (currentTrailingAmt == Double.MAX_VALUE || newTrailingAmt == Double.MAX_VALUE || stopPrice == Double.MAX_VALUE) {
			result = false;
		} else {
			// Any unit other than "amt" is a percent of the stop price: with stop 200, a new 1.5
			// percent is 3, which beats a current "amt" of 2.
			double convertedNew = S.equals( newTrailingUnit, "amt") ? newTrailingAmt : newTrailingAmt * stopPrice / ONE_HUNDRED_PERCENT;
			double convertedCurrent = S.equals( currentTrailingUnit, "amt")  ? currentTrailingAmt : currentTrailingAmt * stopPrice / ONE_HUNDRED_PERCENT;

			result = convertedNew > convertedCurrent;
		}

		return result;
	}
	
    /**
     * Inverse of calcStopPrice: a buy-like stop of 105 with 5 percent gives 105 / 1.05 = 100, and
     * with amount 5 gives 100. Returns Double.MAX_VALUE when the side and supported fields match
     * neither case.
     */
    public static final double calcRefMarkPriceForTrailingOrder(double trailingAmt, double stopPrice, String trailingUnit,
            boolean supportsStopPrice, boolean supportsIfTouchedPrice,
            char side) {
        double result = Double.MAX_VALUE;
        if (!S.isNull(trailingAmt)) {
            double trailingPct = trailingAmt / ONE_HUNDRED_PERCENT;
            if (likeBuyStop(supportsStopPrice, supportsIfTouchedPrice, side)) {
                result = S.equals(trailingUnit, "amt") 
                         ? stopPrice - trailingAmt 
                         : stopPrice / (1 + trailingPct);
            } else if (likeSellStop(supportsStopPrice, supportsIfTouchedPrice, side)) {
                result = S.equals(trailingUnit, "amt") 
                         ? stopPrice + trailingAmt 
                         : stopPrice / (1 - trailingPct);
            }
        }
        return result;
    }

    /**
     * Buys with a stop field and sells with an if-touched field both trigger above the reference;
     * when both flags are set for a buy, callers test this first.
     */
    private static boolean likeBuyStop(boolean supportsStopPrice, boolean supportsIfTouchedPrice, char side) {
        return (side == 'B' && supportsStopPrice) 
                || ('S' == side && supportsIfTouchedPrice);
    }

    private static boolean likeSellStop(boolean supportsStopPrice, boolean supportsIfTouchedPrice, char side) {
        return ('S' == side && supportsStopPrice) 
                || (side == 'B' && supportsIfTouchedPrice);
    }

	/**
	 * Buy-like orders put the stop above the reference, e.g. 100 with 5 percent gives 105 or with
	 * amount 5 gives 105; sell-like orders put it below, 95 in both cases.
	 */
	public static double calcStopPrice(double refPrice, double trailingAmtValue, String trailingUnit, boolean supportsStopPriceField,
			boolean supportsTriggerPriceField, char side) {
		double result = Double.MAX_VALUE;
		if (!S.isNull(refPrice) && !S.isNull(trailingAmtValue)) {
			double trailingAmtRelPct = trailingAmtValue / ONE_HUNDRED_PERCENT;

			if (likeBuyStop(supportsStopPriceField, supportsTriggerPriceField, side)) {
				result = S.equals(trailingUnit, "amt") ? refPrice + trailingAmtValue : refPrice * (1 + trailingAmtRelPct);
			} else if (likeSellStop(supportsStopPriceField, supportsTriggerPriceField, side)) {
				result = S.equals(trailingUnit, "amt") ? refPrice - trailingAmtValue : refPrice * (1 - trailingAmtRelPct);
			}
		}
		return result;		
	}
}
