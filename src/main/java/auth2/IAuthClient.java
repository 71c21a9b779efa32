/*
 * Callbacks through which authentication reports progress, errors and a wrong password.
 */
package auth2;

import control.ErrorReason;

public interface IAuthClient {
	void authProgress(int progress);
	
	void error(String errorStr);
	void error(ErrorReason errorReason);

	void clear();

	void wrongPassword();

	void startAuthentication();

}
