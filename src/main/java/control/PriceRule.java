/*
 * Describes how prices of one instrument are displayed and parsed: decimal places, an optional
 * denominator for fractional display, and a count of last-position sub-steps for the apostrophe
 * style the code calls Garban. getPrice variants turn numbers or text into Price objects carrying
 * these settings, format serves the IPriceFormat interface for scaled long values, and the array
 * builders list every fractional step of a unit. A bare instance has every setting zero, while
 * createDefault and createPriceRule start from two decimals. As in Price, a nonzero last-position
 * count takes precedence over the denominator, and a zero denominator means decimals.
 */
package control;

import chart.IPriceFormat;

import utils.S;
import utils.StringUtils;

public class PriceRule implements IPriceFormat {
    private static final int RULE_TO_DISPLAY_DECIMALS = 1;
	private static final int DEFAULT_DECIMALS = 2;
    
    private int m_denominator;
    private int m_decimals;
    private int m_digitsInLastPosition;
    private boolean m_allowNegativePrice;
    
    public void decimals(int decimals) {
        m_decimals = decimals;
    }

    public void denominator(int denominator) {
        m_denominator = denominator;
    }

    public void digitsInLastPosition(int digitsInLastPosition) {
        this.m_digitsInLastPosition = digitsInLastPosition;
    }
    
    public void allowNegativePrice(boolean allow) {
        m_allowNegativePrice = allow;
    }
    
    public int denominator() {
        return m_denominator;
    }
    
    public int decimals() {
        return m_decimals;
    }
    
    public int digitsInLastPosition() {
        return m_digitsInLastPosition;
    }
    
    public boolean isGarban() {
        return m_digitsInLastPosition != 0;
    }    

    public boolean isDenominated() {
        // True only for plain "n/d" display; a rule with last-position steps reports false even
        // though it has a denominator.
        return m_denominator != 0 && !isGarban(); 
    }
    
    public boolean allowNegativePrice() {
        return m_allowNegativePrice;
    }
    
    public static PriceRule createDefault() {
        PriceRule rule = new PriceRule();
        rule.decimals(DEFAULT_DECIMALS);
        
        return rule;
    }
    
    @Override
    public String toString()  {
        return StringUtils.concatAll( "PriceRule[decimals=", String.valueOf( m_decimals), 
                ", denominator=", String.valueOf( m_denominator), 
                ", digitsInLastPosition=", String.valueOf( m_digitsInLastPosition), 
                "]");
    }

    /**
     * Decimals of 0 and a zero last-position count are not passed on, so such a rule yields a
     * Price keeping its own default of 2 decimals.
     */
    public Price getPrice(double value) {
        Price price;
        if (m_denominator == 0) {
            price = new Price(value);
        } else {
            price = new Price(value, m_denominator);
        }

        if (m_decimals != 0) {
            price.decimals(m_decimals);
        }
        if (m_digitsInLastPosition != 0) {
            price.digitsInLastPosition(m_digitsInLastPosition);
        }
            
        return price;
    }
    
    /**
     * With 4 steps, x runs 0.75, 0.5, 0.25, 0 and fills the array from the end, giving [0, 2, 5,
     * 7], the same digits Price appends. A count of 0 returns an empty array.
     */
    public Integer[] getGarbanFractionsInt() {
        Integer[] lastDigits = new Integer[m_digitsInLastPosition];
        double step = 1d/m_digitsInLastPosition;
        double x = 1;
        for (int i = 0; i < m_digitsInLastPosition; i++) {
            x -= step;
            lastDigits[m_digitsInLastPosition - i - 1] = new Integer( Price.getGarbanLastPositionInt(x, m_digitsInLastPosition));
        }
        return lastDigits;
    }

    public Price getPrice(Double price) {
        return price == null ? null : getPrice(price.doubleValue());
    }
    
