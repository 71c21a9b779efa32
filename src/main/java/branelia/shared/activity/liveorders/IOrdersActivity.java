/*
 * Callbacks an orders screen offers for its type toggle and filter.
 */
package branelia.shared.activity.liveorders;

import android.app.Activity;

public interface IOrdersActivity {
	Activity activity();
	void onOrdersTypeToggle();
	void onOrderFilter();
	CharSequence ordersTypeToggleText();
}
