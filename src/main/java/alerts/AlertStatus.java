/*
 * Status string checks: isCanceled accepts exactly Canceled or Cancelled, isInactive ignores case,
 * and null gives false for both.
 */
package alerts;

public class AlertStatus
{
    public static boolean isCanceled(String status)
    {
        return CANCELED.equals(status) || "Cancelled".equals(status);
    }

    public static boolean isInactive(String status)
    {
        return INACTIVE.equalsIgnoreCase(status);
    }
    
    public static final String CANCELED = "Canceled";
    public static final String TRIGGERED = "Triggered";
    public static final String INACTIVE = "Inactive";
}
