package branelia.activity.base;

import android.content.DialogInterface;

import java.util.List;

import branelia.app.Client;
import branelia.shared.interfaces.SharedBaseActivityLogic;

/**
 * On OK, the next alert lists only symbols that have halted since this one was filled. If none are
 * new, no alert follows.
 */
class BaseActivityLogic$HaltedAlertBuilder$1 implements DialogInterface.OnClickListener {
	final BaseActivityLogic$HaltedAlertBuilder builder;
	
	BaseActivityLogic$HaltedAlertBuilder$1(BaseActivityLogic$HaltedAlertBuilder hab) {
		super();
		builder = hab;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        List newSymbols= Client.instance().haltedSymbols();
        newSymbols.removeAll(BaseActivityLogic$HaltedAlertBuilder.getSymbols(builder));  // remove ones already seen
        BaseActivityLogic$HaltedAlertBuilder.getSymbols(builder).clear();                // don't need these ones anymore
        
        if (!newSymbols.isEmpty() ) { // add the next ones to the list
            BaseActivityLogic$HaltedAlertBuilder.setSymbols(builder, newSymbols);
            // The next alert opens on whichever activity is currently top-most, not necessarily
            // the one that showed this alert.
            SharedBaseActivityLogic.topMostActivity().showDialog(36);
        }
    }

}
