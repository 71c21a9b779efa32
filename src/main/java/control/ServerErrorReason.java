/*
 * Registers each server error reason in a static table keyed by its numeric code, so a code
 * received from the server can be mapped back to its reason object.
 */
package control;

import java.util.Hashtable;

import lang.CL;

/**
 * Class represents known Server error reasons.
 */
public class ServerErrorReason extends ErrorReason 
{
    private final static Hashtable SERVER_ERRORS = new Hashtable();

    //100_NSE_USER_REQUIRES_SSL
    public final static ServerErrorReason 
        NSE_USER_REQUIRES_SSL = 
        new ServerErrorReason(100, CL.get(CL.NSE_USER_REQUIRES_SSL), true);


    protected ServerErrorReason(int code, String text, boolean canBeShown)
    {
        super(code, text, canBeShown);
        SERVER_ERRORS.put(new Integer(code), this);
    }


    /**
     * Finds error reason for Server error code
     */
    public static ServerErrorReason findError(Integer errorCode)
    {
        // Returns null for a null code or for any code no instance was built with.
        if(errorCode != null && SERVER_ERRORS.containsKey(errorCode))
            return (ServerErrorReason) SERVER_ERRORS.get(errorCode);
        else
            return null;          
    }

}
