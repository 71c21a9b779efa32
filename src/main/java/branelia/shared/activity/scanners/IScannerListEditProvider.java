/*
 * Host callbacks for the scanner list editor: the activity and the row at a position.
 */
package branelia.shared.activity.scanners;

import android.app.Activity;

import branelia.shared.activity.quotes.edit.IRow;

public interface IScannerListEditProvider {
	Activity getActivity();

    IRow getRow(int i);
}
