package branelia.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.ListEditing;
import branelia.activity.quotes.edit.QuotesPageEditActivity;

/** Job 17: a watchlist page reordered and a row deleted in the page editor keeps the new content. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageEditTest extends WatchlistSession {

    @Test
    public void editedPageKeepsNewOrderWithoutDeletedRow() throws Exception {
        watchlistOfThree();
        shadowOf(quotes).clickMenuItem(R.id.quotes_edit_page);
        Intent editIntent = started(quotes, QuotesPageEditActivity.class);
        controller.pause();   // the watchlist stores its pages as the editor comes to the front
        QuotesPageEditActivity editor = open(QuotesPageEditActivity.class, editIntent);
        ListView list = ListEditing.findList(editor.getWindow().getDecorView());
        ListEditing.drag(editor, list, 2, 0);   // AMD to the top
        ListEditing.touch(editor, list.getChildAt(1).findViewById(R.id.ImageButtonDelete));   // delete IBM, now second
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(editor.isFinishing());

        returnResult(editIntent, shadowOf(editor).getResultIntent());
        assertEquals(List.of("4391", "265598"), pageKeys());
    }
}
