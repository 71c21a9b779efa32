package branelia.activity.combo;

import android.app.Activity;

import java.util.List;

import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.shared.activity.combo.ComboPageDialog;
import branelia.shared.persistent.QuotePagePersistentItem;

/**
 * Combo page dialog for the phone. Finishing it leaves the option chain flow.
 */
class PhoneOptionChainLogic$1 extends ComboPageDialog {
    final PhoneOptionChainLogic logic;

    protected void finish(QuotePagePersistentItem item) {
        PhoneOptionChainLogic$1$1 callback = new PhoneOptionChainLogic$1$1(this);
        // The stack is collapsed to NavMenuBlankActivity, and the callback then starts
        // QuotesActivity on top of it.
        ActivityStackCollapser.instance().collapseTo(getOwnerActivity(), NavMenuBlankActivity.class, callback);
    }

    PhoneOptionChainLogic$1(PhoneOptionChainLogic owner, Activity activity, List list) {
        super(activity, list);
        logic = owner;
    }
}
