package scanner;

import utils.ArrayList;

/**
*	 Notifies calling GUI objects of changes and 
*	updates in the fields received from server.
*/
public interface IScannerCallback {
	/**
	 * Hands over the scan's column names along with the result rows.
	 */
	void onScanData(String columnName, String lastColumnName, ArrayList rows);
	void fail( String msg);
}
