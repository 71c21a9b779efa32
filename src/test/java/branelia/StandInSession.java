package branelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import login.UserCredentials;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.image.StartupActivity;
import branelia.activity.launcher.LauncherActivity;
import branelia.activity.selectcontract.ContractSelectActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.Client;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;

/** Steps the tests share: the stand-in server, the app's start, a paid login, and waits for what the app's threads bring about. */
public final class StandInSession {
    /** How long a wait lasts at most; a loaded CI machine is slow, and waits return as soon as the condition holds. */
    public static final long WAIT_MILLIS = 30000;

    private StandInSession() {
    }

    /** Statics outlive the per-test application: the settings bind to this test's application, as in a new process. */
    public static void freshSettings() {
        Config.INSTANCE = null;
        Config.init(RuntimeEnvironment.getApplication());
    }

    /** The stand-in server on a free loopback port, with the FARM setting pointing at it. */
    public static StubServer startStandIn() throws Exception {
        // The app's crash handler ends the process (a phone starts a new one); here that would end
        // every later test in the JVM. A background exception is printed, and the test's own
        // checks fail if its job broke.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        StubServer server = StubServer.start(0);
        Config.INSTANCE.farm("iserver@127.0.0.1:" + server.port());
        // https to the upload and image hosts goes through the stand-in's own port (the pom sets the proxy host)
        System.setProperty("https.proxyPort", String.valueOf(server.webPort()));
        return server;
    }

    /** What the app's first screen does: the Client made on the UI thread, then the platform started; LoginActivity.isAllowedToRun reads the start-up flag. */
    public static void startPlatform() {
        Client.instance();
        TwsPlatform.initPlatform();
        TwsApp.instance().correctStartUp(true);
    }

    /** The manifest's launcher intent, as a phone starts the app, then the startup screen; the terms accepted as a user does. */
    public static StartupActivity startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the terms dialog; an earlier test in this JVM may have accepted them already
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing() && terms.findViewById(R.id.positive_button) != null) {
            terms.findViewById(R.id.positive_button).performClick();
        }
        shadowOf(getMainLooper()).idle();
        return startup;
    }

    /** A paid login through the client's login subscription, waited for. */
    public static void paidLogin(String user, String password) throws InterruptedException {
        Client.instance().loginSubscription().doPaidLogin(new UserCredentials(user, password));
        waitFor("the login of " + user, () -> Client.instance().isLoginDone());
    }

    /** Runs the main looper, its clock going on as on a phone, until the app's threads have brought about the condition. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** On the contract search: the symbol typed, Search pressed, and the first type group of the results tapped, as a user does. */
    public static void searchAndTapFirst(QueryContractActivity search, String symbol) throws InterruptedException {
        ((EditText) search.findViewById(R.id.query_text)).setText(symbol);
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(R.id.contracts_lst);
        waitFor("the type groups of " + symbol, () -> results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
    }

    /** The contract search opened by intent, the symbol searched and its first type group tapped, the first exchange taken
     *  where the symbol has several; returns the intent that the search opens the contract details with. */
    public static Intent detailsFromSearch(String symbol) throws InterruptedException {
        ActivityController<QueryContractActivity> controller = Robolectric.buildActivity(QueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class)).setup();
        QueryContractActivity search = controller.get();
        searchAndTapFirst(search, symbol);
        Intent[] next = new Intent[1];
        String select = ContractSelectActivity.class.getName();
        waitFor("the details or the exchanges of " + symbol, () -> {
            for (Intent i = shadowOf(search).getNextStartedActivity(); i != null; i = shadowOf(search).getNextStartedActivity()) {
                String cls = i.getComponent() == null ? "" : i.getComponent().getClassName();
                if (cls.equals(select) || cls.equals(ContractDetailsActivity.class.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        if (select.equals(next[0].getComponent().getClassName())) {
            doneOnSelection(controller, next[0]);
            next[0] = started(search, ContractDetailsActivity.class);
        }
        controller.pause().stop().destroy();
        return next[0];
    }

    /** The selection screen that the search opened for a symbol on several exchanges: the first offer taken with Done, its result back to the search. */
    public static void doneOnSelection(ActivityController<QueryContractActivity> searchController, Intent toSelect) throws InterruptedException {
        QueryContractActivity search = searchController.get();
        searchController.pause();
        ActivityController<ContractSelectActivity> selectController = Robolectric.buildActivity(ContractSelectActivity.class, toSelect).setup();
        ContractSelectActivity select = selectController.get();
        Button done = select.findViewById(R.id.done_contract);
        waitFor("the selection's Done", done::isEnabled);
        done.performClick();
        waitFor("the exchange chosen", select::isFinishing);
        selectController.pause();
        shadowOf(search).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        searchController.resume();
        selectController.stop().destroy();
    }

    /** Waits for the app to start the screen and returns the intent it was started with (others started before are passed over). */
    public static Intent started(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts the view and its children show, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
