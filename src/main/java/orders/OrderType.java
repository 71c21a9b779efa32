/*
 * Parses an order type string of the form key or key/cap,cap into an OrderTypeToken and a list of
 * capability codes. For example, LIMIT/d,o gives the LIMIT token with capabilities d and o. With
 * those capabilities, isFlagged holds for both DISPLAY_SIZE_ALLOWED_FEATURE_CODE and OUTSIDE_RTH.
 */
package orders;

import utils.ArString;
import utils.ICriteria;
import utils.S;
import utils.StringTokenizer;

public class OrderType {
    public static final String CAPABILITY_SEPARATOR = ",";
    public static final String DISPLAY_SIZE_ALLOWED_FEATURE_CODE = "d";
    public static final String OUTSIDE_RTH = "o";
    private final ArString m_capability = new ArString();
    private final OrderTypeToken m_token;

    public OrderType(String type) {
        // Only the first slash splits the string. An unknown key gives OrderTypeToken.NULL, and a
        // string with no slash leaves the capability list empty.
        int idx = type.indexOf('/');
        m_token = OrderTypeToken.getByKey(idx == -1 ? type : type.substring(0, idx));
        StringTokenizer orderTypeCapability;
        if (idx == -1) {
            orderTypeCapability = null;
        } else {
            orderTypeCapability = new StringTokenizer(type.substring(idx + 1), CAPABILITY_SEPARATOR);
        }
        if (orderTypeCapability != null) {
            while (orderTypeCapability.hasMoreTokens()) {
                m_capability.add(orderTypeCapability.nextToken());
            }
        }
    }

    public OrderTypeToken token() {
        return m_token;
    }

    /**
     * True when any capability token matches flag under S.equals; with no capabilities the answer
     * is false.
     */
    public boolean isFlagged(final String flag) {
        ICriteria flagCriteria = new ICriteria() {
            @Override
            public boolean accept(Object object) {
                return S.equals(object, flag);
            }
        };
        return m_capability.indexOf(flagCriteria) >= 0;
    }

    @Override
    public String toString() {
        return "OrderType[" + m_token.key() + "," + m_capability + "]";
    }
}
