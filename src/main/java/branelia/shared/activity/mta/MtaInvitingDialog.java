/*
 * Feature-intro invitation to the trading assistant with three buttons. Try it marks the assistant
 * as shown and opens it, through the main screen provider when one exists for the owner activity,
 * otherwise by starting the assistant activity directly. Remind later, which is also the default
 * action, asks the MTA intro to show again later; No thanks has no extra action.
 */
package branelia.shared.activity.mta;

import android.app.Activity;
import android.content.Intent;

import branelia.shared.R;
import branelia.shared.activity.main.IMainProvider;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.FeatureIntroDialog;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.FeatureIntro;

public class MtaInvitingDialog extends FeatureIntroDialog {
	/**
	 * Setting mtaShown here means MtaActLogic skips its first-run alert when the opened screen
	 * starts.
	 */
	private final Runnable m_tryIt = new Runnable() {
		@Override
		public void run() {
			Config.INSTANCE.mtaShown(true);
			IMainProvider provider = SharedFactory.getMainProvider(activity());
			if (provider != null) {
				provider.highlightAndOpenMTA();
			}
			else {
				getContext().startActivity(new Intent( getContext(), SharedFactory.getClassProvider().getMtaActivity()) );
			}
		}
	};

	private final Runnable m_remindMe = new Runnable() {
		@Override
		public void run() {
			FeatureIntro.MTA.showLater();
		}
	};
	
	public MtaInvitingDialog(Activity owner) {
		super(owner, SharedDialogId.MOBILE_TRADING_ASSISTANT_INVITE, false, false, L.getString( R.string.TRADING_ASSISTANT) );;
		setOkButtonBlueBackGround();
		setDefaultAction(m_remindMe);
		setMessage(R.string.MOBILE_TRADING_ASSISTANT_INVITE_MSG);
		setPositiveButton(L.getString( R.string.TRY_IT), m_tryIt);
		// Passing null gives No thanks no extra action.
		setNegativeButton(L.getString( R.string.NO_THANKS), null);
		setNeutralButton(L.getString( R.string.REMIND_LATER), m_remindMe);
	}
}
