/*
 * Fixed pair of option rights, CALL and PUT, each pairing a wire code with a name taken from CL;
 * the private constructor keeps them the only instances, so isCall and isPut can compare by
 * identity.
 */
package contract;

import lang.CL;

public class Right {
    public static final Right CALL = new Right("CALL", CL.get(CL.CALL));
    public static final Right PUT = new Right("PUT", CL.get(CL.PUT));
    
    private static final Right[] ALL = new Right[] {CALL, PUT};
    
    private String m_code;
    private String m_name;

    public String code() {
        return m_code;
    }

    public String name() {
        return m_name;
    }

    private Right(String code, String name) {
        m_code = code;
        m_name = name;
    }
    
    public boolean isCall() {
        return this == CALL;
    }
    
    public boolean isPut() {
        return this == PUT;
    }
    
    /**
     * Exact, case-sensitive match on "CALL"; any other code, including null, gives false, which
     * does not make it PUT.
     */
    public static boolean isCall(String code) {
        return Right.CALL.code().equals(code);
    }

    public static Right get(boolean isCallRight) {
        return isCallRight ? CALL : PUT;
    }

    @Override public String toString() {
        return "Right[" + m_code + "]";
    }

}
