/*
 * Builds the login options screen: it hides the left header view, rewrites two Config values with
 * their current values, inflates the login options XML, titles BUILD_ID with the white-labeled
 * version string, and wires the debug-key preference.
 */
package branelia.activity.config;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import branelia.R;
import branelia.activity.base.PrivateHotKeyManager;
import branelia.app.TwsPlatform;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;

public class LoginOptionsActivity extends BasePreferenceActivity {
    @Override protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        View v = findViewById(R.id.header_left);
        if (v != null) v.setVisibility(View.GONE);

        Config.INSTANCE.resetQuotes(Config.INSTANCE.resetQuotes() );
        Config.INSTANCE.isPublicNetwork( Config.INSTANCE.isPublicNetwork() );

        addPreferencesFromResource(R.xml.login_options);
        preferenceTitle("BUILD_ID", L.getWhiteLabeledString(R.string.IB_VERSION, "${companyName}"));
        final Preference debugKeyPreference = findPreference( "INVOKE_DEBUG_KEY");
        PrivateHotKeyManager.installPreferenceClickListener( debugKeyPreference,  this);
    }

    @Override protected void onStop() {
        super.onStop();
        // Every time the screen stops, the platform is told the build id may have changed, since
        // an option set here may affect it.
        TwsPlatform.buildIdMightChanged();
    }
}
