package branelia.activity.combo;

import android.app.Activity;

import branelia.shared.ui.ViewSwiper;

class OptionChainActivity$2 extends ViewSwiper {
    final OptionChainActivity activity;

    // mostly vertical flings scroll the tables and must not switch pages
    @Override
    protected boolean onFling(float distX, float distY, float distX_in, float distY_out) {
        // A fling with equal horizontal and vertical distance still goes to the swiper.
        return Math.abs(distY) > Math.abs(distX) ? false : super.onFling(distX, distY, distX_in, distY_out);
    }

    OptionChainActivity$2(OptionChainActivity owner, Activity activity1, int viewId, ViewSwiper.INotification notification) {
        super(activity1, viewId, notification);
        activity = owner;
    }
}
