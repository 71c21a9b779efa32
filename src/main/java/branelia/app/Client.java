/*
 * Process-wide singleton that drives connect, login, redirect, reconnect and logout against the
 * shared Control and ConnectionLogic objects. login() queues a LoginTask on the AWorker thread.
 * That task stores fresh LoginParameters, runs the conman SSL check, and reaches continueLogin
 * through ConnectStep and ContinueLoginStep; continueLogin then calls Control.connect. doLogin and
 * performLogin send the actual login request, and the onLoggedIn, onDisconnected, redirect and
 * onRedirectFailed callbacks react to the outcome. Most state hangs off the current
 * LoginParameters, held under loginLock. While it is null, no login has started and every
 * user-type check answers false.
 */
package branelia.app;

import amc.connection.LoginParameters;

import android.graphics.Bitmap;

import auth2.AuthenticationHandler;
import auth2.BaseAuthenticationHandler;

import connect.CommunicationFailure;
import connect.Connection;
import connect.ConnectionLogic;
import connect.ConnectionParams;
import connect.IConnectionLogic;

import contract.IContractDataNotify;

import control.Control;
import control.MktDataAvailability;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import login.LoginMessage;
import login.UserCredentials;
import login.UserType;

import mktdata.IRolloverProcessor;

import notify.ClientSettings;

import branelia.activity.trades.TradesAdapter;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.activity.links.SsoLinks;
import branelia.shared.activity.quotes.RolloverProcessor;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.app.AWorker;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.app.BaseConmanSSLChecker;
import branelia.shared.app.ConnectionStatusListener;
import branelia.shared.app.ReadOnlyAccessController;
import branelia.shared.interfaces.IClient;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IPersistentStorage;
import branelia.shared.persistent.PersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;
import branelia.shared.ssoserver.AssoAuthenticator;
import branelia.shared.ui.table.BaseTableAdapter;
import branelia.util.UIUtil;

import scanner.ScannersManager;

import ssoserver.SsoAction;

import utils.AccessNonGrantedException;
import utils.BaseDeviceInfo;
import utils.Log;
import utils.S;
import utils.StringUtils;

/**
 * Top-level singleton application class - ties together all the components related to connection/login.
 */
public class Client implements IClient {
	/** default bit map of client capabilities */
	private static final long DEFAULT_CAPABILITIES = 0x2c0ffbL;
	private static final int MIN_LOGIN_INTERVAL_MS = 1000;
	/**
	 * Created eagerly at class load, so the constructor's listener registration with Control
	 * happens before any caller can reach the client.
	 */
	private final static Client instance = new Client();
	
	/**
	 * When true, isReadOnlyPaidUser reports true for any session, whatever the server or
	 * credentials say.
	 */
	public static boolean s_emulateReadOnly = false; // emulation switch for debug purpose

	/**
	 * Only guards publishing and reading the reference; the LoginParameters object itself is
	 * mutated outside the lock by performLogin, relogin and onLoggedIn.
	 */
	private final Object loginLock = new Object(); // lock over LoginParameters
	/**
	 * Written by storeLoginParameters (null on logoutAndDisconnect) and read through
	 * getLoginParameters; every session-type query derives from it.
	 */
	private LoginParameters loginParameters; // if null, no connection attempts will be done
	/**
	 * Serializes reconnect so two concurrent disconnect callbacks cannot interleave cleanMktData
	 * and connect.
	 */
	private Object connectLock = new Object(); // lock over connection routine
	
	
	/**
	 * One shared instance, queued on the worker by each applicationLogOut call.
	 */
	private Runnable logoutTask = new LogoutTask(this);

	/**
	 * Set by redirect and cleared by onRedirectFailed, logoutAndDisconnect and cleanup;
	 * performLogin passes it to Control.login and to onStartLogin.
	 */
	private boolean redirected;
	private Bitmap whiteLabeledLogoImage;
	
	/** listeners collections **/
	private final List haltedSymbols = new ArrayList();
	/**
	 * Passed to Control in the constructor and handed out through connectionListener().
	 */
	private final ConnectionStatusListener connectionStatusListener = new ConnectionStatusListener(this);
	/**
	 * Registered with Control as the login listener in the constructor; it also owns the bulletin
	 * handler and the UI-facing login state.
	 */
	private final LoginSubscription loginSubscription = new LoginSubscription(this);
	private IContractDataNotify contractDataNotifier;	
	private IStatusChangeListener statusListener;	
	
	/**
	 * Set at the start of continueLogin. LoginTask drops an attempt made within 1000 ms of it.
	 */
	private long loginStartTime;
	/**
	 * Counts onRedirectFailed calls made while login parameters exist; only cleanup resets it to
	 * zero.
	 */
	private int redirectFailures;
	/**
	 * Derived from redirectFailures in onRedirectFailed. Once true, it disables AMC redirect for
	 * new LoginTask parameters and for performLogin until cleanup.
	 */
	private boolean redirectDisabled;

