/*
 * Builds a feature-intro dialog that promotes the tablet app with three buttons: Download opens
 * the advertised URL with an ACTION_VIEW intent, No thanks has no action, and Remind later calls
 * showLater on the ADVERTISE_TABLET_APP intro.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.persistent.FeatureIntro;

public class TabletAdvertiseDialog extends FeatureIntroDialog {
	/**
	 * Reads m_advertiseUrl only when run, so it sees the URL the constructor stores even though
	 * this field is initialized before that assignment.
	 */
	private final Runnable m_downloadTablet = 
		new Runnable() {
			@Override
			public void run() {
				activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_advertiseUrl)));
			}
		};
	private final Runnable m_remindMe = 
		new Runnable() {
			@Override
			public void run() {
				FeatureIntro.ADVERTISE_TABLET_APP.showLater();
			}
		};

	private final String m_advertiseUrl;
	public TabletAdvertiseDialog(Activity activity, String advertiseUrl) {
		super(activity, SharedDialogId.ADVERTISE_TABLET_APP, false, false, L.getString(R.string.MOBILE_TWS_FOR_TABLET) );
		m_advertiseUrl = advertiseUrl;
		setOkButtonBlueBackGround();
		// The default action reuses the reminder runnable, so it schedules the intro for later
		// just as the neutral button does.
		setDefaultAction(m_remindMe);
		setMessage(R.string.MOBILE_TWS_FOR_TABLET_ADVERTIZE);
		setPositiveButton(L.getString(R.string.DOWNLOAD), m_downloadTablet);
		setNegativeButton(L.getString(R.string.NO_THANKS), null);
		setNeutralButton(L.getString(R.string.REMIND_LATER), m_remindMe);
		
	}
	
	
	@Override
	protected int getIconId() {
		return R.drawable.warning;
	}

}
