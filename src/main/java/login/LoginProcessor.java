/*
 * Drives login authentication: it feeds server auth parameters and messages either into one
 * AuthenticationHandler for the main connection or into one SimpleAuthenticationHandler per named
 * service. Outgoing auth bytes and results go back out through Control. Subclasses supply the
 * user-facing callbacks such as credentials, dialogs, onLogin and redirect, and EMPTY_PROCESSOR
 * answers every one of them with nothing. The main handler is created lazily by
 * authParams(String), so that call has to come before authMessage. The inner AuthClient tracks
 * whether an authentication is running and routes its errors to fail, which stops the connection's
 * auth timeout monitor.
 */
package login;

import auth2.AuthTokenType;
import auth2.AuthenticationHandler;
import auth2.IAuthClient;
import auth2.IAuthProcessor;
import auth2.IBingoProcessor;
import auth2.IPlatinumProcessor;
import auth2.SimpleAuthenticationHandler;

import connect.Connection;
import connect.ConnectionLogic;

import control.Control;
import control.ErrorReason;

import java.util.Hashtable;

import lang.CL;

import utils.BigInteger;
import utils.Log;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public abstract class LoginProcessor implements ILoginProcessor, AuthenticationHandler.IAuthenticationController {
	/**
	 * Do-nothing instance; overriding tokenType to NULL also keeps the base tokenType from
	 * dereferencing the null credentials this instance returns.
	 */
	public static final LoginProcessor EMPTY_PROCESSOR = new LoginProcessor() {
		@Override
		public void passwordExpiry(long pwdDaysToExpiry) {}
		@Override
		public UserCredentials userCredentials() { return null; }
		@Override
		public void authError(String reason) {}
		@Override
		public void onLogin(ILoginContext loginContext) {}
		@Override
		public void redirect(String host) {}
		@Override
		public void wrongPassword() {}
		@Override
		public void showBingoDialog(IBingoProcessor processor) {}
		@Override
		public void showPlatinumDialog(IPlatinumProcessor processor) {}
		@Override
		public void showAlpineDialog(IAuthProcessor authProcessor) {}
		@Override
		public void showTemporaryDialog(IAuthProcessor authProcessor) {}
		@Override
		public AuthTokenType tokenType() { return AuthTokenType.NULL; }
		@Override
		public void onCompetition(String text) {}
		@Override
		public boolean allowCompetition() { return true; }
	};

	public BigInteger pc() { 
		return AuthenticationHandler.pc(); 
	}
	public void fail(ErrorReason reason) {
		// Only stops the connection's auth timeout monitor; authMessage shows the reason to the
		// user itself by calling authError after this.
		Control.instance().connection().authTimeoutMonitor().deactivate();
	}
	@Override
	public void server(String serverName) {
		Connection connection = Control.instance().connection();
		// The connection may not exist yet, so the server name is recorded only when one is
		// present.
		if (connection != null) {
			connection.serverName(serverName);
		}
	}

	public void authParams(String authParams) {
		// The timeout monitor and connection logic learn that authorization has started before the
		// handler is created or the parameters are parsed.
		Control.instance().connection().authTimeoutMonitor().authParams();
		ConnectionLogic.instance().onNSAuthorizationStart();
		// Created on first use and then reused for every later parameter set on this processor.
		if (m_authHandler == null) {
			m_authHandler = new AuthenticationHandler(this);
		}

		StringTokenizer tkn = new StringTokenizer(authParams, ";");
		String token = tkn.nextToken();
		// params keeps the leading ';', e.g. "p1;a=1" gives ";a=1" here.
		String params = authParams.substring(authParams.indexOf(';'));
		m_authHandler.processProtocolParams(token, params);
	}

	public String authParams() {
		// Returns the marker "1" only while AuthenticationHandler.k() is non-null, otherwise null.
		return AuthenticationHandler.k() != null ? "1" : null;
	}
	
	@Override
	public void destroy() {
		AuthenticationHandler.reset();
	}

	@Override
	public void authMessage(byte[] authMessage) {
		//auth message to auth lib
		try {
			// A null message is only logged: no failure is reported and the handler is not called.
			if (authMessage == null) {
				S.err("authMessage is null");
			}
			else {								
				// The wire message is extended into the layout the handler expects; sendMessage
				// trims outgoing data the opposite way.
				byte[] authData = LoginMessage.extendForAuthHandler(authMessage);
				m_authHandler.processProtocolData(authData, authData.length);
			}
		}
		catch (Exception e) {
			// Any exception from extending or processing becomes a localized auth error with
			// details, stops the timeout monitor and is shown through authError.
			String reason = CL.get(CL.AUTH_ERROR) + " " + Log.errorDetails(e);
			S.err("auth error: " + e, e);
			fail(new ErrorReason(reason));
			authError(reason);
		}
	}

	@Override
	public void authParams(String authParams, String service, Integer sessionId) {
		// A null service means the main connection; a named service gets its own simple handler
		// keyed by that name.
		if (S.isNull(service)) {
			authParams(authParams);
		} else {
			simpleAuthParams(authParams, service, sessionId);
		}
	}

	public void simpleAuthParams(String authParams, String service, Integer sessionId) {
		SimpleAuthenticationHandler handler = getFarmAuthHandler(service, sessionId);		
		handler.processAuthParams(authParams);
	}
	
	@Override
	public void simpleAuthMessage(final String service, byte[] authMessage, Integer sessionId, String extraAuthParams) {
		SimpleAuthenticationHandler handler = getFarmAuthHandler(service, sessionId);
		handler.processData(authMessage, extraAuthParams);
	}
	
	/**
	 * Keeps at most one handler per service in m_serviceAuthHandlerMap. A stored handler from a
	 * different session id is dropped and rebuilt, e.g. a handler made for session 3 is replaced
	 * when session 4 asks. Each new handler sends its replies through Control tagged with the
	 * service and session id. Control receives the number of pending services both when one is
	 * added and when one completes and is removed.
	 */
	private SimpleAuthenticationHandler getFarmAuthHandler(final String service, final Integer sessionId) {
		SimpleAuthenticationHandler handler = (SimpleAuthenticationHandler) m_serviceAuthHandlerMap.get(service);
		//if has old auth from previous session, creates new one
		if (handler != null && !S.equals(sessionId, handler.sessionId())) {
			handler = null;
		}
		if (handler == null) {
			handler = new SimpleAuthenticationHandler(
					new SimpleAuthenticationHandler.ISimpleAuthenticationController() {
						@Override
						public UserCredentials userCredentials() { return LoginProcessor.this.userCredentials(); }
						@Override
						public void sendChallengeAnswer(byte[] data) { Control.instance().onSimpleAuthMessage(service, data, LoginMessage.CHALLENGE_ANSWER, sessionId); }
						@Override
						public void sendAuthMessage(byte[] data) { Control.instance().onSimpleAuthMessage(service, data, LoginMessage.XYZ_ANSWER, sessionId); }
						@Override
						public void wrongPassword() { fail(new ErrorReason("Unable login no service '"+service+"' - wrong password")); }
						@Override
						public void error(ErrorReason error) { fail(error); }
						@Override
						public void onAuthenticationCompleted() { 
							if (S.extLogEnabled()) S.log(StringUtils.concatAll("AuthenticationCompleted for service: ", service));
							m_serviceAuthHandlerMap.remove(service);
							Control.instance().addService(service, m_serviceAuthHandlerMap.size());
						}
						@Override
						public AuthTokenType tokenType() { return LoginProcessor.this.tokenType(); }
					}, sessionId);
			m_serviceAuthHandlerMap.put(service, handler);
			Control.instance().serviceRequested(service, m_serviceAuthHandlerMap.size());
		}
		return handler;
	}
	
	// IAuthenticationController -------------------------------------------------------------------------------------
	@Override
	public AuthTokenType tokenType() { 
		// A permanent token wins; otherwise SOFT when AuthenticationHandler.k() is set, else plain
		// password. Subclasses must return non-null credentials here unless they override this
		// method, as EMPTY_PROCESSOR does.
		return userCredentials().hasPermanentToken() 
				? AuthTokenType.PERMANENT 
				: AuthenticationHandler.k() != null ? AuthTokenType.SOFT : AuthTokenType.PWD;
	}
	@Override
	public void username(String username) {}
	@Override
	public void onAuthenticationCompleted() {
		// Calls deactivateUnsolicited rather than the full deactivate that fail uses.
		Control.instance().connection().authTimeoutMonitor().deactivateUnsolicited();
	} 
	@Override
	public void sendMessage(byte[] bytes) {
		// Outgoing handler data is trimmed to the client-server layout, the reverse of
		// extendForAuthHandler in authMessage.
		Control.instance().onAuthMessage(LoginMessage.trimForClientServer(bytes));
	}
	@Override
	public IAuthClient client() { return m_authClient; }
	
	/**
	 * Empty hook that subclasses may override; AuthClient.authProgress forwards progress here.
	 */
	public void loginProgress(int progress) {
	}	
	public abstract void onLogin(ILoginContext loginContext);
	public abstract void redirect(String host);
	// ---------------------------------------------------------------------------------------------------------------
	private AuthenticationHandler m_authHandler = null;
	/**
	 * Maps a service name to its pending SimpleAuthenticationHandler; an entry is removed once
	 * that service completes authentication.
	 */
	private final Hashtable m_serviceAuthHandlerMap = new Hashtable ();
	private final IAuthClient m_authClient;

	{
		// AuthClient is an inner class, so each processor gets its own instance that calls back
		// into this processor's fail, wrongPassword and loginProgress.
		m_authClient = new AuthClient();
	}

	// Classes -----------------------------------------------------------------------------------------------
	private static class AuthClientState {
		/**
		 * Markers compared by identity; the objects carry no data.
		 */
		public static AuthClientState AUTH = new AuthClientState();
		public static AuthClientState INIT = new AuthClientState();
		public static AuthClientState DONE = new AuthClientState();
	}
	
	private class AuthClient implements IAuthClient {
		/**
		 * Starts as DONE; clear moves to INIT, startAuthentication to AUTH, and error or
		 * wrongPassword back to DONE.
		 */
		private AuthClientState m_state = AuthClientState.DONE;
		@Override
		public void clear() {
			m_state = AuthClientState.INIT;
		}
		@Override
		public void startAuthentication() {
			m_state = AuthClientState.AUTH;			
		}
		public boolean authenticationInProgress() {
			// True only after startAuthentication and before a following clear, error or
			// wrongPassword.
			return m_state == AuthClientState.AUTH;
		}
		@Override
		public void error(String errorStr) {
			error(new ErrorReason(errorStr));
		}
		@Override
		public void error(ErrorReason errorReason) {
			fail(errorReason);
			m_state = AuthClientState.DONE;
		}
		@Override
		public void wrongPassword() {
			LoginProcessor.this.wrongPassword();
			m_state = AuthClientState.DONE;
		}
		@Override
		public void authProgress(int progress) {
			LoginProcessor.this.loginProgress(progress);
		}
	}

}
