package branelia.activity.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Robolectric.buildActivity(LoginActivity.class).setup().get().onDemoLoginClick(null);
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinksListActivity.class)
                .putExtra("branelia.activity.links.linksType", "Research");
        LinksListActivity links = Robolectric.buildActivity(LinksListActivity.class, intent).setup().get();
        ListView list = links.findViewById(R.id.scanners_list);
        waitFor(() -> links.state() == LinksListActLogic.STATE.OK);
        assertEquals(3, list.getAdapter().getCount());
        LinkData first = (LinkData) list.getAdapter().getItem(0);
        assertEquals("Market commentary", first.header());
        assertEquals("https://research.example/commentary.html", first.url());
        assertTrue(first.openExternally());
    }
}
