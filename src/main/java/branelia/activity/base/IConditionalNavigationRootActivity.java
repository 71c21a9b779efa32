package branelia.activity.base;

/**
 * The same as {@link INavigationRootActivity} but
 * may pretend to be not a root member, when a
 * condition is not satisfied.
 */
public  interface IConditionalNavigationRootActivity extends INavigationRootActivity {
    /**
     * @return true, if current activity is a navigation root activity.
     */
    boolean isNavigationRoot();
}
