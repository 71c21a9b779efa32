/*
 * Exposes the Application object, from which ALogImplementation takes its Context, plus a start-up
 * check.
 */
package branelia.shared.interfaces;

import android.app.Application;

public interface ITwsApp {
	Application instance();
	boolean correctStartUp();
}