    public Price getPrice(String priceStr) {
        Price price; 
        // Blank input and any parse exception both give null; the exception is logged with the
        // offending text.
        if (S.isNull(priceStr)) {
            price = null;
        } else {
            try {
                price = m_digitsInLastPosition == 0 
                        ? m_denominator == 0 
                                ? parseRegular(priceStr, m_decimals)
                                : parseDenominated(priceStr)
                        : parseGarban(priceStr);
            } catch (Exception e) {
                price = null;
                S.err(String.format("Failed to parse '%s'", priceStr), e);
            }
        }
        return price;
    }
    

    /**
     * Sets decimals even when 0, so toString then uses Double.toString, unlike getPrice(double).
     */
    private static Price parseRegular(String priceStr, int decimals) {
        Price res = new Price(Double.parseDouble(priceStr));
        res.decimals(decimals);
        return res;
    }

    /**
     * Accepted forms, traced: "3 3/4" gives 3.75, "-1 2/4" gives -1.5, "-3/4" gives -0.75, "5"
     * gives 5, and "3 2" divides by the rule's denominator. A denominator written in the text is
     * used for the value, but the returned Price always displays with m_denominator.
     */
    private Price parseDenominated(String priceStr) {
        int indx = priceStr.indexOf(' ');
        boolean spaceIsAbsent = indx == -1;
        if (spaceIsAbsent) {
            indx = 0;
        }
        int indx2 = priceStr.indexOf('/', indx);
        Price res;
        if (spaceIsAbsent && indx2 < 0) {
            int numerator = Integer.parseInt(priceStr);
            res = new Price(numerator, m_denominator);
        } else {
            int denominator = m_denominator;
            if (indx2 == -1) {
                indx2 = priceStr.length();
            } else {
                denominator = Integer.parseInt(priceStr.substring(indx2 + 1));
            }
            
            int sign = priceStr.startsWith("-") ? -1 : 1;
            
            // The minus sign is skipped when cutting the whole part; without a space there is no
            // whole part and the start index only moves past the sign.
            String main = indx == 0 ? null : priceStr.substring(sign == -1 ? 1 : 0, indx);
            if (indx == 0) {
                 if (sign == -1) {
                     indx++;
                 }
            } else {
                indx++;
            }
            String nominator = priceStr.substring(indx, indx2);
            
            long mainValue = S.isNull(main) ? 0 : Long.parseLong(main);
            long nominatorValue = Long.parseLong(nominator.trim());
            res = new Price(sign * (mainValue + ((double)nominatorValue)/denominator), m_denominator);
        }
        return res;
    }
    
    /**
     * Trace with denominator 32 and 4 steps: "3'175" reads at most 3 digits after the apostrophe
     * (length of 128), so 175 / 10 / 32 = 0.546875 and the price is 3.546875. "-3'175" subtracts
     * the fraction, and "-0'175" relies on the sign check because its whole part parses to 0.
     */
    private Price parseGarban(String priceStr) {
        int indx = priceStr.indexOf('\'');
        int priceStrLen = priceStr.length();
        int sign = priceStr.startsWith("-") ? -1 : 1;
        int mainValue; 
        if (indx == 0) {
            mainValue = 0;
        } else {
            String main = priceStr.substring(0, indx == -1 ? priceStrLen : indx);
            mainValue = new Double(Double.parseDouble(main)).intValue();
        }
            
        double fraction;
        if (indx == -1 || indx == priceStrLen - 1) {
            fraction = 0;
        } else {
            int singleFracStepsNum = m_denominator * m_digitsInLastPosition;
            int fractionMaxLen = String.valueOf(singleFracStepsNum).length();
            int fractStartInd = indx + 1;
            int fractEndInd = fractStartInd + fractionMaxLen;
            fractEndInd = Math.min(fractEndInd, priceStrLen);
            int nominatorValue = Integer.parseInt(priceStr.substring(fractStartInd, fractEndInd));
            fraction = nominatorValue/10.0/m_denominator;
            fraction = roundFract(singleFracStepsNum, fraction);
        }

        // A negative whole part already carries the sign, so the fraction is subtracted; a zero
        // whole part gets the sign from the leading "-".
        double priceValue = mainValue + (mainValue < 0 ? -fraction : fraction) ;
        if (mainValue == 0) {
            priceValue *= sign ;
        }
        Price price =  new Price(priceValue, m_denominator);
        price.digitsInLastPosition(m_digitsInLastPosition);
        return price;
    }