	private String upgradeUrl;
	private String ssoBaseUrl;
	private String advertiseUrl;
	private final ReadOnlyAccessController readOnlyController;
	private final IRolloverProcessor rolloverProcessor;
	
	/** listener of connection and login status changes */
	public interface IStatusChangeListener {

		void onFreeQuotesLogin();
		void connectionStatus(String status);
		void loginStatus(String status);
		void onLogin();
	}
	
	// accessors for the helper tasks of this package
	
	static LoginSubscription subscriptionOf(Client client) {
		return client.loginSubscription;
	}

	static void continueLoginOf(Client client, LoginParameters parameters, UserCredentials credentials,
			UserType userType, boolean disableRedirect, IStatusChangeListener listener) {
		client.continueLogin(parameters, credentials, userType, disableRedirect, listener);
	}

	static void storeParametersOf(Client client, LoginParameters parameters, boolean isRedirection) {
		client.storeLoginParameters(parameters, isRedirection);
	}

	static List haltedSymbolsOf(Client client) {
		return client.haltedSymbols;
	}

	static IStatusChangeListener statusListenerOf(Client client) {
		return client.statusListener;
	}

	static LoginParameters loginParametersOf(Client client) {
		return client.getLoginParameters();
	}

	static boolean isRedirectDisabled(Client client) {
		return client.redirectDisabled;
	}

	static long loginStartTimeOf(Client client) {
		return client.loginStartTime;
	}

	static ConnectionParams connectionParamsOf(Client client) {
		return client.currentConnectionParams();
	}

	static Config config() {
		return getConfig();
	}

	static Control control() {
		return getControl();
	}

	static IConnectionLogic connectionLogic() {
		return getConnectionLogic();
	}
	
	/**
	 * Registration order matters only in that Control must know these listeners before the first
	 * connect; ContractHaltNotifier is built here with a back reference to this instance.
	 */
	private Client() {
		getControl().connectionListener(connectionStatusListener);
		getControl().loginListener(loginSubscription);
		contractDataNotifier = new ContractHaltNotifier(this);
		Control.instance().contractDataNotifier(contractDataNotifier);
		readOnlyController = new ReadOnlyAccessController();
		rolloverProcessor = new RolloverProcessor();
	}

	private static Config getConfig() {
		return Config.INSTANCE;
	}

	private static Control getControl() {
		return Control.instance();
	}

	private static IConnectionLogic getConnectionLogic() {
		return ConnectionLogic.instance();
	}
	
	private static IPersistentStorage getPersistentStorage() {
		return PersistentStorage.instance();
	}	
	
	
	public static Client instance() {
		return instance;
	}

	public LoginSubscription loginSubscription() {
		return loginSubscription;
	}

	public ConnectionStatusListener connectionListener() {
		return connectionStatusListener;
	}

	IStatusChangeListener statusChangeListener() {
		return statusListener;
	}

	public String upgradeUrl() {
		return upgradeUrl;
	}

	@Override
	public String advertiseUrl() {
		return advertiseUrl;
	}

	@Override
	public Bitmap whiteLabeledLogoImage() {
		return whiteLabeledLogoImage;
	}

	/*
	 * access to list of halted symbols
	 */
	public List haltedSymbols() {
		return haltedSymbols;
	}

	@Override
	public String ssoBaseUrl() {
		return ssoBaseUrl;
	}

	@Override
	public ReadOnlyAccessController readOnlyAccessController() {
		return readOnlyController;
	}	
	
	public void upgradeUrl(String url) {
		upgradeUrl = url;
	}

	public void advertiseUrl(String url) {
		advertiseUrl = url;
	}
	
	public void ssoBaseUrl(String url) {
		ssoBaseUrl = url;
	}


	public void statusChangeListener(IStatusChangeListener listener) {
		statusListener = listener;
	}
	
	/**
	 * Free Mobile - white labeling
	 * since we load image in async, set is synchronized with get.
	 */
	public synchronized void whiteLabeledLogoImage(Bitmap bitmap) {
		whiteLabeledLogoImage = bitmap;
	}
	
	/**
	 * Returns the live object, not a copy, so a caller that mutates it (regenerateId, compete,
	 * farmName) changes the current session.
	 */
	private LoginParameters getLoginParameters() {
		synchronized (loginLock) {
			return loginParameters;
		}
	}

	@Override
	public boolean permanentTokenAuth()
	{
		LoginParameters loginParameters = getLoginParameters(); // current 
		// False when no login has started or the credentials carry no permanent token.
		return loginParameters != null && loginParameters.userCredentials().hasPermanentToken();
	}	

