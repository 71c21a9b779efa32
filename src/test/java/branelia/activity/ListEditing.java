/*
 * Drives the list editors with real touch events. findList finds the list in a view tree, and drag
 * and touch turn view centres into window coordinates. Each DOWN, MOVE or UP event is sent to the
 * activity, and the main looper is drained after every one.
 */
package branelia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import branelia.R;

/** A finger on the list editors (BasePageEditActivity): drag a row by its handle, tap a button. */
public final class ListEditing {
    private ListEditing() {
    }

    /**
     * A depth-first search that returns the first ListView it meets, so a list nested in an
     * earlier child wins over a later sibling; it returns null when there is none.
     */
    public static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** A finger on the row's rearrange handle, moved onto another row and lifted. */
    public static void drag(Activity a, ListView list, int from, int to) {
        int[] handle = centre(list.getChildAt(from).findViewById(R.id.ImageButtonRearrange));
        int[] target = centre(list.getChildAt(to));
        event(a, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        // The move keeps the handle's x and takes the target row's y, so the finger goes straight
        // up or down within the handle's column.
        event(a, MotionEvent.ACTION_MOVE, handle[0], target[1]);
        event(a, MotionEvent.ACTION_UP, handle[0], target[1]);
    }

    public static void touch(Activity a, View v) {
        int[] c = centre(v);
        event(a, MotionEvent.ACTION_DOWN, c[0], c[1]);
        event(a, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        // Window coordinates match what Activity.dispatchTouchEvent expects; a 100x48 view at
        // (0,200) gives the centre (50,224).
        v.getLocationInWindow(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private static void event(Activity a, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        a.dispatchTouchEvent(e);
        // After dispatch the event goes back to its pool, and idle runs anything the touch posted
        // before the next event is sent.
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