    /**
     * Snaps the fraction to the nearest multiple of 1/singleFracStepsNum, halves rounding up: with
     * 128 steps a count of 69.6 becomes 70, i.e. 0.546875.
     */
    private static double roundFract(int singleFracStepsNum, double fraction) {
        double step = 1d/singleFracStepsNum;
        double count = fraction/step;
        int round = (int) Math.floor(0.5 + count);
        fraction = round * step;        
        return fraction;
    }
    
    
    /**
     * Only a slash selects fractional parsing; a plain number, even under a Garban rule, is read
     * as a decimal with this rule's decimals.
     */
    public Price getPriceIncrement(String str) {
        Price price = str.indexOf('/') == -1 
                ? parseRegular(str, m_decimals) 
                : parseDenominated(str);
        return price;
    }
    

    /**
     * Lists 0, 1/d, 2/d … (d-1)/d as formatted prices, each built by adding one step to the
     * previous value. Index 0 is filled unconditionally, so the denominator must be at least 1.
     */
    public Price[] getNominatorsAr() {
        Price[] ret = new Price[m_denominator];
        ret[0] = getPrice(0.0);
        double step = 1d/m_denominator;
        for (int i = 1; i < m_denominator; i++) {
            ret[i] = getPrice(ret[i - 1].value() + step);
        }
        return ret;
    }
    
    public Price[] getGarbanFractionsAr() {
        // One price per sub-step of a unit: denominator 32 with 4 steps gives 128 prices spaced
        // 1/128 apart, starting at 0.
        int count = m_denominator * m_digitsInLastPosition;
        Price[] res = new Price[count];
        double step = 1d/count;
        res[0] = getPrice(0.0);
        for (int i = 1; i < count; i++) {
            res[i] = getPrice(res[i - 1].value() + step);
        }
        return res;
    }

    @Override
    public String format(long value, long factor) {
        // The long is a scaled price: value 12345 with factor 100 formats 123.45 under this rule.
        return getPrice((double)value/factor).toString();
    }


    /**
     * Code 1 sets decimals, codes 2 and 3 set a denominator, and code 4 reads "steps,denominator",
     * e.g. "4,32"; other codes keep two decimals. Non-numeric text, or a code-4 value without a
     * comma, makes the parsing throw.
     */
    public static PriceRule createPriceRule(Integer priceDisplayRule, String priceDisplayValue) {
        PriceRule priceRule = new PriceRule();
        priceRule.decimals(DEFAULT_DECIMALS);
        if (priceDisplayRule != null && !S.isNull( priceDisplayValue)) {
            int rule = priceDisplayRule.intValue();
            if (rule == RULE_TO_DISPLAY_DECIMALS) {
                int decimals = Integer.parseInt(priceDisplayValue);
                priceRule.decimals(decimals);
            } else if (rule == 2) {
                int denominator = Integer.parseInt(priceDisplayValue);
                priceRule.denominator(denominator);
            } else if (rule == 3) {
                int denominator = Integer.parseInt(priceDisplayValue);
                priceRule.denominator(denominator);
            } else if (rule == 4) {
                int indx = priceDisplayValue.indexOf(',');
                int digitsInLastPosition = Integer.parseInt(priceDisplayValue.substring(0, indx));
                int denominator = Integer.parseInt(priceDisplayValue.substring(indx + 1));
                priceRule.denominator(denominator);
                priceRule.digitsInLastPosition(digitsInLastPosition);
            } 
        }
        return priceRule;
    }

    /**
     * Produces an independent rule with the same four settings, so later setter calls on either do
     * not affect the other.
     */
    public static PriceRule createCopy(PriceRule rule) {
        PriceRule copy = new PriceRule();
        copy.decimals(rule.m_decimals);
        copy.denominator(rule.m_denominator);
        copy.digitsInLastPosition(rule.m_digitsInLastPosition);
        copy.allowNegativePrice(rule.m_allowNegativePrice);
        return copy;
    }
    
    
}
