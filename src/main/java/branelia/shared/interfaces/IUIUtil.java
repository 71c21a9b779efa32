/*
 * UI helpers that choose text colors from value strings, report orientation and tablet capability,
 * and give the left pane width.
 */
package branelia.shared.interfaces;

import android.content.Context;

public interface IUIUtil {
	int getMarketTextColor(String value);
	boolean isCapableForTabletAdvertisement();
	int getPositionRelatedTextColor(boolean isPriceOrPnlValue, String value);
	boolean inPortraitNow(Context ctx);
	double leftPaneWidth();
}
