/*
 * Phone variant of OptionChainLogic that adds dialog 37, a PhoneComboPageDialog listing the
 * subscription's last contract list. Finishing that dialog collapses the activity stack to
 * NavMenuBlankActivity, and the collapse callback then starts QuotesActivity. Other dialog ids go
 * to the base logic.
 */
package branelia.activity.combo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.List;

import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.shared.activity.base.ICollapseToFinishedCallback;
import branelia.shared.activity.combo.ComboPageDialog;
import branelia.shared.activity.combo.IOptionChainProvider;
import branelia.shared.activity.combo.OptionChainLogic;
import branelia.shared.persistent.QuotePagePersistentItem;

public class PhoneOptionChainLogic extends OptionChainLogic {

	public PhoneOptionChainLogic( IOptionChainProvider provider) {
		super( provider);
	}

	@Override
	public Dialog onCreateDialog( int id) {
		// shown once the combo contracts are finished
		if( id == 37) {
			// The list is the one onContractsFinished just filled, read through the subscription
			// at dialog creation time.
			return new PhoneComboPageDialog( this, getActivity(), getSubscription().lastContractList() );
		}
	    return super.onCreateDialog( id);
    }

	static class PhoneComboPageDialog extends ComboPageDialog {
		final PhoneOptionChainLogic logic;

		/**
		 * The given item is not passed on. The collapse target and the follow-up screen are fixed.
		 */
		protected void finish(QuotePagePersistentItem item) {
			OpenQuotesCallback callback = new OpenQuotesCallback(this);
			ActivityStackCollapser.instance().collapseTo(getOwnerActivity(), NavMenuBlankActivity.class, callback);
		}

		PhoneComboPageDialog(PhoneOptionChainLogic owner, Activity activity, List list) {
			super(activity, list);
			logic = owner;
		}

		static class OpenQuotesCallback implements ICollapseToFinishedCallback {
			final PhoneComboPageDialog owner;

			/**
			 * QuotesActivity is started from the activity the stack collapsed to, whether or not
			 * the collapse succeeded.
			 */
			public void onCollapseDone(Activity activity, boolean success) {
				activity.startActivity(new Intent(activity, QuotesActivity.class));
			}

			/**
			 * Returns false for every activity, so none counts as the final target.
			 */
			public boolean isFinalTaget(Activity activity) {
				return false;
			}

			OpenQuotesCallback(PhoneComboPageDialog dialog) {
				owner = dialog;
			}
		}
	}
}