	/**
	 * some features can be disabled for free users.
	 */
	@Override
	public boolean freeQuotesUser() {
		LoginParameters loginParameters = getLoginParameters(); // current 
		return loginParameters != null && loginParameters.userType() == UserType.FREE_QUOTES;
	}

	public boolean freeScannersUser() {
		LoginParameters loginParameters = getLoginParameters(); // current 
		return loginParameters != null && loginParameters.userType() == UserType.FREE_SCANNERS;
	}	
	
	public boolean freeResearchUser() {
		LoginParameters loginParameters = getLoginParameters(); // current 
		return loginParameters != null && loginParameters.userType() == UserType.FREE_RESEARCH;				
	}
	

	@Override
	public boolean isLoginDone() {
		final LoginParameters loginParameters = getLoginParameters();
		return loginParameters != null && loginParameters.connected();
	}
	
	@Override
	public boolean isLoginStarted() {
		final LoginParameters loginParameters = getLoginParameters();
		return loginParameters != null;
	}

	public boolean freeAlertsUser() {
		return hasUserType(UserType.FREE_ALERTS);
	}
	
	public boolean freePdfUser() {
		return hasUserType(UserType.FREE_PROB_LAB);						
	}		

	/**
	 * free users are from free user group
	 */
	@Override
	public boolean isFreeUser() {
		return isFreeSession(getLoginParameters());
	}

	@Override
	public boolean isDemoUser() {
		return isDemoSession(getLoginParameters());
	}
	
	
	@Override
	public boolean isPaidUser() {
		return isPaidSession(getLoginParameters());
	}
	
	public boolean isPaidOrDemo() {
		LoginParameters params = getLoginParameters();
		return isPaidSession( params ) || isDemoSession(params);
	}	
	
	//////////////////////////////////////////////////////////////////////
	// private helpers
	//////////////////////////////////////////////////////////////////////
	
	private boolean isPaidSession(LoginParameters param) {
		// A paid session is any stored parameters whose credentials are neither the EDEMO nor the
		// FREE singleton; the comparison is by reference identity.
		return param != null && !isDemoSession(param) && !isFreeSession(param);
	}

	static private boolean isDemoSession(LoginParameters param) {
		return param != null && 
				param.userCredentials() == UserCredentials.EDEMO;
	}

	
	static private boolean isFreeSession(LoginParameters param) {
		return param != null && 
				param.userCredentials() == UserCredentials.FREE;
	}	
	
	/**
	 * generic util method: helper to simplify detection of free users.
	 * NB: The method does not report any error.
	 */
	private boolean hasUserType(UserType type) {
		LoginParameters loginParameters = getLoginParameters(); // current 
		return loginParameters != null && loginParameters.userType() == type;
	}
	
	@Override
	public boolean isReadOnlyPaidUser() {
		final LoginParameters lp = getLoginParameters();
		// Once the server's allowed-features set is initialized, its readOnlyAccess flag decides.
		// Before that, a paid session logged in with a permanent token is taken as read-only.
		final boolean isReadOnly = getControl().allowedFeatures().initialized()
				? getControl().allowedFeatures().readOnlyAccess()
				: (lp != null && isPaidSession(lp) && lp.userCredentials().hasPermanentToken());
		return isReadOnly || s_emulateReadOnly;
	}
	
	public boolean isMobileTradinAssistantAllowed() {
		return isPaidUser() && getControl().allowedFeatures().allowMobileTradingAssistant();
	}
	
	/**
	 * The reference is published under the lock first. The follow-up storage work runs outside it
	 * and calls back into getLoginParameters.
	 */
	private void storeLoginParameters(LoginParameters p, boolean isRedirection) {
		synchronized (loginLock) {
			loginParameters = p;
		}
		
		if (p != null) {
			if (!isRedirection) {
				// paidUsername() reads the parameters just stored, so it yields null for demo and
				// free sessions; redirections skip this so the same user's storage is not
				// reinitialized.
				UserPersistentStorage.init(paidUsername(), TwsApp.instance().getApplicationContext()); // needed for layouts/watchlist stuff
			}
			// first time user if the watchlist storage is not initialized yet
			p.firstTimeUser(!WatchlistSyncHelper.currentStorage().initialized());
		}
		
		// Runs even when p is null, as on logoutAndDisconnect.
		WatchlistSyncHelper.currentStorage().initLayouts();
	}

	@Override
	public boolean downgradeToReadOnly(byte[] eak) {
		boolean success = true;
		LoginParameters loginParameters = getLoginParameters(); // current 
		if (loginParameters != null && loginParameters.userType() == UserType.PROD_USER) {
			// A null copy means the downgrade with this key failed and the method returns false;
			// on success the copy is stored as a redirection, so user storage is kept, and
			// authentication state is reset.
			LoginParameters copy = loginParameters.downgradeToRO(eak);
			if (copy != null) {
				storeLoginParameters(copy, true); 
				BaseAuthenticationHandler.reset();
			} else {
				success = false;
			}
		} else { // demo or free users	
			S.err("Unable to downgrade to RO!" + loginParameters);
			success = false;
		}
		return success;
	}	
	
