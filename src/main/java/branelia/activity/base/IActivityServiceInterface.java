package branelia.activity.base;

import branelia.app.TwsPlatform;

/**
 * Interface for object that gives ability to work with TWS Platform service
 */
public interface IActivityServiceInterface {
    /**
     * Method returns service that is attached.
     */
    TwsPlatform service();

    /**
     * Method returns bind helper object
     */
    TwsPlatformBindHelper serviceHelper();
}
