/*
 * Adapts the shared scanner manager to Android: the scanner string and the reset flag are read
 * from and written to the Config singleton. Static helpers build the intent that opens the
 * filter-editing activity and turn the bundle that activity returns into code/text filter pairs.
 */
package branelia.shared.activity.scanners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;

import scanner.ArCodeText;
import scanner.CodeText;
import scanner.Scanner;
import scanner.ScannersManager;

/** Android specific scanners configuration manager. */
public class AScannersManager extends ScannersManager {	
	private static Config config() { return Config.INSTANCE; }
	private AScannersManager() {}
	/** Singleton creator */
	public static ScannersManager instance() {
		// Lazily created on the first call, then the same instance is returned on every later
		// call.
		if( s_instance == null) {
			s_instance = new AScannersManager();
		}
		return s_instance;
	}

	@Override protected boolean resetScanners() {
		 return config().resetScanners();
	}

	@Override protected void resetScanners(boolean reset) {
		 config().resetScanners(reset);
	}

	@Override protected void saveConfig() {}

	@Override protected String scannersStr() {
		return config().scannersStr();
	}

	@Override protected void scannersStr(String scannersStr) {
		config().scannersStr(scannersStr);
	}

	public static final String NEW_SCANNER = "NEW_SCANNER";
	public static final String INSTRUMENT_CODE = "INSTRUMENT_CODE";
	public static final String SCANNER_NAME = "SCANNER_NAME";
	public static final String SCANNER_TYPE_CODE = "SCANNER_TYPE_CODE";
	
	public static final int EDIT_SCANNER_REQUEST = 2;
	/**
	 * The scanner to edit is identified by its instrument code and its content name, passed as
	 * extras.
	 */
	public static Intent createEditScannerIntent(Context context, Scanner sc) {
		Intent intent = new Intent( context, SharedFactory.getClassProvider().getEditFiltersActivity());
		intent.putExtra( INSTRUMENT_CODE, sc.instrument().code());
		intent.putExtra( SCANNER_NAME, sc.scannerContent().name());
		return intent;
	}

	public static ArCodeText getScannerFilters(Intent data) {
		// Expects the intent to hold the EditFilterParcelable extra. Each bundle key becomes a
		// filter code and its string value becomes the text, and the list is sized to the bundle's
		// entry count.
		EditFiltersActLogic.EditFilterParcelable parcel = data.getParcelableExtra( EditFiltersActLogic.EditFilterParcelable.EDIT_FILTER_PARCELABLE);
		Bundle b = parcel.getFilterValues();
		ArCodeText ar = new ArCodeText( b.size() );
		for( String key : b.keySet() ) {
			String val = b.getString(key);
			ar.add( new CodeText(key, val) );
		}
		return ar;
	}
}