	/**
	 * we detect if farm is not default
	 */
	@Override
	public boolean customFarmUsed(String connectedFarm) {
		boolean use = false;
		
		LoginParameters loginParameters = getLoginParameters(); // current 
		if ( loginParameters != null) {
			final String requestedFarm = loginParameters.farmName();
			// Any difference from the farm recorded in the parameters counts as custom; with no
			// login parameters the answer is false.
			use = !connectedFarm.equals( requestedFarm);
		}
		
		return use;
	}

	
	//////////////////////////////////////////////////////////////////////
	// login methods
	//////////////////////////////////////////////////////////////////////
	@Override
	public void doLogin() {
		performLogin(false);

	}
	/**
	 * low-level login method.
	 */
	void performLogin(boolean relogin) {	
		final LoginParameters loginParameters = getLoginParameters(); // current 
		if (loginParameters != null && !loginParameters.connected() && !relogin) {
			loginParameters.regenerateId(); // we should use different loginId for future reconnection attempts...
		}
		
		final StringBuilder logMessage = new StringBuilder("Login to ").append(loginParameters);
		if (redirectDisabled) {
			logMessage.append("[disabled redirect for session]");
		} else if (getConfig().disableRedirect()) {
			logMessage.append("[disabled redirect via. config]");
		}
		 
		S.log(logMessage.toString(), true);
		
		if (statusListener != null) {
			statusListener.connectionStatus("Connected");
			statusListener.loginStatus("Authenticating...");
		}

		// The login-start UI update happens only while Control reports a live connection; the
		// login request below is still sent when parameters exist.
		if (getControl().isConnected()) {
			loginSubscription.onStartLogin(isFreeUser(), redirected, relogin);
		}

		if ( loginParameters != null) {
			if (relogin){
				AuthenticationHandler.reset();
			}
			final boolean paid = isPaidUser();
			// Only paid sessions send an auto-logout timeout; others pass null.
			final Integer autoLogoutTimeout = paid ? AutoLogoutMgr.autoLogoutTimeoutForServer() : null;

			long capabilities = DEFAULT_CAPABILITIES;
			
			if (paid && UIUtil.isCapableForTabletAdvertisement()) {
				// Bit 12 (0x1000), added only for paid users on devices that pass the
				// tablet-advertisement check.
				final long CAPABILITY_MOBILE_TRADINGASSISTANT_FOR_MONOTABLET = 1L << 12;
				
				capabilities |= CAPABILITY_MOBILE_TRADINGASSISTANT_FOR_MONOTABLET; 
				S.log("Client capable for native application advertisement", true);
			}
			if ( BaseDeviceInfo.instance().isDevelopmentVersion()) {
				capabilities |= 0x0000000000004000; // CAPABILITY_CHART_STUDIES_CONFIGURATION
				S.log("Client capable for CHART_STUDIES_CONFIG", true);
			}		
			
			// Cached parameters for the resolved user type decide which host's SSL setting is
			// consulted.
			ConnectionParams params = lookupConnectionParams();
			// enable SSL capability only if conman SSL is enabled for the host and non-SSL was not accepted by the user
			if (!Config.INSTANCE.nonSSLConnectionAcceptedByUser() && getPersistentStorage().conmanSslEnabled(params.hostPort())) {
				capabilities |= 0x0000000000008000; // CAPABILITY_SSL_ENABLED
				S.log("Client capable for SSL: " + params.host(), true);
			} else {
				S.log("Client SSL capability is switched OFF: " + params.host(), true);
			}
			
			if (paid) {
				// Bit 17 (0x20000); a paid tablet client in development mode ends up with bits 12,
				// 14, 15 (if SSL applies), 17 and 20 ORed onto the default mask.
				final long CAPABILITY_BULLETINS = 1L << 17;
				capabilities |= CAPABILITY_BULLETINS;
				S.log("Client capable for BULLETINS", true);
			}

			 // Bit 20 (0x100000), added for every session type.
			 final long CAPABILITY_MULTI_LEVEL_DISPLAY_SUPPORT = 1L << 20;

			 capabilities |= CAPABILITY_MULTI_LEVEL_DISPLAY_SUPPORT;
			 
			// Free users send no client settings; other users send their quote-display preferences
			// from Config.
			final ClientSettings clientSettings = 
				isFreeUser() ? null 
					: new ClientSettings(
							Config.INSTANCE.showLastKnownQuote(),
							Config.INSTANCE.showFxPrecision());

			// Either the global config switch or the per-session flag set by onRedirectFailed is
			// enough to disable AMC redirect.
			final boolean disableAmcRedirect = getConfig().disableRedirect() || redirectDisabled;
			getControl().login(
					loginParameters.userCredentials(), 
					loginParameters.loginId(), 
					loginParameters.compete(), 
					loginParameters.firstTimeUser(),
					loginParameters.farmName(),
					redirected, 
					disableAmcRedirect,
					AWorker.instance(),
					capabilities,
					relogin, 
					autoLogoutTimeout,
					clientSettings);								
		}
	}
	
	
	/**
	 * switch to RW mode: stores production login parameters and performs relogin.
	 */
	@Override
	public void switchToRWMode(UserCredentials userCredentials) {
		// Requires an existing session and a live connection; otherwise only an error is logged.
		final LoginParameters loginParameters = getLoginParameters(); // current 
		if ( loginParameters != null && getControl().isConnected()) {
			// Keeps the current login id, connected state and redirect setting, resets compete to
			// false and forces PROD_USER with the new credentials.
			final LoginParameters readWriteParameters = new LoginParameters(
					userCredentials, loginParameters.loginId(), false, UserType.PROD_USER,
					loginParameters.connected(), loginParameters.disableRedirect());
			
			// Stored as a redirection so user storage is not reinitialized; performLogin(true)
			// then keeps the login id and resets authentication.
			storeLoginParameters(readWriteParameters, true); // keep other settings
			performLogin(true);
		} else {
			S.err( "Unable to switch to RW!");
		}
	}
	
	
	@Override
	public void login(UserCredentials userCredentials, UserType userType) {
		
		// SSL is enabled only when Config allows it for the host of the cached parameters and the
		// login is for a PROD_USER, so demo and free logins never use SSL here.
		String host = lookupConnectionParams( userType ).hostPort();
		
		boolean enableSSL_fromConfig = Config.INSTANCE.useSsl( host);
		
		boolean enableSSL = 
				enableSSL_fromConfig
				&& (userType == UserType.PROD_USER) ;

		Control.instance().useSsl( enableSSL);
		
		final LoginTask loginTask = new LoginTask(this, userCredentials, userType);
		// The rest runs on the worker thread; continueLogin repeats this SSL decision for the same
		// user type.
		AWorker.instance().addTask( loginTask);
	}
	
