/*
 * Holds the static upgrade state and installs the row-array creator for RowsHolder. Development
 * builds get the strict checkable creator and other builds get the default. buildIdMightChanged
 * refreshes the device info before reinstalling the creator.
 */
package branelia.shared.app;

import amc.table.RowsHolder;

import branelia.shared.ui.table.CheckablArTableRow;

import utils.S;

public class BaseTwsPlatform
{
	protected static final String INIT_ERROR = "Error during app init: ";
	
	private static UpgradeState s_upgradeState;

	public static UpgradeState upgradeState() { return s_upgradeState; }
	public static void upgradeState(UpgradeState v) { s_upgradeState = v; }
	
	protected static void initRowsHolderCreator() {
	    boolean simulator = ADeviceInfo.instance().isDevelopmentVersion();
		RowsHolder.initCreator( simulator ? CheckablArTableRow.getRowsArrayCreator() : null );
		S.debug(simulator ? "strict RowsHolder installed" : "default RowsHolder installed");
	}

	public static void buildIdMightChanged() {
		ADeviceInfo.buildIdMightChanged();
		// Runs after the refresh, so the creator choice uses the updated isDevelopmentVersion.
		initRowsHolderCreator();
	}

	public static enum UpgradeState {
		NEW_USER,
		UPGRADE,
		NORMAL
	};
}
