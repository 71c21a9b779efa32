package branelia.shared.interfaces;

import android.content.Context;

/**
 * Color and layout queries that shared views make.
 */
public interface IUIUtil {
	int getMarketTextColor(String senderID);
	boolean isCapableForTabletAdvertisement();
	int getPositionRelatedTextColor(boolean isSignalOwner, String senderID);
	boolean inPortraitNow(Context ctx);
	double leftPaneWidth();
}
