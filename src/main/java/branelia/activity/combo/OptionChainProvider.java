/*
 * Implements IOptionChainProvider by forwarding each call to one OptionChainActivity. Shared
 * option chain code can then show dialogs, switch pages, and reach the subscription, swiper and
 * adapters without depending on the activity class. It holds only the activity reference, so a
 * provider stays tied to the instance it was built for. OptionChainSubscription.preBindActivity
 * therefore builds a fresh one whenever a new activity binds.
 */
package branelia.activity.combo;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import combo.OptionChainLegData;

import contract.Right;

import java.util.List;

import branelia.shared.activity.combo.IOptionChainProvider;
import branelia.shared.activity.combo.IOptionChainSubscription;
import branelia.shared.activity.combo.OptionChainPage;
import branelia.shared.activity.combo.OptionChainPageTracker;
import branelia.shared.activity.combo.OptionChainTableAdapter;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.ui.ViewSwiper;

import utils.ArString;

public class OptionChainProvider implements IOptionChainProvider {
    /**
     * Final, so a provider never switches activities; rebinding means building a new provider.
     */
    private final OptionChainActivity activity;

    public OptionChainProvider(OptionChainActivity owner) {
        activity = owner;
    }

    public Activity getActivity() {
        return activity;
    }

    public void subscribe() {
        activity.subscribe();
    }

    public void onModeChanged(boolean isComboBuilder) {
        activity.onModeChanged(isComboBuilder);
    }

    public void onFail() {
        activity.onFail();
    }

    public boolean targetActivityIsDefined() {
        return activity.targetActivityIsDefined();
    }

    public void dismissComboOptionsSelectDialog() {
        activity.dismissComboOptionsSelectDialog();
    }

    public void showComboLegsSelectDialog() {
        activity.showComboLegsSelectDialog();
    }

    public void dismissComboLegsSelectDialog() {
        activity.dismissComboLegsSelectDialog();
    }

    public void showComboOptionsSelectDialog() {
        activity.showComboOptionsSelectDialog();
    }

    public void selectPage(String pageKey) {
        activity.selectPage(pageKey);
    }

    public void onExpiriesLoaded(ArString expiries) {
        activity.onExpiriesLoaded(expiries);
    }

    /**
     * Assumes the activity already has a current adapter, that is, onExpiriesLoaded has built the
     * pages.
     */
    public void currentAdapterInitScrollAndSubscribe() {
        activity.getCurrentAdapter().initScrollAndSubscribe();
    }

    public IRecordLisenable lisenable() {
        return activity.lisenable();
    }

    public IOptionChainSubscription getSubscription() {
        return activity.getOptionChainSubscription();
    }

    /**
     * The activity's onCreateDialog builds the dialog, asking PhoneOptionChainLogic before the
     * base class.
     */
    public void showDialog(int id) {
        activity.showDialog(id);
    }

    public void removeDialog(int id) {
        activity.removeDialog(id);
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    /**
     * The boolean from the activity is discarded because this interface method returns nothing.
     */
    public void onComboBuilder() {
        activity.onComboBuilder();
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void requestLegDetails(OptionChainPage page, List list) {
        activity.requestLegDetails(page, list);
    }

    public boolean onLegClick(OptionChainLegData data, Right right, String strike) {
        return activity.onLegClick(data, right, strike);
    }

    public ViewSwiper swiper() {
        return activity.swiper();
    }

    /**
     * Null while the activity has no subscription yet.
     */
    public OptionChainPageTracker pageTracker() {
        return activity.pageTracker();
    }

    /**
     * Returns a fixed 0 whatever the screen layout.
     */
    public int fragmentWidth() {
        return 0;
    }

    public OptionChainTableAdapter getCurrentAdapter() {
        return activity.getCurrentAdapter();
    }
}
