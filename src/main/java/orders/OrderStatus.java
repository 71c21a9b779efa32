/*
 * Names the order status strings and answers three questions about a status: whether it can still
 * be cancelled, whether the order is finished, and whether it is pre-submitted.
 */
package orders;

import utils.S;

public class OrderStatus {
  public static final String CANCELED = "Cancelled";
  public static final String INACTIVE = "Inactive";
  public static final String PRE_SUBMITTED = "PreSubmitted";
  public static final String PENDING_SUBMIT = "PendingSubmit";
  public static final String SUBMITTED = "Submitted";
  public static final String FILLED = "Filled";
  public static final String PENDING_CANCEL = "PendingCancel";

  /**
   * Cancelling is allowed only from the four states before the order is filled, cancelled or
   * pending cancel; a null status gives false.
   */
  public static boolean cancelationAllowed(String status) {
    return INACTIVE.equals(status) || PRE_SUBMITTED.equals(status) || PENDING_SUBMIT.equals( status)
        || SUBMITTED.equals(status);
  }

  public static boolean orderDone(String status) {
    return FILLED.equals(status) || CANCELED.equals(status);
  }

  public static boolean isPreSubmitted(String status) {
    // Unlike the other checks, this comparison ignores case.
    return ( S.isNotNull(status) && PRE_SUBMITTED.equalsIgnoreCase(status));
  }
}
