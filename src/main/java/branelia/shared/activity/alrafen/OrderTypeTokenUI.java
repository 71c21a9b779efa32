/*
 * Wraps an order type token so that widgets which render items through toString show the token's
 * display name.
 */
package branelia.shared.activity.alrafen;

import orders.OrderTypeToken;

public class OrderTypeTokenUI {
    private OrderTypeToken m_token;
    public OrderTypeToken token(){ return m_token; }

    public OrderTypeTokenUI(OrderTypeToken token) {
        m_token = token;
    }

    @Override
    public String toString() {
        return m_token.displayName();
    }
}