	/**
	 * @param loginParameters - new login parameters
	 */
	private void continueLogin(final LoginParameters loginParameters, 
			final UserCredentials credentials, 
			final UserType userType,
			final boolean disableRedirect, 
			final IStatusChangeListener listener) {
		
		// Set first so LoginTask's one-second throttle measures from the start of this attempt.
		loginStartTime = System.currentTimeMillis();
		
		ConnectionParams connectionParams = lookupConnectionParams( userType );
		
		String host = connectionParams.hostPort();
		
		boolean enableSSL_fromConfig = Config.INSTANCE.useSsl( host);
		
		boolean enableSSL = 
				enableSSL_fromConfig
				&& (userType == UserType.PROD_USER) ;
		
		final Control control = getControl();
		control.useSsl( enableSSL);
		
		// Together with the AuthenticationHandler reset, this makes the new connection start
		// without the previous login id or authentication state.
		loginParameters.reset(); // we shall regenerate loginID here...
		AuthenticationHandler.reset();

		if (Log.instance() != null) {
			Log.instance().applyConfig(); // settings can be changed during login page activity
			// logResetDone is static, so the log is reset only on the first continueLogin of the
			// process; applyConfig runs every time.
			if (!logResetDone) {
				Log.instance().reset();
				logResetDone = true; // reset only after the very first service start
			}
		}

		
		control.resetUsername();
		
		// always disconnect from server
		if ( control.isConnected()) {
			logoutAndDisconnect();
			
			storeLoginParameters(
					new LoginParameters( credentials, false, userType, control.isLoggedIn(), disableRedirect), false);
		} 

		registerBulletins();
						
		
		// Uncached parameters for the user type of the stored session, unlike the cached lookup
		// used for the SSL decision above.
		ConnectionParams cp = currentConnectionParams();
		S.debug("continueLogin() createConnectionParams() = " + cp);
		
		// Records the target farm in the stored parameters, which customFarmUsed later compares
		// against.
		serverName( cp.name() );
		
		
		if (listener != null) {
			listener.connectionStatus("Connecting...");
		}
		
		control.connect( cp );
		
		// Table and trade sort state is reset after connect is requested; connect itself is
		// asynchronous through Control.
		BaseTableAdapter.resetSavedSorting();
		TradesAdapter.reserSorting();
				

	}

