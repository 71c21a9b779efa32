/*
 * Checks two server-fed link lists once a login has completed. The research list is opened with a
 * links-type extra and is read after the activity's state reaches OK. The Help list gains a
 * Bulletins row only once the bulletins have arrived, and that row opens a dialog that pages
 * through them. Both tests use LoginSession's login helpers and waitFor, because the replies
 * arrive asynchronously. So assertions run only after a condition is met, not after a fixed looper
 * idle.
 */
package branelia.activity.links;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import control.Control;

import links.LinkData;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.login.LoginActivity;
import branelia.activity.login.LoginSession;
import branelia.app.Client;
import branelia.shared.activity.links.LinksListActLogic;

/** Job 45: the research links list fills from the server's 35=B 7258=Research reply (stand-in, stubs/links.txt). */
@RunWith(AppTestRunner.class)
public class LinksListActivityTest extends LoginSession {

    @Test
    public void researchLinksListFills() {
        // Demo login driven directly through the button's handler; the handler is given a null
        // view.
        Robolectric.buildActivity(LoginActivity.class).setup().get().onDemoLoginClick(null);
        // Both flags are needed: Control connected and logged in, and Client's own login sequence
        // done.
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());

        // The extra chooses which server list the screen requests; "Research" gives the three
        // research links.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinksListActivity.class)
                .putExtra("branelia.activity.links.linksType", "Research");
        LinksListActivity links = Robolectric.buildActivity(LinksListActivity.class, intent).setup().get();
        ListView list = links.findViewById(R.id.scanners_list);
        // The list fills only after the server replies, so the state is awaited before the adapter
        // is read.
        waitFor(() -> links.state() == LinksListActLogic.STATE.OK);
        assertEquals(3, list.getAdapter().getCount());
        LinkData first = (LinkData) list.getAdapter().getItem(0);
        assertEquals("Market commentary", first.header());
        assertEquals("https://research.example/commentary.html", first.url());
        // The first research link is flagged to open outside the app.
        assertTrue(first.openExternally());
    }

    /** Job 46: the server's bulletins (stubs/bulletins.txt) show as the Help list's Bulletins row, which opens them one by one. */
    @Test
    public void bulletinsRowOfTheHelpListOpensTheBulletins() {
        // A paid account is used here, where the research test used a demo one.
        paidLogin(startLogin(), "trader1", "secret12");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        AboutLinksActivity help = Robolectric.buildActivity(AboutLinksActivity.class).setup().get();
        ListView list = help.findViewById(R.id.scanners_list);
        // the row shows once the bulletins are in, a second after the login
        waitFor(() -> list.getAdapter().getCount() == 3 && "Bulletins".equals(((LinkData) list.getAdapter().getItem(0)).header()));

        // Clicks row 0, the Bulletins row; the null view and id 0 are passed as given.
        list.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        Dialog bulletins = ShadowDialog.getLatestDialog();
        assertTrue(bulletins.isShowing());
        WebView page = bulletins.findViewById(R.id.bulletin_web_view);
        TextView index = bulletins.findViewById(R.id.bulletin_count_index);
        // The counter shows position over total, so two bulletins start at 1/2.
        assertEquals("1/2", index.getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("close at 13:00"));
        // Next moves to the second bulletin, and both the counter and the page content update.
        bulletins.findViewById(R.id.next_button).performClick();
        assertEquals("2/2", index.getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Trading in TSLA"));
        // Done dismisses the dialog.
        bulletins.findViewById(R.id.done_button).performClick();
        assertFalse(bulletins.isShowing());
    }
}
