package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.base.ColumnsEditorActivity;
import branelia.activity.base.ColumnsEditorTableRow;
import branelia.activity.trades.TradesActivity;

/** Job 37: a column left out in the columns editor leaves the trades table. */
@RunWith(AppTestRunner.class)
public class ColumnsEditorTest extends TradingSession {

    @Test
    public void columnLeftOutLeavesTheTradesTable() throws Exception {
        ActivityController<TradesActivity> controller = Robolectric.buildActivity(TradesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradesActivity.class)).setup();
        TradesActivity trades = controller.get();
        ViewGroup header = trades.findViewById(R.id.header_container);
        int cells = header.getChildCount();
        trades.findViewById(R.id.columns_configure).performClick();
        Intent editIntent = started(trades, ColumnsEditorActivity.class);
        ColumnsEditorActivity editor = open(ColumnsEditorActivity.class, editIntent);
        ListView rows = ListEditing.findList(editor.getWindow().getDecorView());
        int removable = -1;
        for (int i = 0; i < rows.getChildCount() && removable < 0; i++) {
            ColumnsEditorTableRow row = (ColumnsEditorTableRow) rows.getAdapter().getItem(i);
            if (row.removable() && row.isSelected()) {
                removable = i;
            }
        }
        rows.getChildAt(removable).findViewById(R.id.check_id).performClick();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());

        controller.pause();
        shadowOf(trades).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(cells - 1, header.getChildCount());
    }
}
