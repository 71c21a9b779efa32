package branelia.activity.storage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import amc.persistent.QuotePersistentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.ListEditing;
import branelia.activity.config.ConfigurationActivity;
import branelia.activity.login.LoginSession;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.quotes.edit.QuotesPageEditActivity;
import branelia.activity.selectcontract.ContractSelectActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.Client;
import branelia.shared.persistent.UserPersistentStorage;
import control.Control;

/**
 * Job 56 and the export of job 12: the watchlists a user with the cloud feature leaves at logout are
 * saved to the stand-in's cloud storage, and in the next session Configuration → Watchlist import and
 * sync brings them back, appended to or overwriting the page as the user picks.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistSyncTest extends LoginSession {
    private ActivityController<QuotesActivity> quotes;

    @Test
    public void watchlistSavedAtLogoutIsAppendedOrOverwrittenInNextSession() throws Exception {
        NavMenuBlankActivity root = login();
        assertTrue(saveToCloud().isChecked());
        add("IBM");
        add("AAPL");
        add("AMD");
        logout(root);

        Thread.sleep(1000); // the client ignores a login within a second of the previous one
        login();
        assertEquals(List.of("8314", "265598", "4391"), page());
        deleteRow(2); // AMD
        add("MSFT");
        assertEquals(List.of("8314", "265598", "272093"), page());
        leaveWatchlist();
        WatchlistSyncActivity sync = openSync();
        View smartphone = sync.findViewById(R.id.device_buttons).findViewWithTag(R.string.SMARTPHONE);
        smartphone.performClick();
        StandInSession.waitFor("the phone's watchlists", () -> sync.findViewById(R.id.sync_panel).getVisibility() == View.VISIBLE);
        clickRow(sync, 0);
        sync.findViewById(R.id.append_button).performClick();
        StandInSession.waitFor("the page appended", () -> page().size() == 4);
        assertEquals(List.of("8314", "265598", "272093", "4391"), page());
        assertEquals(sync.getString(R.string.WATCHLIST_SYNC_COMPLETE), ShadowToast.getTextOfLatestToast());

        smartphone.performClick(); // again: the phone's file as it is, to overwrite with
        StandInSession.waitFor("the phone's watchlists", () -> sync.findViewById(R.id.overwrite_button).getVisibility() == View.VISIBLE);
        clickRow(sync, 0);
        sync.findViewById(R.id.overwrite_button).performClick();
        StandInSession.waitFor("the page overwritten", () -> page().size() == 3);
        assertEquals(List.of("8314", "265598", "4391"), page());

        // saving to the cloud turned off deletes the phone's file there
        CheckBoxPreference save = saveToCloud();
        save.getOnPreferenceChangeListener().onPreferenceChange(save, false);
        StandInSession.waitFor("the file deleted", () -> !UserPersistentStorage.instance().deleteCloudFile());
        smartphone.performClick();
        TextView info = sync.findViewById(R.id.info_text);
        StandInSession.waitFor("no file found", () -> info.getVisibility() == View.VISIBLE && info.getText().toString().startsWith("No watchlists found"));
    }

    /** The phone's file, one page, overwrites the watchlists while the user is on their second page: the watchlist comes back on the page it has. */
    @Test
    public void overwriteFromTheSecondPageShowsTheFirst() throws Exception {
        NavMenuBlankActivity root = login();
        add("IBM");
        logout(root);

        Thread.sleep(1000); // the client ignores a login within a second of the previous one
        login();
        quotes.get().findViewById(R.id.pg_nav_next).performClick();
        ViewFlipper pages = quotes.get().findViewById(R.id.quotes_page_flipper);
        pages.getCurrentView().startAnimation(pages.getInAnimation());
        StandInSession.waitFor("the second page", () -> quotes.get().currentPageIndex() == 1);
        leaveWatchlist();
        WatchlistSyncActivity sync = openSync();
        sync.findViewById(R.id.device_buttons).findViewWithTag(R.string.SMARTPHONE).performClick();
        StandInSession.waitFor("the phone's watchlists", () -> sync.findViewById(R.id.sync_panel).getVisibility() == View.VISIBLE);
        clickRow(sync, 0);
        sync.findViewById(R.id.overwrite_button).performClick();
        StandInSession.waitFor("the sync", () -> sync.getString(R.string.WATCHLIST_SYNC_COMPLETE).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page().contains("8314"));
    }

    private NavMenuBlankActivity login() {
        paidLogin(startLogin(), "cloud1", "cloud123");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        quotes = Robolectric.buildActivity(QuotesActivity.class, shadowOf(root).getNextStartedActivity()).setup();
        return root;
    }

    /** Menu → Logout from the watchlist itself, confirmed; the watchlists, AMD just added too, are saved to the cloud before the session ends. */
    private void logout(NavMenuBlankActivity root) {
        ListView menu = openMenu(root);
        click(menu, menu.getAdapter().getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !Control.instance().isConnected() && !Client.instance().isLoginStarted());
    }

    /** The add row → search the symbol → its result → done, as the user picks a contract. */
    private void add(String symbol) throws InterruptedException {
        quotes.get().findViewById(R.id.add_contract).performClick();
        Intent searchIntent = StandInSession.started(quotes.get(), QueryContractActivity.class);
        ActivityController<QueryContractActivity> search = Robolectric.buildActivity(QueryContractActivity.class, searchIntent).setup();
        StandInSession.searchAndTapFirst(search.get(), symbol);
        Intent[] selectIntent = new Intent[1];
        StandInSession.waitFor("the contract", () -> search.get().isFinishing() || (selectIntent[0] = shadowOf(search.get()).getNextStartedActivity()) != null);
        if (selectIntent[0] != null) {
            search.pause();
            ContractSelectActivity select = Robolectric.buildActivity(ContractSelectActivity.class, selectIntent[0]).setup().get();
            StandInSession.waitFor("the contract", () -> select.findViewById(R.id.done_contract).isEnabled());
            select.findViewById(R.id.done_contract).performClick();
            search.resume();
        }
        StandInSession.waitFor("the search to return", () -> search.get().isFinishing());
        returnResult(searchIntent, shadowOf(search.get()).getResultIntent());
    }

    /** Page menu → Edit page → the row's delete button → back, saved. */
    private void deleteRow(int row) {
        shadowOf(quotes.get()).clickMenuItem(R.id.quotes_edit_page);
        Intent editIntent = shadowOf(quotes.get()).getNextStartedActivity();
        QuotesPageEditActivity editor = Robolectric.buildActivity(QuotesPageEditActivity.class, editIntent).setup().get();
        ListView list = ListEditing.findList(editor.getWindow().getDecorView());
        ListEditing.touch(editor, list.getChildAt(row).findViewById(R.id.ImageButtonDelete));
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        returnResult(editIntent, shadowOf(editor).getResultIntent());
    }

    /** Another screen over the watchlist, as Android stops it: its pages and its subscription are kept. */
    private void leaveWatchlist() {
        quotes.pause().saveInstanceState(new Bundle()).stop();
    }

    private void returnResult(Intent request, Intent data) {
        quotes.pause();
        shadowOf(quotes.get()).receiveResult(request, Activity.RESULT_OK, data);
        quotes.resume();
        shadowOf(getMainLooper()).idle();
    }

    private List<String> page() {
        List<String> keys = new ArrayList<>();
        for (QuotePersistentItem item : quotes.get().pageTracker().currPage().quoteItems()) {
            keys.add(item.getConidExch());
        }
        return keys;
    }

    /** Configuration's "Save watchlists to cloud". */
    private static CheckBoxPreference saveToCloud() {
        return (CheckBoxPreference) Robolectric.buildActivity(ConfigurationActivity.class).setup().get().findPreference("SAVE_WATCHLISTS_TO_CLOUD");
    }

    /** Configuration → Watchlist import. */
    private static WatchlistSyncActivity openSync() throws InterruptedException {
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        Preference entry = config.findPreference("WATCHLIST_IMPORT_AND_SYNC");
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        return Robolectric.buildActivity(WatchlistSyncActivity.class, StandInSession.started(config, WatchlistSyncActivity.class)).setup().get();
    }

    /** A row of the list of watchlists to synchronize, tapped: it checks the row's box. */
    private static void clickRow(Activity screen, int row) {
        ((ViewGroup) screen.findViewById(R.id.sync_item_list).findViewById(R.id.item_list)).getChildAt(row).performClick();
        shadowOf(getMainLooper()).idle();
    }
}

