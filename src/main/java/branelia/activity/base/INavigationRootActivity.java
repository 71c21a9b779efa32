package branelia.activity.base;

/**
 * Activities which implement this interface are root elements of reachable screens navigation.
 */
public interface INavigationRootActivity {
}
