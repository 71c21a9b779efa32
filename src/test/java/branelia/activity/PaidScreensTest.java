/*
 * Checks that four list screens of the full client each open by intent after the paid login that
 * PaidSession performs before every test. The test confirms the paid flag first, then hands each
 * screen class and its list's view id to the private open helper. That helper builds the screen
 * through its lifecycle, runs the main looper for a second, and asserts that the screen has not
 * finished and that its list has an adapter bound.
 */
package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.trades.TradesActivity;
import branelia.app.Client;

/** Jobs 23, 31, 32, 38: the full client's list screens open by intent after a paid login against the stand-in. */
@RunWith(AppTestRunner.class)
public class PaidScreensTest extends PaidSession {

    @Test
    public void listScreensOpenAfterPaidLogin() throws Exception {
        // Every screen check below assumes the login gave a paid user, so this fails first if it
        // did not.
        assertTrue(Client.instance().isPaidUser());

        open(LiveOrdersActivity.class, R.id.listview);
        open(TradesActivity.class, R.id.twslab_trades_table_list);
        open(AlertsListActivity.class, R.id.live_orders_list);
        open(ScannersListActivity.class, R.id.scanners_list);
    }

    /** starts the screen by intent, as the navigation menu does, and checks it stays with its list bound */
    private static void open(Class<? extends Activity> cls, int listId) {
        // setup() takes the screen through create, start and resume before any check is made.
        Activity screen = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Running queued and delayed main-looper tasks for up to a second means a screen that
        // finishes itself from a posted or delayed task is caught by the next assertion.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen's simple name is the failure message, which tells which of the four screens
        // failed.
        assertFalse(cls.getSimpleName(), screen.isFinishing());
        // If the id is missing from the layout, list is null and the next line throws rather than
        // failing the assertion.
        ListView list = screen.findViewById(listId);
        assertNotNull(cls.getSimpleName(), list.getAdapter());
    }
}
