package branelia.app;

import amc.connection.LoginParameters;

import login.UserCredentials;
import login.UserType;

import branelia.shared.app.BaseConmanSSLChecker;

import scanner.ScannersManager;

import utils.AccessNonGrantedException;
import utils.BaseDeviceInfo;
import utils.S;

/**
 * Login task executed by the worker thread.
 */
class LoginTask implements Runnable {
	
	final Client client;
	final UserCredentials credentials;
	final UserType type;

	LoginTask(Client client, UserCredentials credentials, UserType userType) {
		super();
		this.client = client;
		this.credentials = credentials;
		this.type = userType;
	}


	@Override
	public void run() {
		final Client.IStatusChangeListener changeListener = Client.statusListenerOf( client);
		// A free-user login keeps the existing scanners.
		if (!credentials.isFreeUser()) {
			ScannersManager.destroy();				
		}
		
		if (changeListener != null) {
			changeListener.loginStatus("Login started");
		}

		final LoginParameters currentParams = Client.loginParametersOf( client);
		boolean disableRedirect = Client.config().disableRedirect() || Client.isRedirectDisabled(client);
		
		// a connected free user keeps the login id of the current parameters
		final LoginParameters loginParams = (currentParams != null && client.isFreeUser()) && credentials.isFreeUser() && currentParams.connected() 									
				? new LoginParameters( credentials, currentParams.loginId(), 
									   false, type, Client.control().isLoggedIn(), disableRedirect)
				: new LoginParameters( credentials, 
						false, type, 
						Client.control().isLoggedIn(), 
						disableRedirect); // non-redirected login
		// Stored before the phone check, so even a denied check leaves these parameters current.
		Client.storeParametersOf( client, loginParams, false);
		
		if (S.extLogEnabled() ) {
			StringBuilder logMsg = new StringBuilder("Client.login ").append( loginParams);
			if (Client.isRedirectDisabled(client)) {
				logMsg.append("[disabled redirect for session]");		
			} else if (Client.config().disableRedirect()) {
				logMsg.append("[disabled redirect via. config]");				
			}
			
			S.log( logMsg.toString() );
		}
		
		// login is not started if access to phone info is denied
		try {
			BaseDeviceInfo.instance().phoneNumber();
		} catch (AccessNonGrantedException e) {
			S.warning( "Phone info denied: " + e);
			return;
		}

		// clear for new connection
		Client.control().clearReconnecting();
		// A session that is already connected skips connecting and only finishes login.
		if (loginParams.connected() ) {
			Client.subscriptionOf( client).finishLogin();

		}else{
		
			// loginStartTime is set in continueLogin. For example, a retry 400 ms after it is
			// dropped with only a warning.
			if ( System.currentTimeMillis() - Client.loginStartTimeOf(client) < 1000L) {
				// prevent fast connection attempts
				S.warning( "Ignoring connection attempt since previous attempt was less than second ago.");
			}else{
				Client.subscriptionOf( client).initStates();
				Client.subscriptionOf( client).showLoading(true);
				
				// Connecting continues in ConnectStep once the SSL check calls back.
				BaseConmanSSLChecker.checkConmanSSL(
						null, false, 
						new ConnectStep(
								this, loginParams, disableRedirect, changeListener) );
				
			}
		}
	}
	
}
