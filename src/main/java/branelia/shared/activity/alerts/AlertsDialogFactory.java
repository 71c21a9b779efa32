/*
 * Static builders for three SuppressibleDialogs: the alert email notice, the free-alerts warning
 * with yes and no buttons, and the orders switch info. Each caller passes the activity and, where
 * needed, the action to run on confirm.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.Suppressible;
import branelia.shared.msg.SuppressibleDialog;

import utils.S;

public class AlertsDialogFactory {
  
  public static SuppressibleDialog createAlertEmailDialog(Activity context, int dialogId, String email, Runnable action) {
    SuppressibleDialog ret = new SuppressibleDialog(context, dialogId);
    // A non-empty email fills the address into the message; otherwise the missing-email text is
    // shown.
    ret.setMessage(S.isNotNull(email) ? L.getString(R.string.ALERT_EMAIL_DIALOG_MSG, email) : L.getString(R.string.ALERT_MISSING_MAIL_MSG));
    // On tablets with no email, OK and the default action get null, so confirming runs nothing.
    // Phones always attach the action.
    if (BuildId.IS_TABLET) {
      ret.setPositiveButton(L.getString(R.string.OK), S.isNotNull(email) ? action : null);
      ret.setDefaultAction(!S.isNotNull(email) ? null : action);
    }
    else {
      ret.setPositiveButton(L.getString(R.string.OK), action);
      ret.setDefaultAction(action);
    }
    return ret;
  }
  
  public static SuppressibleDialog createFreeAlertsWarningDialog(Activity context, Runnable action) {
    SuppressibleDialog ret = new SuppressibleDialog(context, SharedDialogId.FREE_ALERTS_WARNING, true, false);
    // The message is a white-labeled string, with "%TWS_ACCOUNT" as the token passed for
    // replacement.
    ret.setMessage(L.getWhiteLabeledString(R.string.FREE_ALERTS_WARNING, "%TWS_ACCOUNT"));
    ret.setDefaultAction(action);
    ret.setPositiveButton(L.getString(R.string.YES), action);
    ret.setNegativeButton(L.getString(R.string.NO), null);
    return ret;
  }
  
  public static SuppressibleDialog createOrdersLiveSwitchInfo(Activity context) {
    SuppressibleDialog ret = new SuppressibleDialog(context, SharedDialogId.ORDERS_ALL_SWITCH_INFO, false, false);
    ret.setMessage(R.string.ORDERS_ALL_SWITCH_INFO);
    // Pressing OK marks this dialog id as hidden through Suppressible.
    ret.setPositiveButton(L.getString(R.string.OK), new Runnable() {
      public void run() {
        Suppressible.setDialogHidden(SharedDialogId.ORDERS_ALL_SWITCH_INFO);
      }
    });
    return ret;
  }
}
