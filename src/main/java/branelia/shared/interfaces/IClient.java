/*
 * Contract for the client session as seen from shared code. It covers starting and tracking login,
 * switching between read-only and full access, looking up connection parameters, opening URLs and
 * files, and reporting the user type. The on... methods are callbacks that the implementation
 * receives on redirects, disconnects, logout and login.
 */
package branelia.shared.interfaces;

import android.graphics.Bitmap;

import connect.CommunicationFailure;
import connect.ConnectionParams;

import control.MktDataAvailability;

import java.io.File;

import login.UserCredentials;
import login.UserType;

import branelia.shared.app.ReadOnlyAccessController;

import ssoserver.SsoAction;

public interface IClient {
	void login(UserCredentials creds, UserType userType);
	
	void switchToRWMode(UserCredentials creds);
	ReadOnlyAccessController readOnlyAccessController();
	
	Bitmap whiteLabeledLogoImage();
	
	boolean isLoginStarted();
	
	boolean isLoginDone();
	
	void doLogin();
	void requestReadOnlyAccessKey(Runnable onFinished);

	ConnectionParams lookupConnectionParams(UserType userType);
	
	/**
	 * This overload takes no user type, so the choice of type is left to the implementation,
	 * unlike the overload above.
	 */
	ConnectionParams lookupConnectionParams();
	
	String ssoBaseUrl();
	String advertiseUrl();
	String paidUsername();

	void openAccountManagerURL(SsoAction action);
	void openUrl(String urlStr);
	
	boolean permanentTokenAuth();
	
	void openFile(File file, String type);
	
	void redirect(String server);
	void serverName(String serverName);
	void onRedirectFailed();
	
	void onDisconnected(CommunicationFailure failure);
	void onLoggedOut();
	void onLoggedIn();

	void onResetSuppressedMessages();

	boolean freeQuotesUser();
	boolean isDemoUser();
	boolean isFreeUser();
	boolean isPaidUser();
	boolean isReadOnlyPaidUser();
	boolean customFarmUsed( String server );

	/**
	 * The read-only key arrives as raw bytes, and the boolean result reports whether the downgrade
	 * happened.
	 */
	boolean downgradeToReadOnly( byte[] rosecretkey);
	
	void beginCountdown( String marketDataNotification, String tradingNotification, long updateInterval);
	
	void applicationLogOut( boolean clean);

	MktDataAvailability getMktDataStatus();

	/**
	 * ALogImplementation.resetImpl calls this after it recreates the log file, so connection
	 * details appear near the top of each fresh log.
	 */
	void logConnectionDetails();
}
