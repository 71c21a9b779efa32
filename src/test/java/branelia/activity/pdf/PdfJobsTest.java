/*
 * Drives the probability lab end to end in Robolectric, each test starting from the launcher
 * against the StubServer that startServer starts and stop shuts down. The helpers chain:
 * contractScreen feeds withExpiries, whose screen chartScreen takes, whose chart strategiesList
 * takes. Robolectric never launches a started activity itself, so every next screen is built here
 * from the intent the previous screen started. Results from the client's threads arrive late, so
 * tests poll with waitFor, and dialogWith waits for a dialog. The order in stop matters: the lab's
 * subscription goes first, then the app with logout, then the server, then a one-second pause.
 */
package branelia.activity.pdf;

import static android.os.Looper.getMainLooper;
import static branelia.StandInSession.started;
import static branelia.StandInSession.texts;
import static branelia.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdf.PdfExpiry;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.image.StartupActivity;
import branelia.app.Client;
import branelia.app.TwsPlatform;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.PdfExpanderDataProvider;
import branelia.stubs.StubServer;

/** Jobs 49-54: the probability lab, from the program's start, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class PdfJobsTest {
    /**
     * Set before each test by startServer and stopped by stop, so no two tests share a server.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // statics outlive the per-test application: start each test like a first install
        StandInSession.freshSettings();
        server = StandInSession.startStandIn();
    }

    /**
     * The null checks let stop reach server.stop even when a test ended before the lab's manager
     * or the platform existed.
     */
    @After
    public void stop() throws InterruptedException {
        // what the contract screen does when it goes away, and the app's exit with logout
        if (APdfManager.instance() != null) {
            APdfManager.instance().unsubscribe();
        }
        if (TwsPlatform.instance() != null) {
            TwsPlatform.instance().destroyApp(true, false);
        }
        server.stop();
        // the client ignores a login that follows the previous one within a second
        Thread.sleep(1000);
    }

    /** launcher, startup, terms accepted: the lab's first screen */
    private static PdfContractActivity contractScreen() {
        StartupActivity startup = StandInSession.startFromLauncher();
        // The startup screen is not followed past; the intent it started is taken as is, so the
        // contract screen gets the same extras as on a device.
        return Robolectric.buildActivity(PdfContractActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
    }

    private static void pressBack(Activity activity) {
        // A down and an up event together make one key press, which is what the activity's back
        // handling answers to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs what the press posted to the main looper, such as a confirmation dialog,
        // before the caller looks for it.
        shadowOf(getMainLooper()).idle();
    }

    /** types the symbol and asks for its expiries like the keyboard's action key does */
    private static PdfContractActivity withExpiries(String symbol) throws InterruptedException {
        PdfContractActivity contract = contractScreen();
        ((EditText) contract.findViewById(R.id.symbol_edit)).setText(symbol);
        // With a symbol typed, the first Next asks the server for that symbol's expiries and does
        // not yet leave the screen.
        contract.findViewById(R.id.next_btn).performClick();
        Spinner expiries = contract.findViewById(R.id.expiry_spinner);
        // The spinner is filled from the client's thread, so the caller gets a screen whose
        // spinner already has at least one expiry.
        waitFor("expiries", () -> expiries.getCount() > 0);
        return contract;
    }

    private static PdfChartActivity chartScreen(PdfContractActivity contract) throws InterruptedException {
        // Pressed on a screen whose expiries are loaded, Next opens the chart; called after
        // withExpiries it is the second press.
        contract.findViewById(R.id.next_btn).performClick();
        PdfChartActivity chart = Robolectric.buildActivity(PdfChartActivity.class, started(contract, PdfChartActivity.class)).setup().get();
        PdfChartView view = chart.findViewById(R.id.pdf_chart_view);
        // Waits for the market's distribution to reach the view, so callers can draw it and find
        // its bars.
        waitFor("market distribution", view::hasChartData);
        return chart;
    }

    @Test
    public void contractAndExpiry() throws Exception {
        PdfContractActivity contract = withExpiries("SPY");

        assertTrue(Client.instance().isLoginDone());
        Spinner expiries = contract.findViewById(R.id.expiry_spinner);
        assertTrue(expiries.isEnabled());
        // The last expiry is picked rather than the default one, so the check below shows that the
        // selection, not the spinner's first entry, travels on.
        expiries.setSelection(expiries.getCount() - 1);
        String picked = ((PdfExpiry) expiries.getSelectedItem()).expiry();
        contract.findViewById(R.id.next_btn).performClick();
        // The chart intent must carry the picked expiry under branelia.intent.expiry.
        assertEquals(picked, started(contract, PdfChartActivity.class).getStringExtra("branelia.intent.expiry"));

        // Back on the lab's first screen asks before exiting: the dialog shows and the screen is
        // not finishing.
        pressBack(contract);
        dialogWith(contract.getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_EXIT));
        assertFalse(contract.isFinishing());
    }

    @Test
    public void emptyOrUnknownSymbolIsRefused() throws Exception {
        PdfContractActivity contract = contractScreen();
        // With the field empty, Next is refused at once with a toast, and no request is made.
        contract.findViewById(R.id.next_btn).performClick();
        assertEquals(contract.getString(R.string.BAD_SYMBOL), ShadowToast.getTextOfLatestToast());

        ((EditText) contract.findViewById(R.id.symbol_edit)).setText("NOSUCHSYMBOL");
        contract.findViewById(R.id.next_btn).performClick();
        // An unknown symbol is refused by the server's answer, shown in a dialog that names the
        // symbol, and the spinner stays empty.
        dialogWith("NOSUCHSYMBOL");
        assertEquals(0, ((Spinner) contract.findViewById(R.id.expiry_spinner)).getCount());
    }

    /** the user drags the highlighted bar up to the chart's top */
    private static void dragHighlightedBarToTop(PdfChartView view) {
        // Drawing lays out the bars and the chart area that the next two lines read; Math.max
        // keeps the bitmap at least 1×1, because Bitmap.createBitmap rejects a zero width or
        // height.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        Rect bar = view.calcHighlightBarData().rect();
        int top = view.chartRect().top + 1;
        long t = SystemClock.uptimeMillis();
        // The drag presses the bar's top edge at its centre, moves to one pixel below the chart's
        // top, and lifts there; the events are stamped t, t+50 and t+100 ms so they read as one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.centerX(), bar.top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.centerX(), top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.centerX(), top, 0));
    }

    /** a forecast panel's price and volatility */
    private static String forecast(Activity chart, int panel) {
        View view = chart.findViewById(panel);
        // Price and volatility are joined with a space so that two panels can be compared as one
        // string.
        return ((TextView) view.findViewById(R.id.price)).getText() + " " + ((TextView) view.findViewById(R.id.volatility)).getText();
    }

    @Test
    public void distributionChartTakesTheUsersForecast() throws Exception {
        PdfChartActivity chart = chartScreen(withExpiries("SPY"));
        PdfChartView view = chart.findViewById(R.id.pdf_chart_view);
        // Before any drag there is no user forecast, so the forecast block is hidden.
        assertEquals(View.INVISIBLE, chart.findViewById(R.id.pdf_forecast_block).getVisibility());
        // without a forecast of one's own there is nothing to fit: Next stays here
        while (shadowOf(chart).getNextStartedActivity() != null) {
            // the started list is the application's: drop the screens opened before
        }
        // The loop above has emptied the started list, so a null here proves this Next started
        // nothing.
        chart.findViewById(R.id.header_to_right_of_label).performClick();
        assertNull(shadowOf(chart).getNextStartedActivity());
        // The dialog explains that a forecast is needed; its OK closes it before the drag.
        dialogWith(chart.getString(R.string.TO_BUILD_STRATEGY_MSG)).findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();

        dragHighlightedBarToTop(view);
        // The block becomes visible once the dragged distribution has been answered with the
        // user's forecast.
        waitFor("the user's forecast", () -> chart.findViewById(R.id.pdf_forecast_block).getVisibility() == View.VISIBLE);
        String market = forecast(chart, R.id.pdf_market_forecast);
        String custom = forecast(chart, R.id.pdf_custom_forecast);
        // A market price starting with 0.00 would mean no market data had arrived.
        assertFalse(market.startsWith("0.00"));
        // The drag must have changed price or volatility, so the user's panel cannot match the
        // market's.
        assertFalse(market.equals(custom));

        // leaving would drop the forecast: asks first
        chart.onBackPressed();
        // With a forecast of the user's own, Back asks first and the chart stays open.
        dialogWith(chart.getString(R.string.ALL_USR_ADJ_WILL_BE_LOST));
        assertFalse(chart.isFinishing());

        chart.findViewById(R.id.header_to_right_of_label).performClick();
        // The same Next that started nothing before now opens the strategies screen.
        started(chart, PdfStrategiesActivity.class);
    }

    /** the user's own forecast, then Next: the strategies that fit it */
    private static ListView strategiesList(PdfChartActivity chart) throws InterruptedException {
        dragHighlightedBarToTop(chart.findViewById(R.id.pdf_chart_view));
        // Next is pressed only after the user's update is in, since before that it shows the
        // explanation dialog instead of the strategies.
        waitFor("the user's forecast", PdfChartSubscription::hasUserUpdate);
        chart.findViewById(R.id.header_to_right_of_label).performClick();
        PdfStrategiesActivity strategies = Robolectric.buildActivity(PdfStrategiesActivity.class, started(chart, PdfStrategiesActivity.class)).setup().get();
        ListView list = strategies.findViewById(R.id.pdf_strategies_list);
        waitFor("strategies", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void strategiesWithDetailsAndPerformance() throws Exception {
        ListView list = strategiesList(chartScreen(withExpiries("SPY")));
        PdfStrategiesTableRow row = (PdfStrategiesTableRow) list.getAdapter().getItem(0);
        assertNotNull(row.name());

        // Clicking row 0 expands it and asks for its details and performance chart.
        list.performItemClick(null, 0, 0);
        // The wait ends only on a provider without an error message, so a failed fetch shows up as
        // a timeout, not a passing test.
        waitFor("performance chart", () -> row.expanderDataProvider() != null
                && ((PdfExpanderDataProvider) row.expanderDataProvider()).errorMessage() == null);
        assertTrue(row.expanded());
        assertNotNull(((PdfExpanderDataProvider) row.expanderDataProvider()).image());
        View rowView = list.getAdapter().getView(0, null, list);
        // The details text is read from a freshly built row view, so it checks what the adapter
        // draws, not a cached view.
        assertTrue(((TextView) rowView.findViewById(R.id.pdf_strategy_details)).getText().length() > 0);
    }

    /** the phone turned while a row is open: the screen comes back with the row open, and a tap closes it */
    @Test
    public void openRowClosesAfterTurning() throws Exception {
        PdfChartActivity chart = chartScreen(withExpiries("SPY"));
        dragHighlightedBarToTop(chart.findViewById(R.id.pdf_chart_view));
        waitFor("the user's forecast", PdfChartSubscription::hasUserUpdate);
        chart.findViewById(R.id.header_to_right_of_label).performClick();
        ActivityController<PdfStrategiesActivity> screen = Robolectric.buildActivity(PdfStrategiesActivity.class,
                started(chart, PdfStrategiesActivity.class)).setup();
        ListView before = screen.get().findViewById(R.id.pdf_strategies_list);
        waitFor("strategies", () -> before.getAdapter().getCount() > 0);
        before.performItemClick(null, 0, 0);
        // recreate goes through the activity's destroy and re-create the way a rotation does; the
        // list and row are read again from the new instance.
        ListView list = screen.recreate().get().findViewById(R.id.pdf_strategies_list);
        PdfStrategiesTableRow row = (PdfStrategiesTableRow) list.getAdapter().getItem(0);
        // The new screen's row 0 is still expanded, so the open state survived the recreation.
        assertTrue(row.expanded());
        list.performItemClick(null, 0, 0);
        assertFalse(row.expanded());
    }

    /** the guide's pages, with the images the app fetches from the image host (its stand-in here), paged by next and prev */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void introPages() throws Exception {
        PdfContractActivity contract = contractScreen();
        contract.findViewById(R.id.info_btn).performClick();
        PdfIntroActivity intro = Robolectric.buildActivity(PdfIntroActivity.class, started(contract, PdfIntroActivity.class)).setup().get();
        ViewFlipper pages = intro.findViewById(R.id.main_page_switcher);
        // Pages arrive as images fetched in the background; the wait needs all eight and an image
        // on the page shown.
        waitFor("the guide's eight pages", () -> pages.getChildCount() == 8 && pages.getCurrentView() instanceof ImageView);
        int first = centreColour(pages);
        intro.findViewById(R.id.pg_nav_next).performClick();
        slide(pages);
        assertEquals(1, pages.getDisplayedChild());
        // A different centre colour proves a different picture is shown, not just a changed index.
        assertNotEquals(first, centreColour(pages));
        // the big buttons beside the picture page the same way
        intro.findViewById(R.id.pdf_intro_next_button).performClick();
        slide(pages);
        assertEquals(2, pages.getDisplayedChild());
        intro.findViewById(R.id.pdf_intro_prev_button).performClick();
        slide(pages);
        assertEquals(1, pages.getDisplayedChild());
        intro.findViewById(R.id.pg_nav_prev).performClick();
        slide(pages);
        assertEquals(0, pages.getDisplayedChild());
        // Back on page 0 the centre colour matches the first one read, so paging returned the same
        // picture.
        assertEquals(first, centreColour(pages));
        intro.findViewById(R.id.pdf_intro_close).performClick();
        assertTrue(intro.isFinishing());
    }

    /** the shown page's picture at its centre: each of the stand-in's pages has its own colour */
    private static int centreColour(ViewFlipper pages) {
        Bitmap picture = ((BitmapDrawable) ((ImageView) pages.getCurrentView()).getDrawable()).getBitmap();
        // The pixel at the bitmap's middle: for a 200×100 picture, getPixel(100, 50).
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** Robolectric's flipper switches the page without starting its slide: the slide runs to its end, as a phone's frames run it */
    private static void slide(ViewFlipper pages) {
        for (Animation slide : new Animation[] {pages.getInAnimation(), pages.getOutAnimation()}) {
            // The animations are sized to the flipper, since their movement is measured against
            // its width and height.
            slide.initialize(pages.getWidth(), pages.getHeight(), pages.getWidth(), pages.getHeight());
            slide.setStartTime(SystemClock.uptimeMillis());
            // Asking for the frame at start plus duration brings each animation to its end, which
            // ends it and calls its end listener.
            slide.getTransformation(SystemClock.uptimeMillis() + slide.getDuration(), new Transformation());
        }
        // The 100 ms idle runs what the animations' endings posted to the main looper.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void optionsAreKeptAndSentWithTheNextStrategies() throws Exception {
        PdfContractActivity contract = withExpiries("SPY");
        shadowOf(contract).clickMenuItem(R.id.pdf_menu_options);
        PdfOptionsActivity options = Robolectric.buildActivity(PdfOptionsActivity.class, started(contract, PdfOptionsActivity.class)).setup().get();
        ListPreference legs = (ListPreference) options.findPreference("PDF_MAX_LEGS");
        // The change listener decides whether "1" is accepted; it must return true, and because it
        // does not store the value, setValue stores it next.
        assertTrue(legs.getOnPreferenceChangeListener().onPreferenceChange(legs, "1"));
        legs.setValue("1");
        // one leg can't be delta neutral
        assertFalse(((CheckBoxPreference) options.findPreference("PDF_DELTA_NEUTRAL")).isChecked());
        // The choices reach Config, which later requests read.
        assertEquals("1", Config.INSTANCE.pdfMaxLegs());
        assertFalse(Config.INSTANCE.pdfDeltaNeutral());

        shadowOf(contract).clickMenuItem(R.id.pdf_menu_general_settings);
        PdfStandaloneConfiguration settings = Robolectric.buildActivity(PdfStandaloneConfiguration.class,
                started(contract, PdfStandaloneConfiguration.class)).setup().get();
        // Back on the general settings screen finishes it without a question.
        pressBack(settings);
        assertTrue(settings.isFinishing());

        // the next strategies request asks for one leg: every strategy is a single option or the stock
        ListView list = strategiesList(chartScreen(contract));
        // Each key is checked for an underscore; the key is the assert message, so a failure names
        // the strategy.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String key = ((PdfStrategiesTableRow) list.getAdapter().getItem(i)).key();
            assertFalse(key, key.contains("_"));
        }
    }

    /** waits for the dialog that shows the text (the app's messages come through its worker thread) */
    private static Dialog dialogWith(String text) throws InterruptedException {
        waitFor("a dialog with " + text, () -> {
            // Only a dialog that is still showing counts, so one already dismissed with the same
            // text does not end the wait early.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        // The latest dialog is read again and returned, so callers can press its buttons.
        return ShadowDialog.getLatestDialog();
    }
}
