/*
 * Declares a user-message callback and a getter for the latest credentials.
 */
package branelia.shared.app;

import login.UserCredentials;

public interface ILoginSubscription {
    void showUserMessage(String message);
    UserCredentials lastUserCredentials();
}