	private void registerBulletins() {
		// Bulletins are wired only for paid sessions; the handler reloads bulletins saved earlier.
		if( isPaidUser() ) {
			getControl().bulletinsListener(loginSubscription.bulletinMsgHandler());
			loginSubscription.bulletinMsgHandler().readBulletinsFromPersistent();
		}
	}

	
	/**
	 * Static so it survives for the whole process, not per client instance.
	 */
	private static boolean logResetDone = false; 
	
	/**
	 * invoked if another session has same credentials
	 */
	public void relogin() {
		final LoginParameters lp = getLoginParameters(); // current
		if (lp != null) {
			// Setting compete before doLogin makes Control.login carry the conflict flag. doLogin
			// then calls performLogin(false), which also regenerates the id if the session is not
			// connected.
			lp.compete(true); // report login confict to user
			
			doLogin();
		}
	}

	/**
	 * Sets the farm name of the current login parameters.
	 */
	@Override
	public void serverName(String farmName) {
		// A no-op when no login has started.
		synchronized (loginLock) {
			if (loginParameters != null) {
				loginParameters.farmName(farmName);
			}
		}
	}
	
	private ConnectionParams currentConnectionParams() {
		return connectionParamsFor(resolveUserType());		
	}
	
	private static ConnectionParams connectionParamsFor(UserType userType) {
		return createConnectionParams( userType, false);
	}	
	
	@Override
	public ConnectionParams lookupConnectionParams() {
		return createConnectionParams( resolveUserType(), true);		
	}
	
	@Override
	public ConnectionParams lookupConnectionParams(final UserType type) {
		return createConnectionParams( type, true);		
	}	

	/**
	 * Free user types are folded into one through UserType.uniteFreeUsers before lookup;
	 * searchInCache=true is used by the lookup methods, false by the current-connection path.
	 */
	public static ConnectionParams createConnectionParams(
			UserType userType, 
			final boolean searchInCache) {
		final String configuredFarm = getConfig().farm();			
		return getConnectionLogic().getOrCreateConnectionParams(
				UserType.uniteFreeUsers(userType), configuredFarm, searchInCache);
	}

	private UserType resolveUserType() {
		// With no stored parameters neither check matches, so the result is PROD_USER.
		UserType type = UserType.PROD_USER;
		if (isFreeUser()) {
			type = UserType.FREE_QUOTES;
		}else if (isDemoUser()) {
			type = UserType.DEMO_USER;
		}
		return type;
	}		
	
	
	@Override
	public void logConnectionDetails() {
		
		ConnectionParams params = currentConnectionParams();
		
		StringBuffer connectionDetails = new StringBuffer(100);
		
		if ( params != null ) {
			connectionDetails.append("Connected to: ").append( params)
				.append(";\r\n");	
		}
		
		LoginParameters loginParameters = getLoginParameters(); // current
		
		if ( loginParameters != null ) {
			connectionDetails.append("Logged to: ").append( loginParameters )
				.append(";\r\n");
		}
		
		final BaseDeviceInfo devInfo = BaseDeviceInfo.instance();
		
		if ( devInfo != null ) {
			// report about phone number
			try {
				final String phoneNumber = devInfo.phoneNumber();
				if ( S.isNotNull( phoneNumber) ) {
					connectionDetails
					.append("Phone number:")
					.append( phoneNumber )
					.append(";\r\n");
				}
			}catch(AccessNonGrantedException e) {
			}
			
			final String ip = devInfo.ipAddress();
			
			if ( S.isNotNull( ip ) ) {
				connectionDetails
				.append("IP address:")
				.append( ip )
				.append(";\r\n");				
			}
		}
		
		ConnectionLogic.instance().dump();
		
		// The details are logged only if at least one section was appended.
		if ( connectionDetails.length() != 0 ) {
			S.log( connectionDetails.toString(), true);
		}
		
	}	
	
	
	
	@Override
	public void onDisconnected(CommunicationFailure communicationFailure) {
		// Reconnect happens only with a failure object, stored parameters and allowReconnect.
		// Example: no radio coverage and a session that never connected gives the UI the failure's
		// user message (or null if it is not to be shown) instead of a reconnect.
		BaseDeviceInfo.instance().logRadioInfo(); // report before re-connect

		LoginParameters loginParameters = getLoginParameters(); // current

		if ( communicationFailure != null && loginParameters != null ) {
			if (S.extLogEnabled() ) {
				S.log( StringUtils.concatAll( 
				"Client.onDisconnected from ", 
				communicationFailure.connectionParams(), 
				": ", 
				communicationFailure ));
			}
				
			if ( !communicationFailure.allowReconnect() ){
				if (S.debugEnabled()) {
					S.debug("Disconected with NO_RECONNECT, noop.");
				}
			} else {
				final boolean coverage = BaseDeviceInfo.instance().haveCoverage();
				
				if ( coverage || loginParameters.connected() ) {
					reconnect();
				}else{
					loginSubscription.onDisconnect(communicationFailure.show() ? communicationFailure.userMessage() : null);
				}
			}
		}
		
		// The listener is told "Disconnected" in every case, including when no reconnect was
		// attempted.
		if ( statusListener != null) {
			statusListener.connectionStatus("Disconnected");
		}		
		
	}


	
	private void reconnect() {
		// Market data is cleared and the loading indicator shown before connecting with uncached
		// parameters for the current session type.
		synchronized (connectLock) {
			getControl().cleanMktData();
			loginSubscription.showLoading(true);
			ConnectionParams cp = currentConnectionParams();					
			getControl().connect( cp );
		}
	}	
	
