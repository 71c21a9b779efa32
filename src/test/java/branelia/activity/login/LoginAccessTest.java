package branelia.activity.login;

import static android.os.Looper.getMainLooper;
import static branelia.StandInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import control.Control;
import control.ErrorReason;

import lang.CL;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.config.ConfigurationActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.app.Client;

/**
 * Login jobs 4 (second-factor code entry, AuthActivity), 5 (read-only session, then full access
 * from the menu's trading login, FullAccessLoginActivity) and 6 (express login), through the client's
 * own classes against the stand-in server on a free loopback port (users viewer, guest2fa and express
 * of stubs/users.txt).
 */
@RunWith(AppTestRunner.class)
public class LoginAccessTest extends LoginSession {
    /** guest2fa's code secret in stubs/users.txt, MFRGGZDFMZTWQ2LKNNWG23TP, base32-decoded. */
    private static final byte[] GUEST2FA_SECRET = "abcdefghijklmno".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void readOnlyLoginSwitchesToFullAccess() {
        LoginActivity login = startLogin();
        paidLogin(login, "viewer", "view1234");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertTrue(Client.instance().isReadOnlyPaidUser());

        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        shadowOf(root).getNextStartedActivity();
        click(openMenu(root), 0);
        Intent full = shadowOf(root).getNextStartedActivity();
        assertEquals(FullAccessLoginActivity.class.getName(), full.getComponent().getClassName());

        FullAccessLoginActivity fullAccess = Robolectric.buildActivity(FullAccessLoginActivity.class, full).setup().get();
        assertEquals("viewer", ((EditText) fullAccess.findViewById(R.id.paidUsername)).getText().toString());
        ((EditText) fullAccess.findViewById(R.id.paidPassword)).setText("view1234");
        fullAccess.onPaidLoginClick(null);
        waitFor(() -> !Client.instance().isReadOnlyPaidUser() && Control.instance().isLoggedIn() && Client.instance().isLoginDone()
                && fullAccess.isFinishing());
        // a menu opened now has no trading login row: it starts with the watch lists as for a
        // full-access login (a new screen, as Robolectric prepares a managed dialog only once)
        NavMenuBlankActivity after = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        ListView menu = openMenu(after);
        TextView first = menu.getAdapter().getView(0, null, menu).findViewById(R.id.label);
        assertEquals(after.getString(R.string.WATCHLISTS), first.getText().toString());
    }

    @Test
    public void secondFactorCodeCompletesLogin() throws Exception {
        AuthActivity authActivity = loginToCodeForm();
        ((EditText) authActivity.findViewById(R.id.editAuthCode)).setText(timeCode(GUEST2FA_SECRET, System.currentTimeMillis()));
        authActivity.onSubmitClick(null);
        // the code form closes from the app's worker thread once the login completes
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone() && authActivity.isFinishing());
        assertEquals("guest2fa", Client.instance().paidUsername());
    }

    @Test
    public void wrongSecondFactorCodeIsRefused() throws Exception {
        AuthActivity authActivity = loginToCodeForm();
        String code = timeCode(GUEST2FA_SECRET, System.currentTimeMillis());
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 5) % 10) + code.substring(1);
        ((EditText) authActivity.findViewById(R.id.editAuthCode)).setText(wrong);
        authActivity.onSubmitClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(CL.get(CL.INCORRECT_SECURITY_CODE)));
        assertFalse(Control.instance().isLoggedIn());
    }

    /**
     * Job 6: an account with express login (7012 = 2, user express) logs in with protocol 1's password step, which
     * agrees a session key, so Configuration's express login activates: the client stores the access key. After a
     * logout the next start logs in read-only with that key, and the menu's trading login with the password gives
     * full access again.
     */
    @Test
    public void expressLoginActivatedAndUsedAtNextStart() throws InterruptedException {
        loginExpress();
        assertFalse(Client.instance().isReadOnlyPaidUser());
        // the client itself refuses a key whose permanent token starts with a zero byte (about one login in 170,
        // ReadOnlyAccessController.onOK): as a user would, log in again and activate once more
        if (!activateExpressLogin()) {
            logOutFromMenu();
            loginExpress();
            assertTrue(activateExpressLogin());
        }
        logOutFromMenu();

        // the next start opens the login screen with the read-only extra, as StartupActivity does
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("branelia.form.login.ro", true);
        Robolectric.buildActivity(LoginActivity.class, start).setup();
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertTrue(Client.instance().isReadOnlyPaidUser());
        assertEquals("express", Client.instance().paidUsername());

        NavMenuBlankActivity readOnly = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        shadowOf(readOnly).getNextStartedActivity();
        click(openMenu(readOnly), 0); // Trading login
        FullAccessLoginActivity fullAccess = Robolectric.buildActivity(FullAccessLoginActivity.class,
                shadowOf(readOnly).getNextStartedActivity()).setup().get();
        ((EditText) fullAccess.findViewById(R.id.paidPassword)).setText("expres12");
        fullAccess.onPaidLoginClick(null);
        waitFor(() -> !Client.instance().isReadOnlyPaidUser() && Control.instance().isLoggedIn() && Client.instance().isLoginDone()
                && fullAccess.isFinishing());
    }

    private static void loginExpress() {
        paidLogin(startLogin(), "express", "expres12");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
    }

    /** Configuration → Express login → Activate; false when the box is not checked within a third of the usual wait. */
    private static boolean activateExpressLogin() {
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        CheckBoxPreference express = (CheckBoxPreference) configuration.findPreference("EXPRESS_LOGIN");
        assertFalse(express.isChecked());
        express.getOnPreferenceChangeListener().onPreferenceChange(express, Boolean.TRUE);
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // Activate
        long end = System.currentTimeMillis() + StandInSession.WAIT_MILLIS / 3;
        while (!express.isChecked() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return express.isChecked();
    }

    /** The navigation menu's Logout, confirmed; the next login waits out the client's one second. */
    private static void logOutFromMenu() throws InterruptedException {
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        shadowOf(root).getNextStartedActivity();
        ListView menu = openMenu(root);
        click(menu, menu.getAdapter().getCount() - 1); // Logout
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !Control.instance().isConnected() && !Client.instance().isLoginStarted());
        // the client's LoginTask ignores a login within a second of the previous one, which a next start is not
        Thread.sleep(1000);
    }

    /** Protocol 1's password step: a wrong password gives a proof that the server refuses, and the client says so. */
    @Test
    public void expressAccountRefusesWrongPassword() {
        paidLogin(startLogin(), "express", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ErrorReason.INVALID_USR_OR_PWD.text()));
        assertFalse(Control.instance().isLoggedIn());
    }

    /** Password first (MD5 challenge), then the server asks for the code and the client opens its code form. */
    private AuthActivity loginToCodeForm() {
        LoginActivity login = startLogin();
        paidLogin(login, "guest2fa", "guest123");
        Intent[] auth = new Intent[1];
        waitFor(() -> (auth[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(AuthActivity.class.getName(), auth[0].getComponent().getClassName());
        assertEquals(3, auth[0].getIntExtra("branelia.form.login.authenticationType", 0));
        return Robolectric.buildActivity(AuthActivity.class, auth[0]).setup().get();
    }

    /** The 6-digit time-based code (RFC 6238: 30 s steps, HMAC-SHA1) an authenticator shows for secret. */
    private static String timeCode(byte[] secret, long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 1000 / 30).array());
        int o = h[h.length - 1] & 0xF;
        int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
        return String.format("%06d", bin % 1000000);
    }

}
