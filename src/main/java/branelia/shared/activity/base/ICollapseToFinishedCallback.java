package branelia.shared.activity.base;

import android.app.Activity;

/**
 * Callback for collapsing the activity stack; isFinalTaget decides where collapsing stops,
 * onCollapseDone receives the remaining activity.
 */
public interface ICollapseToFinishedCallback {
    /**
     * Collapse operation was appeared to be true. The latest activity was finished.
     * @param activity the only activity remained in stack
     */
    void onCollapseDone(Activity activity, boolean finishedNativeAnimation);

    /**
     * Returns true if specified activity could be treated as last one in stack
     * @param activity specified activity
     * @return true if specified activity should be final in collapse operation
     */
    boolean isFinalTaget(Activity activity);
}
