/*
 * Lets callers clear an order subscription's hourglass state and show a message.
 */
package branelia.shared.activity.orders;

public interface IOrderSubscription {
   void clearHourglassStateIfNeeded();
   void setMessageState( String message);
}
