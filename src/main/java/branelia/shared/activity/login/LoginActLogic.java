/*
 * Sets up the login screen's use-SSL checkbox and its help view through an ILoginActProvider, and
 * builds the help dialog. initUseSsl reads the production connection's host and port, hides both
 * views when Config reports no SSL support for it, and otherwise shows the stored choice and saves
 * changes to Config. The help click asks the provider to show LOGIN_SSL_HELP, the one id
 * onCreateDialog builds.
 */
package branelia.shared.activity.login;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import build.BuildId;

import connect.ConnectionParams;

import login.UserType;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class LoginActLogic {
	private final ILoginActProvider m_provider;
	
	public LoginActLogic(ILoginActProvider provider) {
		m_provider = provider;
	}
	
	public void initUseSsl() {
		final CheckBox useSslChb= (CheckBox)m_provider.findViewById(R.id.useSsl);
		View useSslHelp = m_provider.findViewById(R.id.sslHelp);
		ConnectionParams params = SharedFactory.getClient().lookupConnectionParams(UserType.PROD_USER);
		final String hostPort = params.hostPort();
		final boolean conmanSSLSupport = Config.conmanSSLSupport(hostPort);
        // Returning here leaves both views hidden with no listeners attached.
        if (!conmanSSLSupport) {
            useSslChb.setVisibility(View.GONE);
            useSslHelp.setVisibility(View.GONE);
            return;
        }
        useSslChb.setVisibility(View.VISIBLE);
        useSslHelp.setVisibility(View.VISIBLE);

		boolean useSsl = Config.INSTANCE.useSsl(hostPort);
        // Set before the listener is attached, so loading the stored value does not log it or
        // write it back.
        useSslChb.setChecked(useSsl);

        useSslChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean checked = useSslChb.isChecked();
				S.log("user selected use SSL = " + checked, true);
				Config.INSTANCE.useSsl(checked);
			}
		});

		// Tablet and phone layouts use different containers for the enlarged touch area of the
		// help view.
		View lpContainer = m_provider.findViewById(BuildId.IS_TABLET ? R.id.paid_login_item : R.id.lp_container);
		BaseUIUtil.increaseClickableArea(useSslHelp, lpContainer, 0, 0, 10, 10);
        useSslHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                m_provider.showDialog(SharedDialogId.LOGIN_SSL_HELP);
            }
        });
	}

	/**
	 * Returns null for any id other than LOGIN_SSL_HELP.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case SharedDialogId.LOGIN_SSL_HELP:
				dialog = BaseUIUtil.createMessageDialog(m_provider.getActivity(), R.string.USE_SSL_HELP, null, null);
				break;
		}
		return dialog;
	}
}
