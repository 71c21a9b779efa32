/*
 * A fixed set of named user types that register themselves in a list, so a type string can be
 * mapped back to its constant.
 */
package login;

import utils.ArrayList;
import utils.S;

public class UserType {
    /**
     * Must be declared before the constants, because static fields initialise in textual order and
     * each constructor adds itself here.
     */
    private static final ArrayList ALL = new ArrayList();
    public static final UserType PROD_USER = new UserType("PROD");
    public static final UserType DEMO_USER = new UserType("DEMO");
    public static final UserType FREE_QUOTES = new UserType("FREE_QUOTES");
    public static final UserType FREE_SCANNERS = new UserType("FREE_SCANNERS");
    public static final UserType FREE_ALERTS = new UserType("FREE_ALERTS");
    public static final UserType FREE_RESEARCH = new UserType("FREE_RESEARCH");
    public static final UserType FREE_PROB_LAB = new UserType("FREE_PROB_LAB");
    public static final UserType PROB_LAB = new UserType("PROB_LAB");
    private final String m_type;

    public String type() {
        return m_type;
    }
    
    private UserType(String type) {
        m_type = type;
        ALL.add(this);
    }
    
    /**
     * Linear, case-sensitive match on the type string; an unknown or null id is logged and gives
     * null.
     */
    public static UserType resolve(String id) {
        for (int i = 0; i < ALL.size(); i++) {
            UserType type = (UserType) ALL.get(i);
            
            if (type.type().equals(id)) {
                return type;
            }
        }
        
        S.err("Failed to resolve user type:" + id);
        return null;
    }

    @Override
    public String toString() {
        return m_type;
    }

	public static UserType uniteFreeUsers(UserType ut) {
		// PROD and DEMO pass through unchanged; any other value, null included, becomes
		// FREE_QUOTES, e.g. FREE_ALERTS maps to FREE_QUOTES.
		return ut == UserType.DEMO_USER || ut == UserType.PROD_USER ? ut : UserType.FREE_QUOTES;
	}
    
}