	@Override
	public void onLoggedOut() {
		
		if (S.extLogEnabled() ) {
			S.log("Client.onLoggedOut");
		}
		
		if (statusListener != null) {
			statusListener.loginStatus("Logged out");
		}
		
		// Undoes what onLoggedIn installs: the rollover processor and the market-data availability
		// listener.
		final Control control = Control.instance();
		control.setRollowerProcessor(null);
		control.marketDataAvailabilityListener(null);
	}
	
	@Override
	public void onLoggedIn() {
		if (S.extLogEnabled() ) {
			S.log("Client.onLoggedIn");
		}

		// Expects stored login parameters; it is reached only after a login, and null parameters
		// here would throw.
		getLoginParameters().onLoggedIn();
		Control.instance().setRollowerProcessor( rolloverProcessor);
		// Runs before clearing the password and before recording the login time in Config.
		loginSubscription.resubscribeAll();	// login notification
		loginSubscription.clearPassword(true);
		getConfig().lastLoginTime( System.currentTimeMillis());
		getConfig().allowHotBackup( getControl().allowedFeatures().allowHotBackup());
		ConnectionLogic.instance().onLoggedIn();
		
		if(isPaidUser()){
			readOnlyController.onPaidLoggedIn();
		}
		
		// process available mkt data stuff
		MarketDataAvailabilityStorage.addMktDataAvailabilityListener();
		
		// request sso links - only for paid users
		if( isPaidUser() ) {
			SsoLinks.requestSsoLinks();
		}		
	}

	@Override
	public void onResetSuppressedMessages() {
		MarketDataAvailabilityStorage.addMktDataAvailabilityListener();
		
	}		
	/**
	 * logout and disconnect are done by the logout task on the worker thread
	 */
	@Override
	public void applicationLogOut(boolean disableRedirect) {

		// Local session state is cleared on the calling thread right away, while logout and
		// disconnect run later on the worker, so clearSessionState normally runs first.
		final AWorker worker = AWorker.instance();
		worker.addTask(logoutTask);
		loginSubscription.clearSessionState(disableRedirect); // clear all local states 
	}


	/**
	 * normal logout actions are done from logout task. Some actions has to
	 * be done on disconnect (i.e. listener dereferencing), though.
	 */
	public void logoutAndDisconnect() {
		// Calling off the worker thread is only logged as an error; the teardown still runs.
		if ( !AWorker.instance().compareWithCurrent()) {
			S.err( "logoutAndDisconnect called outside WorkerThread ( OK if exit)");
		}
		getConnectionLogic().onLogoutDisconnect();
		ScannersManager.destroy();
		WatchlistSyncHelper.currentStorage().clearCache();
		// After this, isLoginStarted is false and every user-type query answers false until new
		// parameters are stored.
		storeLoginParameters(null, false);
		// Control listeners are detached after the disconnect, so trade, async, bulletin and
		// read-only callbacks stop for the next session.
		getControl().logoutAndDisconnect();
		getControl().tradeOccuredListener(null);
		getControl().asyncMsgListener(null);
		getControl().bulletinsListener(null);
		getControl().roAccessStateListener(null);
		readOnlyController.onLogout();
		redirected = false;
		whiteLabeledLogoImage = null;
	}
	

	public void startTradeOccuredListener() {
		// Each call installs a new TradeListener; logoutAndDisconnect removes it.
		getControl().tradeOccuredListener( new TradeListener(this));
	}	

	
	
	/**
	 * store last used username of paid users
	 */
	public void saveUsername() {
		LoginParameters lp = getLoginParameters();
		// Demo and free credentials never overwrite the remembered username.
		if (isPaidSession(lp)) {
			Config.INSTANCE.username( lp.userCredentials().loginName());
		}
	}
	
	/**
	 * @return current paid username or null for demo or free users
	 */
	@Override
	public String paidUsername() {
		final LoginParameters lp = getLoginParameters(); // current
		// Null also when no login has started.
		return isPaidSession( lp ) ? lp.userCredentials().loginName() : null;
	}
	
