/*
 * Exposes an activity's current ActivityStateMask through states().
 */
package branelia.shared.activity.base;

public interface IActivityInstanceStateProvider {
    ActivityStateMask states();
}
