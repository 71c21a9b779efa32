package branelia.activity.combo;

import branelia.shared.activity.combo.OptionChainTableAdapter;

/**
 * Runs after layout to subscribe the rows the current page shows.
 */
class OptionChainActivity$3 implements Runnable {
    final OptionChainActivity activity;

    @Override
    public void run() {
        OptionChainTableAdapter adapter = activity.getCurrentAdapter();
        // There is no current adapter until pages have been built from loaded expiries.
        if(adapter != null)
            adapter.subscribeDisplayedRowsDelayed();
    }

    OptionChainActivity$3(OptionChainActivity owner) {
        activity = owner;
    }
}
