/*
 * Tests that a bulletin handler keeps one entry per bulletin id and opens on the first unread
 * entry, and that read state comes back for the same user in a later session. Each test sets up
 * user storage itself, and tearDown resets it. Bulletins go through an encoded message, and read
 * state goes through the handler's persistence calls.
 */
package branelia.shared.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import notify.NotifyBulletinMessage;
import persistent.AbstractConfigMap;

import branelia.AppTestRunner;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.persistent.UserPersistentStorage;

/** Received bulletins are kept in order, the dialog opens on the first unread one, and read state survives a new session. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class BulletinsMessageHandlerTest {

    /**
     * Clears the storage that the test's init set up, so a later test begins without this user's
     * read state.
     */
    @After
    public void tearDown() {
        UserPersistentStorage.reset();
    }

    /**
     * The handler needs a subscription, but both hooks here are empty, so nothing is subscribed or
     * requested.
     */
    private static StatefullSubscription<Activity> subscription() {
        return new StatefullSubscription<Activity>(new BaseSubscription.SubscriptionKey("bulletins")) {
            @Override protected void subscribe() { }
            @Override protected void unsubscribe() { }
        };
    }

    /**
     * Puts type, text and id under keys 2, 3 and 5 and a constant long under 6, then encodes the
     * map, so the handler parses a real message body.
     */
    private static NotifyBulletinMessage bulletin(int id, String type, String text) {
        AbstractConfigMap data = new AbstractConfigMap(null);
        data.put(2, type);
        data.put(3, text);
        data.put(5, id);
        data.put(6, 1L);
        return new NotifyBulletinMessage(data.encode());
    }

    @Test
    public void keepsBulletinsAndReadState() {
        UserPersistentStorage.init("bulletinsUser", RuntimeEnvironment.getApplication());
        BulletinsMessageHandler handler = new BulletinsMessageHandler(subscription());
        handler.readBulletinsFromPersistent();

        handler.bulletinNotify(bulletin(5, "TEXT", "first"));
        handler.bulletinNotify(bulletin(7, "TEXT", "second"));
        handler.bulletinNotify(bulletin(100, "POPUP_TEXT", "popup"));
        NotifyBulletinMessage update = bulletin(5, "TEXT", "first, updated");
        // Id 5 is sent again, so it replaces the first entry instead of adding one, and the count
        // stays at 3.
        handler.bulletinNotify(update);
        assertEquals(3, handler.bulletinsCount());

        // The newest version of id 5 is current. It sits in the first slot, so there is nothing
        // before it.
        assertSame(update, handler.currentBulletin(true));
        assertFalse(handler.hasPrevtBulletin());
        assertTrue(handler.hasNextBulletin());

        // regular bulletins are read up to the highest read id, so id 5 counts as read too
        handler.markAsRead(bulletin(7, "TEXT", "second"));
        // With ids 5 and 7 read, the popup at index 2 is the first unread entry and the last one.
        assertEquals("popup", handler.currentBulletin(true).text());
        assertEquals(2, handler.currentBulletinInd());
        assertFalse(handler.hasNextBulletin());

        // Logout clears the bulletins held in memory, but not the stored read state.
        handler.onLogout();
        assertFalse(handler.hasBulletins());

        // next session of the same user: the read state comes back from the user storage
        BulletinsMessageHandler next = new BulletinsMessageHandler(subscription());
        next.readBulletinsFromPersistent();
        next.bulletinNotify(bulletin(7, "TEXT", "second"));
        next.bulletinNotify(bulletin(100, "POPUP_TEXT", "popup"));
        next.bulletinNotify(bulletin(8, "TEXT", "third"));
        // Id 8 arrives after the popup and is also unread, yet the popup is current, because it
        // comes first in arrival order.
        assertEquals("popup", next.currentBulletin(true).text());
    }
}
