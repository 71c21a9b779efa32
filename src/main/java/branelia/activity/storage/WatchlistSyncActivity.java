/*
 * Hosts the watchlist sync screen, passing its lifecycle callbacks and most IWatchlistSyncProvider
 * calls to a WatchlistSyncActLogic created in initActivity. Dialogs come from the logic first and
 * fall back to the base class. The static dialogCount counts fallback dialogs created while
 * sDisplayFlag is set, and a nonzero count at creation flips sDisplayFlag.
 */
package branelia.activity.storage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Vector;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.storage.IWatchlistSyncProvider;
import branelia.shared.activity.storage.WatchlistSyncActLogic;

public class WatchlistSyncActivity extends BaseActivity implements IWatchlistSyncProvider {
    /**
     * Static, so the count is shared by every instance and survives activity recreation within the
     * process.
     */
    public static int dialogCount = 0;

    private WatchlistSyncActLogic logic;


    @Override
    protected void initActivity(Bundle savedInstanceState) {
        int _dialogCount = dialogCount;

        WindowHeaderAdapter.changeHeaderToCustom(this);
        setContentView(R.layout.watchlist_sync);
        new WindowHeaderAdapter(this);

        // Created here before any other callback that delegates to logic, which all assume it is
        // set.
        logic = new WatchlistSyncActLogic();
        logic.onCreateGuarded( this, getWindow().getDecorView(), getLayoutInflater(), savedInstanceState);
        // Uses the count read at the start of this method; any nonzero value flips sDisplayFlag
        // once per creation.
        if (_dialogCount != 0)
            sDisplayFlag = !sDisplayFlag;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after the base restore, on the logic created in initActivity.
        logic.loadInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logic.onPause();
    }

    @Override
    protected void onResumeGuarded() {
        super.onResumeGuarded();
        logic.onResumeGuarded();
    }

    @Override
    protected void saveLogicState(Bundle inState) {
        logic.onSaveInstanceStateGuarded( inState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        int _dialogCount = dialogCount;

        // A null result means the logic does not own this id, so the base class is asked.
        Dialog dialog = logic.onCreateDialog( id);
        if ( dialog == null ) {
            dialog = super.onCreateDialog( id);

            // Example: with sDisplayFlag set and dialogCount at 2, a fallback dialog raises it to
            // 3.
            if ( sDisplayFlag)
                dialogCount = ++_dialogCount;
        }

        return dialog;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate( savedInstanceState);
        logic.onPostCreate( savedInstanceState);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void checkMergeStartButtonEnabled() {
        logic.checkMergeStartButtonEnabled();
    }

    @Override
    public boolean numWatchlistsExceeded() {
        return logic.numWatchlistsExceeded();
    }

    @Override
    public void setDownloadProgress(int progress) {
        logic.setDownloadProgress( progress);
    }

    @Override
    public void dismissDownloadProgressDialog(boolean cancelRequired) {
        logic.dismissDownloadProgressDialog( cancelRequired);
    }

    @Override
    public void showNotFoundInfo() {
        logic.showNotFoundInfo();
    }

    @Override
    public void handleRebuildWatchlists( Vector downloadedWatchlists, boolean createServer) {
        logic.handleRebuildWatchlists( downloadedWatchlists, createServer);
    }
}
