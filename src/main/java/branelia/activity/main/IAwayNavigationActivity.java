/*
 * Declares one method through which an activity receives a Runnable used for navigating away.
 */
package branelia.activity.main;

public interface IAwayNavigationActivity {
    void navigateAway(final Runnable navigateRunnable);
}
