/*
 * Exposes the hosting activity and its launch intent to scanner type selection code.
 */
package branelia.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;

public interface ISelectScannerTypeProvider {
	Activity getActivity();
	Intent getIntent();
}
