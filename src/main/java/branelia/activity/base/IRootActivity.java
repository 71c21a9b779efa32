package branelia.activity.base;

import branelia.util.RootActivityDescription;

/**
 * Navigation root for activities. 
 */
public interface IRootActivity {
    /**
     * Each navigation root activity supplies its own description.
     */
    RootActivityDescription description();
}
