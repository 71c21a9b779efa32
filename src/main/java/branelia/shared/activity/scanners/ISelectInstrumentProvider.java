/*
 * Exposes the hosting activity to instrument selection code.
 */
package branelia.shared.activity.scanners;

import android.app.Activity;

public interface ISelectInstrumentProvider {
	Activity getActivity();
}
