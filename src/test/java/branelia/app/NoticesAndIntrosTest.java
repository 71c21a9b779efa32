package branelia.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import control.Control;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.login.LoginActivity;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.activity.trades.TradesActivity;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.chart.StudiesInvitingDialog;
import branelia.shared.persistent.FeatureIntro;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;
import control.Control;

/** Jobs 63 and 67: what the server sends a paid user shows on the screen in front, each login through the stand-in. */
@RunWith(AppTestRunner.class)
public class NoticesAndIntrosTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.startStandIn();
        StandInSession.startPlatform();
    }

    @After
    public void tearDown() throws InterruptedException {
        // as in a new process: no saved screens, settings bound to the next test's application
        SubscriptionMgr.cleanupSubscriptions(null);
        TwsPlatform.instance().destroyApp(true, false);
        AutoLogoutMgr.clearState(); // a logout is over once the login class shows, which the host does not open here
        server.stop();
        Config.INSTANCE = null;
        Thread.sleep(1000); // the client ignores a login within a second of the previous one
    }

    /** Job 67: on a new install an intro waits for its feature; the first screen after the login of a user who has it invites once. */
    @Test
    public void featureIntroShowsOnce() throws InterruptedException {
        StandInSession.paidLogin("trader1", "secret12"); // no study settings: the studies intro waits
        Robolectric.buildActivity(QuotesActivity.class, firstScreen()).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(FeatureIntro.State.STATE_TO_BE_SHOWN, FeatureIntro.TECHNICAL_INDICATORS.state());
        Client.instance().applicationLogOut(false);
        StandInSession.waitFor("the logout", () -> !Control.instance().isConnected() && !Client.instance().isLoginStarted());
        Thread.sleep(1000); // the client ignores a login within a second of the previous one

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.paidUsername)).setText("studies");
        ((EditText) login.findViewById(R.id.paidPassword)).setText("study123");
        login.onPaidLoginClick(null);
        StandInSession.waitFor("the login of studies", () -> Client.instance().isLoginDone());
        Intent first = firstScreen();
        Robolectric.buildActivity(QuotesActivity.class, first).setup();
        shadowOf(getMainLooper()).idle();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro instanceof StudiesInvitingDialog);
        assertTrue(intro.isShowing());
        assertEquals(FeatureIntro.State.STATE_SHOWN, FeatureIntro.TECHNICAL_INDICATORS.state());

        Robolectric.buildActivity(QuotesActivity.class, first).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof StudiesInvitingDialog).count());
    }

    /** the screen that the navigation root opens after the login */
    private static Intent firstScreen() {
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        return shadowOf(root).getNextStartedActivity();
    }

    /** Job 63: a notice the server sends after login (stubs/notices.txt, user trader2) shows as message dialog 39. */
    @Test
    public void noticeAfterLoginShowsAsMessage() throws InterruptedException {
        StandInSession.paidLogin("trader2", "passwd22");
        TradesActivity screen = Robolectric.buildActivity(TradesActivity.class).setup().get();
        StandInSession.waitFor("the notice shown", () -> Client.instance().loginSubscription().asyncMsgHandler().shownMessage() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen, notice.getOwnerActivity());
        assertTrue(StandInSession.texts(notice.getWindow().getDecorView()).contains("unavailable on Saturday"));
    }

    /** Job 63: the user logs in on another device; the app is told that its session was taken over. */
    @Test
    public void anotherDeviceTakesTheSessionOver() throws Exception {
        StandInSession.paidLogin("trader1", "secret12");
        Robolectric.buildActivity(TradesActivity.class).setup();
        try (Socket other = otherDeviceLogin("trader1", "secret12")) {
            StandInSession.waitFor("the take-over shown", () -> {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing()
                        && StandInSession.texts(shown.getWindow().getDecorView()).contains("Another session with the same user name");
            });
            assertFalse(Control.instance().isConnected());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
    }

    /** Job 63: a contract whose trading the server halted (stubs/bulletins.txt): its details tell the user so (dialog 36). */
    @Test
    public void haltedContractIsNamedWhenShown() throws InterruptedException {
        StandInSession.paidLogin("trader1", "secret12");
        QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class).setup().get();
        StandInSession.searchAndTapFirst(search, "TSLA");
        Robolectric.buildActivity(ContractDetailsActivity.class, StandInSession.started(search, ContractDetailsActivity.class)).setup();
        StandInSession.waitFor("the halt shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && StandInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("TSLA"));
        assertTrue(Client.instance().haltedSymbols().contains("TSLA"));
    }

    /** A second device's forced login (7500=1) with the legacy MD5 challenge, left open. */
    private Socket otherDeviceLogin(String user, String password) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.port());
        InputStream in = new BufferedInputStream(socket.getInputStream());
        send(socket, "320=1", "7001=" + user, "7500=1", "7999=2");
        read(in); // 7003: protocol 0
        byte[] name = ("S" + user).getBytes(StandardCharsets.US_ASCII);
        send(socket, "7006=" + auth(1690, ByteBuffer.allocate(12 + name.length).putInt(3).putInt(0).putInt(name.length).put(name)));
        ByteBuffer packet = ByteBuffer.wrap(HexFormat.of().parseHex(read(in).get("7006")));
        packet.position(16); // len(M), class id, payload length, 2
        int tag = packet.getInt();
        byte[] challenge = new byte[packet.getInt()];
        packet.get(challenge);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] p = md5.digest(password.getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 16; i++) challenge[i] ^= p[i];
        send(socket, "7006=" + auth(1692, ByteBuffer.allocate(28).putInt(3).putInt(tag).putInt(16).put(md5.digest(challenge))));
        while (!"1".equals(read(in).get("7000"))) {
            // the AUTH_RES, then the login reply
        }
        return socket;
    }

    /** Tag 7006: hex of int len(M) | M, M = int classId | int payload length | payload. */
    private static String auth(int classId, ByteBuffer payload) {
        byte[] m = payload.array();
        return HexFormat.of().formatHex(ByteBuffer.allocate(12 + m.length).putInt(8 + m.length).putInt(classId).putInt(m.length).put(m).array());
    }

    private static void send(Socket socket, String... fields) throws IOException {
        String body = "35=A\001" + String.join("\001", fields) + "\001";
        String frame = String.format("8=FIX.4.1\0019=%04d\001%s", body.length(), body);
        int sum = 0;
        for (byte b : frame.getBytes(StandardCharsets.US_ASCII)) sum += b & 0xFF;
        socket.getOutputStream().write((frame + String.format("10=%03d\001", sum % 256)).getBytes(StandardCharsets.US_ASCII));
    }

    /** One frame's fields by tag. */
    private static Map<String, String> read(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.chars().filter(c -> c == 1).count() < 2) head.append((char) in.read());
        int length = Integer.parseInt(head.toString().split("\001")[1].substring(2));
        Map<String, String> fields = new HashMap<>();
        for (String f : new String(in.readNBytes(length + 7), StandardCharsets.US_ASCII).split("\001")) {
            fields.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
        }
        return fields;
    }
}
