/*
 * When the app is white-labeled and the preference exists, shows the stored last farm name
 * converted to its white-labeled form in that preference.
 */
package branelia.shared.activity.storage;

import android.preference.EditTextPreference;

import control.Control;

import branelia.shared.persistent.Config;

import utils.StringUtils;

public class ConfigurationUtils {

	public static void setupLastFarmPreference(EditTextPreference lastFarm) {
		if(lastFarm != null && Control.whiteLabeled()) {
	        String lastFarmText = Config.INSTANCE.lastFarm();
	        lastFarmText = StringUtils.getWhiteLabeledFarmName(lastFarmText);
			lastFarm.setText(lastFarmText);
		}
	}
	
}
