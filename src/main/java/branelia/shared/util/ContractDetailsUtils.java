/*
 * Splits a price string for display into a leading small part, a two-character big part and
 * trailing pips (pips only when a cash-price support is given); prices containing '/' or an
 * apostrophe come back whole as the big part.
 */
package branelia.shared.util;

import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.PriceRenderer;

import utils.S;

public class ContractDetailsUtils {
    public static final int INDEX_BIG_PRICE = 0;
    public static final int INDEX_SMALL_PRICE = 1;
    public static final int INDEX_PIP_PRICE = 2;

    private static final int PRICE_BIG_LETTERS = 2;

    public static String[] splitPrice(String price, ICashPriceSupport cashPriceSupport) {
        String[] result = {"", "", ""};

        if (!S.isNotNull(price))
            return result;

        if (price.indexOf('/') < 0 && price.indexOf('\'') < 0) {
            int lastChar = price.length();
            if (cashPriceSupport != null) {
                int pips = PriceRenderer.pips(cashPriceSupport, price);
                if (pips > 0) {
                    result[INDEX_PIP_PRICE] = price.substring(price.length() - pips, price.length());
                	lastChar -= pips;
                } else {
                    result[INDEX_PIP_PRICE] = "";
                }
            }

            // Example: "1.23456" with one pip gives pip "6", lastChar 6 and i 4, so big is "45"
            // and small is "1.23".
            final int i = lastChar - PRICE_BIG_LETTERS;

            // With fewer than two characters left, i is negative, so big takes them all and small
            // stays empty.
            result[INDEX_BIG_PRICE] = price.substring(i >= 0 ? i : 0, lastChar);
            result[INDEX_SMALL_PRICE] = i >= 0 ? price.substring(0, i) : "";
        } else {
            result[INDEX_BIG_PRICE] = price;
            result[INDEX_SMALL_PRICE] = "";
        }

        return result;
    }
}
