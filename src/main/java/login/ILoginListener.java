/*
 * Callbacks through which the login flow reports to its client: success with an ILoginContext,
 * password expiry, redirects, errors, competing sessions, progress, logout, and requests to show a
 * given authentication dialog.
 */
package login;

import auth2.IAuthProcessor;
import auth2.IBingoProcessor;
import auth2.IPlatinumProcessor;

import control.ErrorReason;

public interface ILoginListener {
	
	/**
	 * 3600000 * 24 is 86,400,000 ms; the product fits in an int, so it does not overflow before
	 * widening to long.
	 */
	final static long HOUR_24 = 3600000 * 24;

    void onLogin(ILoginContext loginContext);
    
    void passwordExpiry(long daysLeft); 
    void redirect(String peer);
    void authError( String message );
    void error(ErrorReason e);
    void error(String message);
    void silentError();
    void onCompetition(String text);
    

    boolean pwdDepended();
    void onLoginProgress(int pctComplete);

	void showTemporaryDialog(IAuthProcessor processor);
	void showAlpineDialog(IAuthProcessor processor);
	void showPlatinumDialog(IPlatinumProcessor processor);
	void showBingoDialog(IBingoProcessor processor);
    void onLogout();
}
