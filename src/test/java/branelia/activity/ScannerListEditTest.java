package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.scanners.ScannerListEditActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.shared.activity.scanners.AScannersManager;

/** Job 26: scanners reordered and one deleted in the list editor stay so in the scanners list. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerListEditTest extends PaidSession {

    @Test
    public void scannerListKeepsNewOrderWithoutDeletedOne() throws Exception {
        ScannersListActivity list = open(ScannersListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScannersListActivity.class));
        await("three scanners", () -> names().size() >= 3);
        List<String> before = names();
        shadowOf(list).clickMenuItem(R.id.edit_scanners_menu);
        ScannerListEditActivity editor = open(ScannerListEditActivity.class, started(list, ScannerListEditActivity.class));
        ListView rows = ListEditing.findList(editor.getWindow().getDecorView());
        ListEditing.drag(editor, rows, 2, 0);   // the third scanner to the top
        ListEditing.touch(editor, rows.getChildAt(1).findViewById(R.id.ImageButtonDelete));   // delete the first, now second
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(editor.isFinishing());

        List<String> expected = new ArrayList<>(before);
        expected.add(0, expected.remove(2));
        expected.remove(1);
        assertEquals(expected, names());
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AScannersManager.instance().scanners().size(); i++) {
            names.add(AScannersManager.instance().scanners().gett(i).scannerContent().name());
        }
        return names;
    }
}
