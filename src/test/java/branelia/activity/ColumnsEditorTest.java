/*
 * Two tests of the columns editor. The first counts the trades header's cells, unchecks a
 * removable column in the editor, and hands the editor's result back to the trades screen by hand,
 * expecting one cell fewer. The second checks Ask size in the watchlist's editor, ends the app,
 * starts and logs in again, and reads the watchlist header to see that the choice was kept.
 */
package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.base.ColumnsEditorActivity;
import branelia.activity.base.ColumnsEditorTableRow;
import branelia.activity.quotes.WatchlistSession;
import branelia.activity.trades.TradesActivity;
import branelia.app.TwsPlatform;

/** Job 37: a column left out in the columns editor leaves the trades table; one picked for the watchlist comes back at the next login. */
@RunWith(AppTestRunner.class)
public class ColumnsEditorTest extends WatchlistSession {

    @Test
    public void columnLeftOutLeavesTheTradesTable() throws Exception {
        ActivityController<TradesActivity> controller = Robolectric.buildActivity(TradesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradesActivity.class)).setup();
        TradesActivity trades = controller.get();
        ViewGroup header = trades.findViewById(R.id.header_container);
        // The header's cell count before editing is the baseline for the final assertion.
        int cells = header.getChildCount();
        trades.findViewById(R.id.columns_configure).performClick();
        // The intent that trades started is the one that is later given to receiveResult, so the
        // result is matched to this request.
        Intent editIntent = started(trades, ColumnsEditorActivity.class);
        ColumnsEditorActivity editor = open(ColumnsEditorActivity.class, editIntent);
        ListView rows = ListEditing.findList(editor.getWindow().getDecorView());
        int removable = -1;
        // The index i is used both as an adapter position and as a child index, which only matches
        // while the list's first visible position is 0; the loop stops at the first row that is
        // both removable and currently shown.
        for (int i = 0; i < rows.getChildCount() && removable < 0; i++) {
            ColumnsEditorTableRow row = (ColumnsEditorTableRow) rows.getAdapter().getItem(i);
            if (row.removable() && row.isSelected()) {
                removable = i;
            }
        }
        rows.getChildAt(removable).findViewById(R.id.check_id).performClick();
        // Back is what finishes the editor and fills its result intent; the assertion checks that
        // it finished.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());

        // As on a phone, trades is paused while the editor is in front, takes the result, and only
        // then resumes.
        controller.pause();
        shadowOf(trades).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.resume();
        // Runs whatever the result posted to the main looper before the header's cells are counted
        // again.
        shadowOf(getMainLooper()).idle();
        assertEquals(cells - 1, header.getChildCount());
    }

    @Test
    public void askSizePickedForTheWatchlistIsAskSizeAfterTheNextLogin() throws Exception {
        openWatchlist();
        shadowOf(quotes).clickMenuItem(R.id.quotes_columns);
        Intent editIntent = started(quotes, ColumnsEditorActivity.class);
        ColumnsEditorActivity editor = open(ColumnsEditorActivity.class, editIntent);
        ListView rows = ListEditing.findList(editor.getWindow().getDecorView());
        int askSize = 0;
        while (!((ColumnsEditorTableRow) rows.getAdapter().getItem(askSize)).getCaption().equals(editor.getString(R.string.ASK_SIZE))) {
            askSize++;
        }
        // Scrolling to the row makes sure it has a child view, and idle lays it out; the child
        // index is the position minus the first visible position.
        rows.setSelection(askSize);
        shadowOf(getMainLooper()).idle();
        rows.getChildAt(askSize - rows.getFirstVisiblePosition()).findViewById(R.id.check_id).performClick();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(editIntent, shadowOf(editor).getResultIntent());
        // The watchlist activity is taken down fully before the app itself is ended.
        controller.pause().stop().destroy();

        // the app ended with a logout; the next start's login reads the saved layouts back
        TwsPlatform.instance().destroyApp(true, false);
        Thread.sleep(1000);   // the client ignores a login within a second of the previous one
        StandInSession.startFromLauncher();
        StandInSession.paidLogin("trader1", "secret12");
        openWatchlist();
        String header = StandInSession.texts(quotes.findViewById(R.id.header_container));
        // The header text is the failure message, so a failed run shows what the header held.
        assertTrue(header, header.contains(quotes.getString(R.string.ASK_SZ)) && !header.contains(quotes.getString(R.string.BID_SZ)));
    }
}
