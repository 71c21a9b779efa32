package branelia.activity.combo;

import android.app.Activity;
import android.content.Intent;

import branelia.activity.quotes.QuotesActivity;
import branelia.shared.activity.base.ICollapseToFinishedCallback;

/**
 * After the stack collapse, opens the quotes screen whether or not the collapse succeeded.
 */
class PhoneOptionChainLogic$1$1 implements ICollapseToFinishedCallback {
    final PhoneOptionChainLogic$1 owner;

    public void onCollapseDone(Activity activity, boolean success) {
        activity.startActivity(new Intent(activity, QuotesActivity.class));
    }

    public boolean isFinalTaget(Activity activity) {
        // Returns false for every activity.
        return false;
    }

    PhoneOptionChainLogic$1$1(PhoneOptionChainLogic$1 dialog) {
        owner = dialog;
    }
}
