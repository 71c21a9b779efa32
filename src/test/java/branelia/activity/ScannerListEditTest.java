/*
 * Drives two scanner flows through the app's screens under Robolectric, reading the saved scanners
 * back from the AScannersManager singleton through names(). The first test reorders and deletes
 * rows in the list editor, then compares the stored order with the same moves replayed on a copy
 * of the names taken beforehand. The second walks the instrument, type and filters screens in turn
 * and hands each screen's result back down the chain with back(), innermost first. It then opens
 * the new scanner and checks its quotes before and after an edit of its price filter. The helpers
 * find rows by their shown text and fail the test when none matches.
 */
package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import amc.scanner.ScannerQuoteRow;
import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.scanners.EditFiltersActivity;
import branelia.activity.scanners.ScannerActivity;
import branelia.activity.scanners.ScannerListEditActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.scanners.SelectInstrumentActivity;
import branelia.activity.scanners.SelectScannerTypeActivity;
import branelia.shared.activity.scanners.AScannersManager;

/** Jobs 23, 25, 26: a scanner created through its filters and edited; scanners reordered and one deleted in the list editor stay so. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerListEditTest extends PaidSession {

    @Test
    public void scannerListKeepsNewOrderWithoutDeletedOne() throws Exception {
        ScannersListActivity list = open(ScannersListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScannersListActivity.class));
        // Waits for at least three saved scanners, because the drag below moves the row at index 2
        // and the delete then works on index 1.
        await("three scanners", () -> names().size() >= 3);
        List<String> before = names();
        shadowOf(list).clickMenuItem(R.id.edit_scanners_menu);
        // The editor is opened from the intent that the menu tap started on the list.
        ScannerListEditActivity editor = open(ScannerListEditActivity.class, started(list, ScannerListEditActivity.class));
        ListView rows = ListEditing.findList(editor.getWindow().getDecorView());
        ListEditing.drag(editor, rows, 2, 0);   // the third scanner to the top
        // After the drag, the scanner that was first sits at index 1, so this delete removes it.
        ListEditing.touch(editor, rows.getChildAt(1).findViewById(R.id.ImageButtonDelete));   // delete the first, now second
        // Back brings up a dialog, and the test expects the editor to finish only after that
        // dialog's OK.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(editor.isFinishing());

        // Replays the moves on the earlier names: for A, B, C, D the drag gives C, A, B, D, and
        // removing index 1 leaves C, B, D.
        List<String> expected = new ArrayList<>(before);
        expected.add(0, expected.remove(2));
        expected.remove(1);
        assertEquals(expected, names());
    }

    @Test
    public void scannerCreatedThroughItsFiltersRunsThemAndKeepsTheirEdit() throws Exception {
        ScannersListActivity list = open(ScannersListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScannersListActivity.class));
        // Waits until the manager has its scanner instruments, because the create flow begins by
        // picking one of them.
        await("the scanner instruments", () -> AScannersManager.instance().scannerInstruments() != null);
        shadowOf(list).clickMenuItem(R.id.create_scanner_menu);
        Intent toInstrument = started(list, SelectInstrumentActivity.class);
        SelectInstrumentActivity instrument = open(SelectInstrumentActivity.class, toInstrument);
        pick(instrument, "US Stocks");
        Intent toType = started(instrument, SelectScannerTypeActivity.class);
        SelectScannerTypeActivity type = open(SelectScannerTypeActivity.class, toType);
        pick(type, "Top % Gainers");
        Intent toFilters = started(type, EditFiltersActivity.class);
        EditFiltersActivity filters = open(EditFiltersActivity.class, toFilters);
        ((EditText) filters.findViewById(R.id.scanner_name_edit)).setText("Nasdaq over 200");
        Spinner exchange = filterRow(filters, "Exchanges").findViewById(R.id.spinner);
        // Selects by the spinner item's text rather than a fixed index; if no item matches, the
        // selection stays as it was and the results check later fails.
        for (int i = 0; i < exchange.getCount(); i++) {
            if ("NASDAQ".equals(exchange.getItemAtPosition(i).toString())) exchange.setSelection(i);
        }
        ((EditText) filterRow(filters, "Price above").findViewById(R.id.edit_text)).setText("200");
        // Saving finishes the filters screen, but its result only sits on the shadow until back()
        // delivers it.
        shadowOf(filters).clickMenuItem(R.id.save_filters_menu);
        assertTrue(filters.isFinishing());
        // each screen hands the result back to the one that started it
        back(type, toFilters, filters);
        back(instrument, toType, type);
        back(list, toInstrument, instrument);

        // Built through a controller rather than open() so that the test can pause and resume it
        // around the edit below.
        ActivityController<ScannerActivity> scanController = Robolectric.buildActivity(ScannerActivity.class, started(list, ScannerActivity.class)).setup();
        ScannerActivity scan = scanController.get();
        // The name typed on the filters screen is now among the saved scanners.
        assertTrue(names().contains("Nasdaq over 200"));
        // AAPL and MSFT are the Nasdaq stocks above 200 that trade (TSLA is halted, stubs/bulletins.txt)
        await("the Nasdaq stocks above 200", () -> Set.copyOf(symbols(scan)).equals(Set.of("AAPL", "MSFT")));

        shadowOf(scan).clickMenuItem(R.id.edit_scanner_menu);
        Intent toEdit = started(scan, EditFiltersActivity.class);
        // Pausing before the edit screen opens and resuming only after back() delivers the result
        // matches the lifecycle of a covered activity; the test expects the results to change only
        // after that resume.
        scanController.pause();
        EditFiltersActivity edit = open(EditFiltersActivity.class, toEdit);
        EditText above = filterRow(edit, "Price above").findViewById(R.id.edit_text);
        // The edit screen opens with the value saved at creation, which shows that the filter was
        // stored with the scanner.
        assertEquals("200", above.getText().toString());
        above.setText("300");
        shadowOf(edit).clickMenuItem(R.id.save_filters_menu);
        back(scan, toEdit, edit);
        scanController.resume();
        // List.of compares in order and by size, so this also requires exactly one row.
        await("only MSFT above 300", () -> symbols(scan).equals(List.of("MSFT")));
    }

    /**
     * Builds each adapter row afresh with getView, so rows that are not laid out are found too,
     * and clicks the first row whose row_text equals the text exactly.
     */
    private static void pick(Activity screen, String text) {
        ListView rows = screen.findViewById(R.id.scanners_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text.equals(((TextView) row.findViewById(R.id.row_text)).getText().toString())) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first child of the filters panel whose label starts with the given text, so a
     * label with a suffix after it still matches.
     */
    private static View filterRow(Activity filters, String label) {
        ViewGroup panel = filters.findViewById(R.id.filters_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView text = panel.getChildAt(i).findViewById(R.id.label);
            if (text.getText().toString().startsWith(label)) return panel.getChildAt(i);
        }
        throw new AssertionError("no filter " + label);
    }

    /**
     * Delivers the finished screen's result code and data to the screen that started it with that
     * request, then runs the main looper so the handling, and anything it posts, takes effect
     * before the next step.
     */
    private static void back(Activity to, Intent request, Activity from) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Collects the underlying symbol of every result row in adapter order; the list is empty while
     * no results have arrived.
     */
    private static List<String> symbols(ScannerActivity scan) {
        ListView rows = scan.findViewById(R.id.quotes_list);
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            symbols.add(((ScannerQuoteRow) rows.getAdapter().getItem(i)).quoteItem().underlying());
        }
        return symbols;
    }

    /**
     * Reads the names straight from the manager in stored order rather than from any screen, so
     * the checks see what was kept.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AScannersManager.instance().scanners().size(); i++) {
            names.add(AScannersManager.instance().scanners().gett(i).scannerContent().name());
        }
        return names;
    }
}
