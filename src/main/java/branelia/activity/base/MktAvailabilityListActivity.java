/*
 * Base list activity that gathers contracts without available market data into a storage object
 * and prompts about them in a single dialog. The storage goes into the saved state under a fixed
 * key so that pending entries survive recreation. The first notification shows the dialog, and
 * later ones rewrite its message. A user choice stores the items with the don't-show flag, clears
 * the storage, removes the dialog and has the subclass refresh its list.
 */
package branelia.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import branelia.shared.activity.base.IMarketDataAvailabilityDialogCallback;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.consts.SharedDialogId;
import branelia.ui.table.TableListActivity;

import scanner.CodeText;

/**
 * List activity that collects symbols without available market data and prompts about them in a dialog.
 */
public abstract class MktAvailabilityListActivity extends  TableListActivity implements IMarketDataAvailabilityDialogCallback {

    private MarketDataAvailabilityStorage storage;
    private AlertDialog dialog;

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // Restores the storage from the saved bundle when there is one, otherwise starts empty.
        storage = (savedInstanceState != null) ? savedInstanceState.<MarketDataAvailabilityStorage>getParcelable("branelia.form.quotes.mktDataAvailability") : new MarketDataAvailabilityStorage();
    }
    
    @Override
    protected void saveLogicState(Bundle outState) {
        outState.putParcelable("branelia.form.quotes.mktDataAvailability", storage); //we need to save storage as the market data availability dialog may be shown.
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY) { // market data availability dialog
            // Keeps the reference so later notifications update this dialog instead of showing
            // another one.
            dialog = MarketDataAvailabilityStorage.createMarkedDataPromptDialog(this, this);
            return dialog;
        }
        else {
            return super.onCreateDialog(id);
        }
    }
    
    protected abstract void refreshListAfterClear();

    /**
     * Every call adds the entry to the storage; if no dialog exists yet, it shows a new one.
     */
    public void onShowMarketDataAvailabilityDialog(String contractDescription, CodeText info) {
        storage.add(contractDescription, info);
        if (dialog == null) {
            showDialog(SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY);
            if (!PrivateHotKeyManager.hotKeyMode)
                return;
        }
        dialog.setMessage(storage.getMessage());
    }

    @Override
    public void onDataAvailabilitySelected(boolean dontshow) {
        storage.storeItems(dontshow);
        clearStorage();
    }
    
    @Override
    public String getMdDialogMessage() {
        return storage.getMessage().toString();
    }

    @Override
    public void clearStorage() {
        storage.clear();
        // Dropping the reference and removing the cached dialog makes the next notification build
        // a fresh dialog.
        dialog = null;
        removeDialog(SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY);
        refreshListAfterClear();
    }
}
