package branelia.activity.combo;

import combo.OptionChainSelectedLeg;
import combo.SelectedLegsModel;

/**
 * Forwards combo dialog events from the legs selection model to the activity.
 */
class OptionChainActivity$1 implements SelectedLegsModel.IComboDialogListener {
    final OptionChainActivity activity;

    OptionChainActivity$1(OptionChainActivity owner) {
        activity = owner;
    }

    @Override
    public void onDialogHIghtChanged(int height) {
        activity.setFooterHeight(height);
    }

    @Override
    public void onLegDataChanged(OptionChainSelectedLeg leg) {
        // Every page's table is refreshed, not only the visible one.
        activity.subscription.pageTracker().notifyAllDataSetsChanged();
    }
}