	/**
	 * Stores the server farm the user is currently logged in to.
	 */
	public void saveCurrentFarmName() {
		final Control control = getControl();
		
		// write farm name to persistent 1) farm name, 2) server host, 3) server ip address
		final StringBuffer serverBuffer = new StringBuffer();
		final String svrName = control.serverName();
		
		serverBuffer.append( svrName);
		
		final String serverHostName = control.serverHostName();
		if ( S.isNotNull( serverHostName) ) {
			serverBuffer.append("@").append( serverHostName);
		}

		final String serverIp = control.serverIpAddress();
		if ( S.isNotNull( serverIp) && !S.equals( serverIp,  serverHostName) ) {
			serverBuffer.append(" / ").append( serverIp );
		}				
		
		Config.INSTANCE.lastFarm( serverBuffer.toString() );
		// The stored login parameters get the bare farm name, not the combined string.
		serverName( svrName);
	}

	@Override
	public MktDataAvailability getMktDataStatus() {

		// Free sessions get delayed data and demo sessions faux data; anything else, including no
		// session, reports real-time.
		return isFreeUser() ? MktDataAvailability.DELAYED 
				: isDemoUser() ? MktDataAvailability.FAUX_DATA
				: MktDataAvailability.REALTIME;
	}
	
	public void openBrowser(String urlToOpen) {
	}
	
	public static void destroyAndExit() {
	}
	
	/**
	 * login redirection case.
	 */
	@Override
	public void redirect(final String host) {
		S.log( 
				StringUtils.concatAll( "Client.redirect to ", host), 
				true);
		
		// redirected is set before onStartLogin so the UI refresh and the later performLogin both
		// see the redirected state.
		redirected = true;
		getConfig().redirectHost( this, host);
		getControl().logout();
		// The old connection is torn down before the SSL check; RedirectTask opens the new one
		// when the check calls back.
		getControl().connection().destroy(Connection.ConnectionDestroyTraker.NULL);
		loginSubscription.onStartLogin( isFreeUser(), redirected); // refresh logo, userID & such
		
		final RedirectTask redirectTask = new RedirectTask(this, host);
		
		S.debug("Checking conman ssl on " + host + " before continue redirect login.");
		BaseConmanSSLChecker.checkConmanSSL(host, true, redirectTask);
	}
	
	
	/**
	 * redirection stays enabled only for the first failure when no login happened within 24 hours
	 */
	@Override
	public void onRedirectFailed() {
		final LoginParameters loginParameters = getLoginParameters(); // current
		
		if (loginParameters != null) {
			// Example: the first failure (count 1) with logedInFor24Hours false gives !(true &&
			// true), so redirect stays enabled. The second failure gives count 2 and disables
			// redirect until cleanup resets the counter.
			++redirectFailures;
			redirectDisabled = 
					!( redirectFailures <= 1 && !LoginMessage.logedInFor24Hours( getConfig().lastLoginTime()) );
			
			loginParameters.disableRedirect( redirectDisabled );
			loginParameters.redirected(false);
			// Clearing the redirect host and notifying ConnectionLogic makes
			// currentConnectionParams resolve to the non-redirected farm before reconnecting.
			getConfig().redirectHost( this, null);
			getConnectionLogic().onRedirectionFailed();
			ConnectionParams cp = currentConnectionParams();
			serverName(cp.name() );
			redirected = false;
			loginSubscription.onStartLogin( isFreeUser(), redirected);
			getControl().connect(cp);

		}
	}
	
	public void upgradeTws() {
		if ( loginSubscription() != null) {
			// Without an upgrade URL only an error is logged.
			if ( upgradeUrl != null) {
				loginSubscription().openUrl2( upgradeUrl);
			}else {
				S.err( "Can't start upgrade, since URL is undefined.");
			}
		}
	}
	
	@Override
	public void openAccountManagerURL(SsoAction action) {
		AssoAuthenticator.execute(action);
	}
	
	@Override
	public void openUrl(String url) {
		if (loginSubscription() != null) {
			loginSubscription().openUrl(url);
		}		
	}		
	
	@Override
	public void openFile(final File file, final String contentType) {
		if ( loginSubscription() != null) {
			loginSubscription().openFile( file, contentType);
		}
	}
	
	/**
	 * download RO access key
	 */
	@Override
	public void requestReadOnlyAccessKey(Runnable callback) {
		readOnlyController.requestAccessKey(callback);
	}


	public void cleanup() {
		// Resets only the redirect bookkeeping; login parameters and connection are left
		// untouched.
		redirected = false;
		redirectDisabled = false;
		redirectFailures = 0;
	}
	
	/**
	 * Provide GUI reaction on the messages from connection.
	 */
	@Override
	public void beginCountdown(final String connectionMsg, final String loginMsg, long timeoutMillis) {
		// Forwarded unchanged to the login subscription, which owns the UI side.
		loginSubscription().beginCountdown(connectionMsg, loginMsg, timeoutMillis);
		
	}

}
