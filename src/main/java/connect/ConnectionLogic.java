/*
 * Picks the gateway host and port the client dials next, and moves through a rotating list of
 * candidate hosts as connection events arrive. getHosts builds a host list for each user type: a
 * primary host, taken from a redirect setting or a default and SSL-corrected, followed by
 * hot-backup names derived from it. createUsedConnectionList interleaves these into
 * m_usedConnectionsList. m_currentIndex, a sticky-attempt counter and TimeoutLogic then decide
 * which entry createConnectionParams turns into ConnectionParams. After login, a DnsResolver
 * thread drops hot-backup names that do not resolve or resolve to a suspect address, and a
 * HostPingThread then probes the rest and sends the ones not up in a HotBackupPingMessage.
 * Subclasses supply configuration, DNS, ping and persistence through the abstract methods, and
 * without a custom farm startDnsResolution must have filled m_probedGatewayList before a host list
 * is built.
 */
package connect;

import control.Control;

import dumper.ThreadDumpable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import login.UserType;

import utils.ArString;
import utils.IntCodeText;
import utils.S;
import utils.StringUtils;
import utils.TimeUtilities;

public abstract class ConnectionLogic implements IConnectionLogic {
	/**
	 * Plain and SSL gateway ports. correctPortForSslIfNeeded only swaps between these two values,
	 * while correctHostPort forces any port to the SSL one when SSL is on.
	 */
	public static final int SERVER_PORT = 4000;
	public static final int SSL_SERVER_PORT = 4001;
	static final boolean DEBUG_LOG = true;

	/**
	 * Keys passed to redirectHost; a non-null result replaces the default primary host for the
	 * matching user type in getHosts.
	 */
	public static final String REDIRECT_HOST_FOR_PAID = "REDIRECT_HOST_FOR_PAID";
	public static final String REDIRECT_HOST_FOR_DEMO = "REDIRECT_HOST_FOR_DEMO";
	public static final String REDIRECT_HOST_FOR_FREE = "REDIRECT_HOST_FOR_FREE";

	private static final String SERVER_NAME = "iserver";

	/**
	 * Resolved once per DnsResolver run as a reference address; hot-backup hosts whose first three
	 * address bytes match it are rejected by validateAddress.
	 */
	private static final String HIJACKED_DNS_HOST = "gw1_hb99.gateway.example";

	private static final int PING_ATTEMPTS = 3;

	private static final String STATUS_UNKNOWN = "Unknown";
	private static final String STATUS_UP = "Up"; 
	private static final String STATUS_DOWN = "Down";

	/**
	 * Inserted with a running number before the first dot, or before the colon, of the primary
	 * host to form hot-backup names; isHotBackup also uses it to recognise them.
	 */
	private static final String HOT_BACKUP_SERVER_SUFFIX = "_hb";
	private static final int HOT_BACKUP_SERVERS_COUNT = 1;

	private String m_customHostPort;
	private String m_serverName = SERVER_NAME;
	
	/**
	 * Background threads, assigned under m_lock and interrupted by destroy; startPing only creates
	 * a ping thread while the field is null.
	 */
	private ThreadDumpable m_resolutionThread;
	private ThreadDumpable m_pingThread;
	/**
	 * Position in m_usedConnectionsList of the host being dialled. Most wrap points send it to 1
	 * rather than 0, so index 0 is reached again only through the resets on user-type change,
	 * logout, reconnection, login and noCoverageOnReconnect.
	 */
	private int m_currentIndex;
	/**
	 * Interleaved dial order built by createUsedConnectionList; null means the next
	 * createConnectionParams rebuilds it.
	 */
	private ArString m_usedConnectionsList;
	/**
	 * m_lock guards thread creation and m_resloveFinished, m_connectionLostLock pairs
	 * m_haveCoverage with the resolver's wait, and m_loginLock is notified on each login.
	 */
	private final Object m_lock = new Object();
	private final Object m_connectionLostLock = new Object();
	private final Object m_loginLock = new Object();
	private final TimeoutLogic m_timeoutLogic = new TimeoutLogic();
	/**
	 * Network coverage flag; while it is false the resolver blocks before each lookup and ping
	 * probes are skipped.
	 */
	private boolean m_haveCoverage = false;

	/**
	 * Host lists by user type, from getHosts. DnsResolver rewrites the entries of this same table
	 * so each holds only the primary plus the backup names that resolved.
	 */
	private Hashtable m_probedGatewayList;

	private UserType m_currentUserType;
	private ConnectionParams m_connectionParams;

	/**
	 * False while a resolver run is active; startPing refuses to start pinging until it turns true
	 * again.
	 */
	private boolean m_resloveFinished = true;
	/**
	 * Non-zero only between onLoggedIn and the next onReconnectionAttempt or logout. This is how
	 * onReconnectionAttempt tells a drop after a successful session from a repeated failure.
	 */
	private long m_lastSuccessfulLoginTime = 0;

	/**
	 * One-based attempt number shown to the user. It is raised by getNextConnectionParams(true)
	 * and noCoverageOnReconnect, and reset to 1 on login, logout, user-type change and a fresh
	 * reconnection start.
	 */
	private int m_connectionAttemptForUI = 1;
	private int m_stickyAttempts = 0; // counter to hold sticky host with
										// specific number of attempts

	private static final IConnectionLogic DEFAULT_LOGIC = new IConnectionLogic() {
		public void destroy() {
		}

		public ConnectionParams getOrCreateConnectionParams(
				UserType userType, String customFarm, boolean lookupNextOnly) {
			return null;
		}

		public ConnectionParams getNextConnectionParams() {
			return null;
		}

		public void onLogoutDisconnect() {
		}

		public void onLoggedIn() {
		}

		public void onConnectionDrop() {
		}

		public void onOpeningSocket() {
		}

		public long getTimeout() {
			return 0;
		}

		public void onRedirection(String redirectHost) {
		}

		public void onRedirectionFailed() {
		}

		public void notifyProgress(String text, String textNoCountdown,
				long endTimeMillis) {
		}

		public void startDnsResolution() {
		}

		public void onReconnectionAttempt() {
		}

		public void onNSAuthorizationStart() {
		}

		public long socketOpenTimeout() {
			return 0;
		}

		public boolean useHotBackup() {
			return false;
		}
		
		public int getAuthTimeout() {			
			return -1;
		}

		@Override
		public int connectionAttemptForUI() {
			return 1;
		}

		@Override
		public void networkStatusChanged(boolean val) {
		}

		@Override
		public void dump() {
			S.log("Default connection logic in use");
		}

		@Override
		public void noCoverageOnReconnect() {
		}
	};
	/**
	 * Shared logic. It starts as the no-op DEFAULT_LOGIC above, which returns null params and zero
	 * timeouts and never enables hot backup, until a subclass registers through
	 * instance(ConnectionLogic).
	 */
	private static IConnectionLogic s_instance = DEFAULT_LOGIC;

	/**
	 * One row per user type: the redirect setting key, and the default host used when that key
	 * yields null.
	 */
	private static final ProbedHostConfig[] CONFIG = new ProbedHostConfig[] {
			new ProbedHostConfig(UserType.PROD_USER, REDIRECT_HOST_FOR_PAID,
					ConnectionParams.PROD_USER.host()),

			new ProbedHostConfig(UserType.DEMO_USER, REDIRECT_HOST_FOR_DEMO,
					ConnectionParams.DEMO_USER.host()),

			new ProbedHostConfig(UserType.FREE_QUOTES, REDIRECT_HOST_FOR_FREE,
					ConnectionParams.FREE_USER.host()) };

	/**
	 * Host and port of the last successful login, moved to the front by createUsedConnectionList.
	 * It is cleared when a reconnection rotates away from it.
	 */
	private IntCodeText m_lastConnectedHost;

	/**
	 * Whether the persisted last-login host has already been applied to m_currentIndex.
	 * saveLastConnectedHost clears it so that the next non-lookup build applies the new value
	 * once.
	 */
	private boolean m_lastLoginHostApplied = false;

	/**
	 * Starts from the constructor argument and can only turn on later, in onLoggedIn, when the
	 * allowed features permit hot backup.
	 */
	private boolean m_hotBackupAllowed;

	/**
	 * Stickiness armed by onNSAuthorizationStart. With 5, four calls to getNextConnectionParams
	 * stay on the same host and the fifth moves on.
	 */
	private static final int DEF_STICKY_ATTEMPTS = 5;

	public int connectionAttemptForUI() {
		return m_connectionAttemptForUI;
	}

	protected boolean hotBackupAllowed() {
		return m_hotBackupAllowed;
	}

	/**
	 * Immutable row of CONFIG, read only by getHosts.
	 */
	private static class ProbedHostConfig {
		private final UserType m_key;
		private final String m_redirectionConfigKey;
		private final String m_defaultHost;

		public ProbedHostConfig(UserType key, String redirectionConfigKey,
				String defaultHost) {
			super();
			m_key = key;
			m_redirectionConfigKey = redirectionConfigKey;
			m_defaultHost = defaultHost;
		}

		@Override
		public String toString() {
			return "ProbedHostConfig [m_key=" + m_key
					+ ", m_redirectionConfigKey=" + m_redirectionConfigKey
					+ ", m_defaultHost=" + m_defaultHost + "]";
		}
	}

	protected ConnectionLogic(boolean makeHotBackupAllowed, boolean haveCoverage) {
		super();
		m_hotBackupAllowed=makeHotBackupAllowed;
		m_haveCoverage=haveCoverage;
	}

	public static IConnectionLogic instance() {
		return s_instance;
	}

	/**
	 * Replaces the logic returned by instance(); until this is called, callers get DEFAULT_LOGIC.
	 */
	protected static void instance(ConnectionLogic instance) {
		s_instance = instance;
	}

	public boolean useHotBackup() {
		return true;
	}

	/**
	 * Builds a fresh table from CONFIG on each call. The primary host is the redirect setting if
	 * present, else the default, SSL-corrected; it is followed by hot-backup names when these are
	 * allowed.
	 */
	protected Hashtable getHosts() {
		Hashtable ret = new Hashtable();
		for (int i = 0; i < CONFIG.length; i++) {
			UserType userType = CONFIG[i].m_key;
			String redirectHost = redirectHost(CONFIG[i].m_redirectionConfigKey);
			String primaryHost = correctForSslIfNeeded((redirectHost != null) ? redirectHost : CONFIG[i].m_defaultHost, userType);
			ArString hostsAr = createHBList(primaryHost, hotBackupAllowed());
			ret.put(userType, hostsAr);
		}
		return ret;
	}

	/**
	 * Returns the primary host followed by HOT_BACKUP_SERVERS_COUNT derived names. IP addresses,
	 * names already containing the suffix, or a false flag give the primary alone. For example,
	 * gw1.example:4000 yields gw1.example:4000 and gw1_hb1.example:4000.
	 */
	public static ArString createHBList(String primaryHost, boolean hbAllowed) {
		ArString hostsAr = new ArString();
		hostsAr.addElement(primaryHost);

		if (hbAllowed && !isIp(primaryHost) && !isHotBackup(primaryHost)) {// skip ip addresses
																		// for
																		// hot
																		// backup
																		// for
																		// now
			int ndx = primaryHost.indexOf(".");
			// Without a dot the suffix goes before the port, and without either it is appended at
			// the end, so ndx is never -1 at the check below; e.g. host:4000 gives host_hb1:4000.
			if (ndx == -1) {
				ndx = primaryHost.indexOf(":");
			}
			if (ndx == -1) {
				ndx = primaryHost.length();
			}
			if (ndx != -1) {
				String start = primaryHost.substring(0, ndx);
				String end = primaryHost.substring(ndx);

				for (int j = 0; j < HOT_BACKUP_SERVERS_COUNT; j++) {
					String host = StringUtils.concatAll(start,
							HOT_BACKUP_SERVER_SUFFIX, String.valueOf(j + 1),
							end);
					hostsAr.addElement(host);
				}
			}
		}
		return hostsAr;
	}

	/**
	 * Applies only to PROD_USER and only when useSslInConfig says so. A port other than the SSL
	 * port becomes host:4001; otherwise the normalised host:port string is returned, a bare host
	 * having first received the default port from parseHostPort.
	 */
	private String correctForSslIfNeeded(String hostPort, UserType userType) {
		IntCodeText hostPortOrig = parseHostPort(hostPort);

		String ret = getHostPortStr(hostPortOrig);
		if (useSslInConfig(ret)) {
			if (userType == UserType.PROD_USER) {
				IntCodeText hostPortCorrected = correctHostPort(hostPortOrig,
						true);
				if (!hostPortOrig.equals(hostPortCorrected)) {
					String host = hostPortOrig.text();
					ret = host + ":" + SSL_SERVER_PORT;
					S
							.log("Due SSL connection settings the Primary Host is changed from '"
									+ hostPort + "' to '" + ret + "'", true);
				}
			}
		}
		return ret;
	}

	/**
	 * Keeps the port consistent with the SSL flag by swapping between the two standard ports and
	 * logging an error when it does; any other port passes through unchanged.
	 */
	public static int correctPortForSslIfNeeded(ConnectionParams connectionParams) {
		int port = connectionParams.port();
		if (connectionParams.isSsl() && port == SERVER_PORT) {
			port = SSL_SERVER_PORT;
			S.err("port mismatch: changed to SSL port");
		}
		else if (!connectionParams.isSsl() && port == SSL_SERVER_PORT) {
			port = SERVER_PORT;
			S.err("port mismatch: changed to non-SSL port");
		}
		return port;
	}

	/**
	 * Called when a reconnect finds no network. It counts the attempt for the UI and wraps the
	 * index to the primary entry if it is past the end; m_usedConnectionsList must already be
	 * built.
	 */
	public void noCoverageOnReconnect() {
		 m_connectionAttemptForUI++;
		 
		if(m_currentIndex >= m_usedConnectionsList.size()) {
			m_currentIndex = 0;
		}
	}
	
	/**
	 * Wakes a DnsResolver blocked in m_connectionLostLock.wait() once coverage returns. Losing
	 * coverage needs no wake-up because the resolver checks the flag before each lookup.
	 */
	public void networkStatusChanged(boolean val) {
		synchronized (m_connectionLostLock) {
			m_haveCoverage = val;
			S.log("ConnectionLogic:coverage="+m_haveCoverage, true);
			if (m_haveCoverage) {
				m_connectionLostLock.notifyAll();
			}
		}
	}

	/**
	 * Redirected connections get 0. Otherwise the timeout scales with calcK, the span of entries
	 * around the current index up to the primary host. After the first attempt, the backward scan
	 * skips index 0.
	 */
	public long getTimeout() {
		long ret = 0;
		if (m_connectionParams == null || !m_connectionParams.redirected()) {
			int k = calcK(m_usedConnectionsList, m_currentIndex, m_timeoutLogic
					.currentAttempt() > 1);
			ret = m_timeoutLogic.getTimeout(k);
		}

		return ret;
	}

	public void onOpeningSocket() {
		m_timeoutLogic.setLastSocketOpenTime();
	}

	public ConnectionParams getNextConnectionParams() {
		return getNextConnectionParams(true);
	}

	/**
	 * In lookup mode the params for the current index are built without storing them or moving
	 * m_currentIndex, although custom-farm settings are still applied and a missing list is still
	 * built and kept. Otherwise a new user type first wipes the list, index, counters and attempt
	 * state. After that the cached params are reused until something clears them.
	 */
	public ConnectionParams getOrCreateConnectionParams(UserType userType, String customFarm, boolean lookupNextOnly) {
		ConnectionParams connectionParams;
		
		if (lookupNextOnly) {
			processCustomFarm(customFarm);
			connectionParams = createConnectionParams(true, userType);
		} else {
			if(userType != m_currentUserType){
				m_connectionParams = null;
				logConnectionParams("user type reset", null);
				m_usedConnectionsList = null;
				m_currentIndex = 0;
				m_connectionAttemptForUI = 1;
				m_currentUserType = userType;
				m_timeoutLogic.resetAttempt();
				processCustomFarm(customFarm);
			}

			if (m_connectionParams == null) {
				m_connectionParams = createConnectionParams(false, userType);
			}
			connectionParams = m_connectionParams;
		}
		return connectionParams;
	}

	/**
	 * Builds redirected params, which getTimeout treats as having no timeout and onLoggedIn treats
	 * as a reason to restart DNS resolution. The list and index are left untouched, so a failed
	 * redirect resumes the rotation where it was.
	 */
	public void onRedirection(String redirectHostPort) {
		S.debug("ConnectionLogic.onRedirection() redirectHostPort="+redirectHostPort);
		String corrected = correctForSslIfNeeded(redirectHostPort, m_currentUserType);
		S.debug(" corrected="+corrected);
		IntCodeText portHost = parseHostPort(corrected);
		m_connectionParams =  new ConnectionParams(m_serverName, portHost.text(), portHost.code(), true, getLastLoginTime());
		logConnectionParams("onRedirect", m_connectionParams);
		S.debug("  created new redirect connection params: "+m_connectionParams);
	}
	
	/**
	 * Forgets the redirect target and advances to the next list entry, counting a UI attempt.
	 */
	public void onRedirectionFailed() {
		logConnectionParams("onRedirectionFailed", null);
		m_connectionParams = null;
		getNextConnectionParams();
	}

	/**
	 * Wakes one waiter on m_loginLock and persists the connected host. When the login was
	 * redirected or hot backup has just become permitted, it restarts DNS resolution and rebuilds
	 * the list from index 0 with this host first. m_connectionParams must be set. startPing runs
	 * last so it sees the resolver state this method may have reset.
	 */
	public void onLoggedIn() {
		synchronized(m_loginLock){
			m_loginLock.notify();
		}
		
		//reset the counters
		m_connectionAttemptForUI = 1;
		
		m_lastSuccessfulLoginTime = System.currentTimeMillis();
		logConnectionParams("onLogin", m_connectionParams);
		m_lastConnectedHost = new IntCodeText(m_connectionParams.port(), m_connectionParams.host());
		saveLastConnectedHost(m_connectionParams);
		// True when redirected, or when hot backup was off and the allowed features now enable it;
		// once hot backup is on, the second half can no longer be true.
		if(m_connectionParams.redirected() || ( !m_hotBackupAllowed && 
				(m_hotBackupAllowed != Control.instance().allowedFeatures().allowHotBackup()  )) ){
			m_hotBackupAllowed = m_hotBackupAllowed || Control.instance().allowedFeatures().allowHotBackup();
			logHotBackupStatus();
			startDnsResolution();
			m_usedConnectionsList = createUsedConnectionList(m_currentUserType);
			m_currentIndex = 0;
			if(S.extLogEnabled()){
				S.log("Connected to redirected host");
			}
		} 
		startPing();
	}

	/**
	 * Returns to the initial state. Only the ping thread is stopped here; a running resolver
	 * continues until destroy or the next startDnsResolution.
	 */
	public void onLogoutDisconnect() {
		m_connectionAttemptForUI = 1;
		m_currentIndex = 0;
		m_connectionParams=null;
		m_usedConnectionsList = null;
		m_serverName=SERVER_NAME;
		m_customHostPort=null;
		m_currentUserType=null;
		m_lastSuccessfulLoginTime=0;
		m_lastConnectedHost=null;
		m_timeoutLogic.resetAttempt();
		logConnectionParams("onLogoutDisconnect", m_connectionParams);
		synchronized(m_lock){
			if(m_pingThread !=null){
				m_pingThread.interrupt();
				m_pingThread=null;
			}
		}
	}

	/**
	 * Acts only on the first reconnect after a successful login. It previews the next index,
	 * wrapping to 1, and the next attempt count. If TimeoutLogic reports no timeout for that step,
	 * it starts over from the primary host with a rebuilt list. Otherwise it advances without
	 * counting a UI attempt, and drops the last host so it is no longer put first.
	 */
	public void onReconnectionAttempt() {
		if (m_lastSuccessfulLoginTime != 0) {
			// the recovery was here.
			ArString uclCopy = m_usedConnectionsList;
			// on-line update of timeOut logic and usedConnectionsList
			int timeoutLogicNextAttempt = m_timeoutLogic.currentAttempt() + 1;
			int nextIndex = m_currentIndex + 1;
			// rotate list if neccessary and wrap around to start only from
			// primary host,
			// since like this list can be very short
			if (nextIndex >= uclCopy.size()) {
				nextIndex = 1;
			}
			int k = calcK(uclCopy, nextIndex, timeoutLogicNextAttempt > 1);
			// check next timeout only
			long nextTimeout = m_timeoutLogic.getMaxTimeout(
					timeoutLogicNextAttempt, k);
			if (nextTimeout == 0) {
				m_timeoutLogic.resetAttempt();
				m_connectionAttemptForUI = 1;
				m_usedConnectionsList = null;
				m_connectionParams = null;
				logConnectionParams("onReconnectionAttempt", m_connectionParams);
				// go to primary host
				m_currentIndex = 0;
				// prepare new connectionParams
				m_connectionParams = createConnectionParams();
			} else {
				m_lastConnectedHost = null;
				getNextConnectionParams(false);	
			}
			m_lastSuccessfulLoginTime = 0;
		}
	}

	/**
	 * Depends only on the attempt count, which getNextConnectionParams raises each time it moves
	 * on from the primary host.
	 */
	public int getAuthTimeout() {
		
		int timeoutLogicNextAttempt = m_timeoutLogic.currentAttempt();
		
		return TimeoutLogic.getSocketOpenTimeout(timeoutLogicNextAttempt);
	}
	
	/**
	 * A drop on a custom farm gives up on that farm through resetCustomFarm; otherwise it advances
	 * to the next entry without counting a UI attempt. Nothing happens when no params exist.
	 */
	public void onConnectionDrop() {
		ConnectionParams connectionParams = m_connectionParams;
		if (connectionParams != null) {
			String currentFarm = connectionParams.name();
			if (customFarmUsed(currentFarm)) {
				// for some reason we could not login using custom host ->
				// give up
				resetCustomFarm(currentFarm);
			} else {
				// do not rotate the used connections, pretend it was
				// connection problem
				getNextConnectionParams(false);
			}
		}
	}

	/**
	 * Always rebuilds m_probedGatewayList from configuration. A resolver runs only when hot backup
	 * is allowed; it replaces any earlier one and clears m_resloveFinished so that pinging waits
	 * for it.
	 */
	public void startDnsResolution() {
		m_probedGatewayList = getHosts();
		if (m_hotBackupAllowed) {
			synchronized (m_lock) {
				if (m_resolutionThread != null) {
					m_resolutionThread.interrupt();
				}
				m_resloveFinished = false;
				m_resolutionThread = new DnsResolver(m_probedGatewayList);
				m_resolutionThread.start();
			}
		}
	}
	
	
	/**
	 * Reads the fields into locals first, because other threads may set them to null between the
	 * check and the interrupt.
	 */
	public void destroy() {
		ThreadDumpable resulutionThread = m_resolutionThread;
		ThreadDumpable pingThread = m_pingThread;
		if (resulutionThread != null && resulutionThread.isAlive()) {
			resulutionThread.interrupt();
		}
		if (pingThread != null && pingThread.isAlive()) {
			pingThread.interrupt();
		}
	}

	public long socketOpenTimeout() {
		return m_timeoutLogic.getSocketOpenTimeout();
	}

	/**
	 * Advances the rotation. The current entry is rebuilt as prevConnParams for comparison, and
	 * leaving the primary host raises the TimeoutLogic attempt. cyclePerformed is true when
	 * createConnectionParams had to wrap or re-anchor the index. Either a wrap or a host change
	 * resets any custom farm under the new params' name.
	 */
	private ConnectionParams getNextConnectionParams(boolean increaseUIAttempt) {
		ConnectionParams prevConnParams = createConnectionParams();
		if(increaseUIAttempt) {
			m_connectionAttemptForUI++;
		} 
		
		if (isPrimaryHost(prevConnParams)) {
			m_timeoutLogic.increaseAttempt();
		}
		boolean wasVeryFirstHost = m_currentIndex == 0;        
        boolean stickyHostEnabled = m_stickyAttempts > 0;        
        S.debug("getNextConnectionParams() m_currentIndex="+m_currentIndex+", m_stickyAttempts="+m_stickyAttempts);
		// Going below zero is clamped back: with 0 the index advances at once, and with 5 the next
		// four calls stay and the fifth advances.
		m_stickyAttempts--; 
		if (m_stickyAttempts<=0) {
		    m_currentIndex++;
		    m_stickyAttempts = 0;
		    S.debug(" increase to next host index "+m_currentIndex);
		} else { 
		    S.debug(" continue attempts to the same sticky host. More stickyAttempts "+m_stickyAttempts);
		} 
        
        int tmpIndex = m_currentIndex;
		m_connectionParams = createConnectionParams();
		boolean cyclePerformed = m_currentIndex != tmpIndex;
        boolean hostChanged = prevConnParams != null &&  !prevConnParams.host().equals(m_connectionParams.host());                      
        S.debug(" connectionParams: "+m_connectionParams+", hostChanged="+hostChanged);                
        // When stickiness ends on index 0, the next entry is index 1, which repeats the primary
        // host, so one more step avoids another round on it; [P,P,H1] goes from 0 straight to 2.
        if (wasVeryFirstHost && stickyHostEnabled && m_currentIndex != 0 && !hostChanged) {  //jump to next host
            S.debug(" do not repeat 5 attempts to the same very first host");
            m_currentIndex++;
            S.debug(" increase to next host index "+m_currentIndex);
            m_connectionParams = createConnectionParams();
            S.debug("  m_connectionParams: "+m_connectionParams);
        } 
        if (cyclePerformed || hostChanged) {
			resetCustomFarm(m_connectionParams.name());
		}
		return m_connectionParams;
	}
	
	// Keeps the current host sticky for a limited number of connection attempts.
	public void onNSAuthorizationStart() {
	    S.debug("onNSAuthorizationStart() m_stickyAttempts="+m_stickyAttempts);
	    if (m_stickyAttempts == 0){//to not steal current attempt to previous host keep sticky for few attempts
	    	S.debug(" set m_stickyAttempts to 5");
	        m_stickyAttempts=DEF_STICKY_ATTEMPTS;
	    }
	}

	/**
	 * Logs the hot-backup flag, the probed table if present and the current list, using local
	 * copies of fields that other threads replace.
	 */
	public void dump() {
		logHotBackupStatus();
		StringBuffer b = new StringBuffer("Connection logic\n");
		ArString ucl = m_usedConnectionsList;
		Hashtable pgl = m_probedGatewayList;
		if (pgl != null) {
			b.append("Probed gateways: \n");
			b.append(logHosts(pgl));
		}
		b.append(logUsableConnections(ucl));
		S.log(b.toString(), true);
	}

	/**
	 * Compares only the host part of params with the first list entry, ignoring ports; a missing
	 * list or missing params give false.
	 */
	private boolean isPrimaryHost(ConnectionParams params) {
		IntCodeText primaryHost = null;
		String host = null;
		if (params != null) {
			host = params.host();
		}
		ArString ucl = m_usedConnectionsList;
		if (ucl != null && !ucl.isEmpty()) {
			primaryHost = parseHostPort((String) ucl.get(0));
		}
		return (host != null && primaryHost != null && S.equals(host,
				primaryHost.text()));
	}

	private void processCustomFarm(String nameHostPort) {
		if (S.isNotNull(nameHostPort)) {
			// custom farm could be with name or simply host:port
			int hostIndex = nameHostPort.indexOf('@');
			if (hostIndex > 0) {
				m_serverName = nameHostPort.substring(0, hostIndex);
				m_customHostPort = nameHostPort.substring(hostIndex + 1);
			} else {
				int portIndex = nameHostPort.indexOf(':');
				if (portIndex > 0) {
					m_serverName = SERVER_NAME;
					m_customHostPort = nameHostPort;
				} else {
					m_serverName = nameHostPort;
					m_customHostPort = null;
				}
			}
		} else {
			m_serverName = SERVER_NAME;
			m_customHostPort = null;
		}
	}

	private ArString createUsedConnectionList(UserType userType){
		return createUsedConnectionList(userType,false);
	}
	
	/**
	 * A custom host is listed twice, so indexes 0 and 1 both dial it. Otherwise the list comes
	 * from m_probedGatewayList for the user type as merged by uniteFreeUsers, falling back to
	 * configuration when that list is missing or empty, with the last connected host moved to the
	 * front.
	 */
	private ArString createUsedConnectionList(UserType userType, boolean lookupOnly) {
		ArString ucl = new ArString();

		if (m_customHostPort != null) {
			// use custom host, just put it twice
			ucl.add(m_customHostPort);
			ucl.add(m_customHostPort);
		} else {
			UserType key = UserType.uniteFreeUsers(userType);
			ArString pgl = (ArString) m_probedGatewayList.get(key);
			if (pgl == null) {
				pgl = new ArString();
			}
			if (pgl.isEmpty()) {
				Hashtable hosts = getHosts();
				// no usable connections list, use default
				pgl.addAll((ArString) hosts.get(key));
			}
		
			ArString adjustedPgl = new ArString();
			boolean adjust = m_lastConnectedHost != null;
			// insertElementAt(host, 0) puts a matching entry ahead of all others; if several
			// entries match, the last one ends up first.
			if (adjust) {// put the last connected host first
				for (int i = 0; i < pgl.size(); i++) {
					String host = pgl.getString(i);
					if (m_lastConnectedHost.equals(parseHostPort(host))) {
						adjustedPgl.insertElementAt(host, 0);
					} else {
						adjustedPgl.add(host);
					}
				}
			} else {
				adjustedPgl.addAll(pgl);
			}
			if (Control.logAll() && ! lookupOnly) {
				S.log("Adjusted PGL=" + adjustedPgl.toString(), true);
			}

			// Interleaves so the first two hosts come back between later ones. Index 0 and 1
			// repeat the first host, and each later host is preceded by host 0 or host 1
			// alternately: [A,B,C,D] becomes [A,A,B,A,C,B,D].
			for (int i = 0; i < adjustedPgl.size(); i++) {
				if (i < 2) {
					if (i == 0) {
						ucl.add(adjustedPgl.get(i));
					}
					ucl.add(adjustedPgl.get(i));
				} else {
					ucl.add(adjustedPgl.get(i % 2));
					ucl.add(adjustedPgl.get(i));
				}
			}
		}
		
		if (! lookupOnly) {
			S.log(logUsableConnections(ucl), true);
		}
		return ucl;
	}

	/**
	 * Starts at most one ping thread: only for a paid user whose last ping is over a day old,
	 * while logged in, with hot backup allowed and no resolver running. It is called after login
	 * and again when the resolver finishes, so whichever comes last starts it.
	 */
	private void startPing() {
		boolean ping = pingNeeded();
		S.log("pingNeeded=" + ping + ", m_hotBackupAllowed=" + m_hotBackupAllowed
				+ ", m_resloveFinished=" + m_resloveFinished 
				+ ", m_pingThread=" + m_pingThread 
				+ ", isLoggedIn=" + Control.instance().isLoggedIn(), true);
		synchronized (m_lock) {
			// A custom farm host (FARM setting) is the only host dialled: the built-in hosts are not pinged.
			if (ping && Control.instance().isLoggedIn() && m_hotBackupAllowed && m_resloveFinished && m_pingThread == null && m_customHostPort == null) {
				m_pingThread = new HostPingThread(hostsToPing());
				m_pingThread.start();
			}
		}
	}

	/**
	 * Builds a new list from the PROD_USER entry so that the ping thread keeps its own list; its
	 * first entry is the base host.
	 */
	private ArString hostsToPing(){
		ArString hostsToPing = new ArString();
		hostsToPing.addAll((ArString)m_probedGatewayList.get(UserType.PROD_USER));
		return hostsToPing;
	}
	
	private boolean pingNeeded() {
		// at most one ping per day
		return (System.currentTimeMillis() - lastPingTime() > TimeUtilities.DAY_IN_MILLISEC && isPaidUser());
	}

	/**
	 * Builds params for the current index and user type, storing any index adjustment.
	 */
	private ConnectionParams createConnectionParams() {
		return createConnectionParams(false,m_currentUserType);
	}
	
	/**
	 * Builds the list if absent, even in lookup mode, then applies a persisted last-login host
	 * once and wraps an out-of-range index to 1 before turning the entry into ConnectionParams.
	 * SSL correction is skipped only when a custom host with an explicit port is set, so that port
	 * is dialled as given.
	 */
	private ConnectionParams createConnectionParams(boolean lookupOnly, UserType userType) {
		ConnectionParams result;
		ArString uclLocalCopy;

		if (m_usedConnectionsList == null) {
			uclLocalCopy = createUsedConnectionList(userType,lookupOnly);
			// if it was not done before (on startup for example) then save it now
			m_usedConnectionsList = uclLocalCopy;
		} else {
			uclLocalCopy = m_usedConnectionsList;
		}

		int currentIndex = m_currentIndex;
		currentIndex = adjustIndexIfNeeded(currentIndex, m_usedConnectionsList, lookupOnly);
		if (currentIndex >= uclLocalCopy.size()) {
			currentIndex = 1;
		}

		//don't adjust in "lookup next" mode
		if (! lookupOnly) {
			m_currentIndex = currentIndex;
		}
		
		String s = uclLocalCopy.getString(currentIndex);
	
		IntCodeText hostPort;
		
		if (! S.isNotNull(m_customHostPort) || parseHostPort(m_customHostPort, -1).code() == -1) {
			s = correctForSslIfNeeded(s, userType);
		}

		hostPort = parseHostPort(s);
		
		if (! lookupOnly) {
			logCurrentAndNextHost();
		}
		
		result = new ConnectionParams(m_serverName, hostPort
				.text(), hostPort.code(), false, getLastLoginTime());
		
		logConnectionParams("Create", result);
		
		return result;
	}

	public static int calcK(ArString ucl, int index) {
		return calcK(ucl, index, true);
	}

	/**
	 * Counts the entries around index up to the primary host on both sides. It scans backwards to
	 * the previous primary occurrence, wrapping past the end, then forwards to and including the
	 * next one, wrapping to index 1. Index 0, an out-of-range index or a null list give 1. With
	 * ignoreFirstTwoZeros the backward scan stops before index 0. Example: with [P,P,H1] at index
	 * 2, the backward scan counts 0 and the forward scan counts 2, so k is 2.
	 */
	public static int calcK(ArString ucl, int index, boolean ignoreFirstTwoZeros) {
		int ret = 1;
		if (ucl != null && ucl.size() > index && index > 0) {
			String primHost = ucl.getString(0);
			boolean primaryFound;
			int counters = 0;
			// check the left part of the list: from m_current to 1 or 2
			primaryFound = false;
			int limit = ignoreFirstTwoZeros ? 1 : 0;

			for (int i = index - 1; i >= limit; i--) {
				if (primHost.equals(ucl.getString(i))) {
					primaryFound = true;
					break;
				}
				counters++;
			}
			if (!primaryFound) {
				for (int i = ucl.size() - 1; i > index; i--) {
					if (primHost.equals(ucl.getString(i))) {
						primaryFound = true;
						break;
					}
					counters++;
				}

			}
			primaryFound = false;
			// check the right part of the list: from wherever to the end and to
			// left
			for (int i = index; i < ucl.size(); i++) {
				counters++;
				if (primHost.equals(ucl.getString(i))) {
					primaryFound = true;
					break;
				}
			}
			if (!primaryFound) {
				for (int i = 1; i < index; i++) {
					counters++;
					if (primHost.equals(ucl.getString(i))) {
						primaryFound = true;
						break;
					}
				}
			}
			if (counters > 0) {
				ret = counters;
			}
		}
		return ret;
	}

	/**
	 * True only when the host part has exactly four dot-separated integers, each from 0 to 255;
	 * anything else is treated as a name.
	 */
	private static boolean isIp(String hostPortStr) {
		boolean ret = false;
		IntCodeText hostPort = parseHostPort(hostPortStr);
		ArString parts = StringUtils.stringSplit(hostPort.text(), ".");
		if (parts.size() == 4) {
			ret = true;
			for (int i = 0; i < 4; i++) {
				String part = parts.getString(i);
				// If part is not an integer
				try {
					int iPart = Integer.parseInt(part);
					if (iPart < 0 || iPart > 255) {
						// If part is no in valid range, return false
						ret = false;
						break;
					}
				} catch (NumberFormatException e) {
					// assume ip check failed
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Any occurrence of the suffix anywhere in the host:port string counts.
	 */
	private static boolean isHotBackup(String host) {
		return host.indexOf(HOT_BACKUP_SERVER_SUFFIX) !=-1;
	}

	/**
	 * After a jittered delay, pings each hot-backup host of the PROD_USER list and retries those
	 * not up. It reports the ones still not up when the session and base host are unchanged, then
	 * clears m_pingThread.
	 */
	private class HostPingThread extends ThreadDumpable {
		private static final long AFTER_PING_MS = 10000;
		private static final long BEFORE_PING_MS = 10000;

		private static final long ITERATION_TIME = 25000;

		private final ArString m_hostsToPing;

		private HostPingThread(ArString hostsToPing) {
			super("HB Ping");
			m_hostsToPing = hostsToPing;
		}

		public void runGuarded() {
			S.log("Host ping started. hostsToPing=" + m_hostsToPing, true);
			boolean exit = false;
			String baseHost = null;

			Random rnd = new Random();

			// wait returns true when interrupted, so an interrupted start skips the whole run.
			if (!wait(BEFORE_PING_MS, "before ping", rnd)) {

				Hashtable hostsStatus = new Hashtable();
				int size = m_hostsToPing.size();
				boolean useSsl = Control.instance().useSsl();
				for (int i = 0; i < size; i++) {
					String portHostStr = m_hostsToPing.getString(i);
					// The first entry is the base host the report refers to and is not pinged; the
					// others are keyed by their SSL-corrected host and port.
					if (i == 0) {
						baseHost = portHostStr;
					} else {
						IntCodeText portHost = parseHostPort(portHostStr);
						IntCodeText correctedHostPort = correctHostPort(portHost,useSsl);
						hostsStatus.put(correctedHostPort, STATUS_UNKNOWN);
					}
				}

				// Up to PING_ATTEMPTS rounds; runPingIteration returns true when nothing is left
				// to ping or the round was interrupted.
				for (int attempt = 0; attempt < PING_ATTEMPTS; attempt++) {
					if (runPingIteration(attempt, hostsStatus, rnd)) {
						break;
					}
				}

				S.log("hostsStatus after iterations=" + hostsStatus, true);

				if (!isAlive() || !active()) {
					exit = true;
				} else if (wait(AFTER_PING_MS, "after ping", rnd)) {
					return;
				}

				if (!exit) {
					String statusString = constructStatusString(hostsStatus);
					S.log("Unresolved hosts:" + statusString, true); 
					Control instance = Control.instance();
					ArString currentHostsToPing = hostsToPing();
					boolean connected = instance.isConnected();
					boolean loggedIn = instance.isLoggedIn();
					boolean baseHostStillInList = currentHostsToPing != null && currentHostsToPing.contains(baseHost);
					IntCodeText base = parseHostPort(baseHost);
					IntCodeText baseCorrected = correctHostPort(base,useSsl);
					// The report is sent only while connected and logged in, with the base host
					// still in the current PROD_USER list and its port unchanged by the SSL
					// setting. Only a sent report calls pingCompleted.
					if (connected && loggedIn && baseHostStillInList && base.code() == baseCorrected.code()) {
						HotBackupPingMessage msg = HotBackupPingMessage.createHotBackupPingMessage(statusString, baseHost);
						instance.sendMessage(msg, null);
						pingCompleted();
					} else {
						S.log("Unresolved hosts status was ommitted due to "                     
								+ "connected=" + connected + " "
								+ "loggedIn=" + loggedIn + " "
								+ "baseHostStillInList=" + baseHostStillInList + " "
								+ "Base Host port =" + base.code() + " "
								+ "Cur. Base Host port(Use SSL)=" + baseCorrected.code(), true);
					}

				}
				// Only the registered thread clears the field, so a newer ping thread started
				// meanwhile is kept.
				synchronized (m_lock) {
					if (m_pingThread == this) {
						m_pingThread = null;
					}
				}
				S.log("Host ping finished", true);
			}
		}        
		

		/**
		 * Starts a helper thread for the hosts not yet up and waits about ITERATION_TIME. Results
		 * are merged into hostsStatus only if the helper finished every probe; a helper still
		 * running is interrupted and its round discarded. Returns true to stop the loop.
		 */
		private boolean runPingIteration(int attempt,
				Hashtable hostsStatus, Random rnd) {
			boolean stop = true;
			Hashtable notUpHosts = getNotUpHosts(hostsStatus);
			S.log("Host ping attempt=" + attempt + ", hosts: " + notUpHosts, true);
			if (!notUpHosts.isEmpty()) {
				HostPingIterationThread iterationThread = new HostPingIterationThread(attempt, notUpHosts);
				iterationThread.start();

				if (wait(ITERATION_TIME, "attempt " + attempt, rnd)) {
					iterationThread.interrupt();
				} else {
					boolean alive = iterationThread.isAlive();
					if (alive) {
						iterationThread.interrupt();
					} else if (iterationThread.isCompleted()) {
						for (Enumeration keys = notUpHosts.keys(); keys.hasMoreElements();) {
							Object key = keys.nextElement();
							hostsStatus.put(key, notUpHosts.get(key));
						}
					}
					stop = false;
				}
			}
			return stop;
		}


		/**
		 * Sleeps waitTime plus a random offset in [-1000, 999] ms, so 10000 becomes between 9000
		 * and 10999; returns true if interrupted.
		 */
		private boolean wait(long waitTime, String timeoutName, Random rnd) {
			boolean stop = false;
			try {
				long beforePingWaitTime = waitTime + (rnd.nextInt(2000) - 1000);
				S.log("wait " + timeoutName + " for " + beforePingWaitTime + " ms", true);
				sleep(beforePingWaitTime);
			} catch (InterruptedException e) {
				S.log("Host ping interrupted at "+timeoutName+" wait", true);
				stop = true;
			}
			return stop;
		}

		protected Hashtable getNotUpHosts(Hashtable hostsStatus) {
			Hashtable notUpHosts = new Hashtable();
			for (Enumeration keys = hostsStatus.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				String value = (String) hostsStatus.get(key);
				if (!value.equals(STATUS_UP)) {
					notUpHosts.put(key, value);
				}
			}
			return notUpHosts;
		}

		/**
		 * Probes each host in its own thread when there is more than one, otherwise inline. Probes
		 * write Up or Down into the notUpHosts table shared with the outer thread, and m_running
		 * counts probes started but not finished.
		 */
		private class HostPingIterationThread extends ThreadDumpable {
			private static final boolean PROBE_IN_PARALLEL = true;
			private int m_running;
			private final int m_iteration;
			private final Hashtable m_hosts;
			
			private HostPingIterationThread(int iteration, Hashtable notUpHosts) {
				super("HB Ping iteration " + iteration);
				m_iteration = iteration;
				m_hosts = notUpHosts;
			}

			private synchronized boolean isCompleted(){
				return m_running == 0; 
			}
			
			public void runGuarded() {
				S.log("Host ping iteration " + m_iteration + " started", true);
				for (Enumeration en = m_hosts.keys(); en.hasMoreElements();) {
					final IntCodeText portHost = (IntCodeText) en.nextElement();
					if (((String)m_hosts.get(portHost)).equals(STATUS_UP)) {
						continue;
					}
					if(m_hosts.size() > 1 && PROBE_IN_PARALLEL) {
						S.log("starting thread to ping " + portHost + "...", true);
						new ThreadDumpable("HB Ping iteration " + m_iteration + " "
								+ portHost.text()) {
							public void runGuarded() {
								probe(portHost);
							}

							protected void processError(Throwable err) {
								S.err("Host ping iteration "
										+ m_iteration + " - Pinging "
										+ portHost.text() + ":"
										+ portHost.code() + " error: " + err, err);
							}
						}.start();
					} else {
						// The inline path checks for interruption before each probe; parallel
						// probe threads run to their end once started.
						if(!isAlive() || !active()) {
							S.log("Host ping iteration " + m_iteration + " interrupted", true);
							break;
						} else {
							probe(portHost);
						}
					}
				}
			}

			private void probe(final IntCodeText portHost) {
				synchronized (this) {
					m_running++;
				}
				// Without coverage the counter stays raised, so isCompleted stays false and the
				// outer thread discards this round's results.
				if(!m_haveCoverage){
					S.log("Host ping iteration "+m_iteration+ " stopped - No connection", true);
				} else {
					boolean pingSuccessful = ping(portHost);
	
					S.log("Host ping iteration " + m_iteration
							+ " - Pinging " + portHost.text() + ":"
							+ portHost.code() + "=" + pingSuccessful, true);
					m_hosts.put(portHost, pingSuccessful ? STATUS_UP
							: STATUS_DOWN);
					synchronized (this) {
						m_running--;
					}
				}
			}
		}
	}

	/**
	 * Joins host:port of every entry not Up with commas, in table order, e.g. a:4000,b:4000; the
	 * result is empty when all hosts are up.
	 */
	private String constructStatusString(Hashtable hostsStatus) {
		StringBuffer sb = new StringBuffer();
		int index = 0;
		for (Enumeration en = hostsStatus.keys(); en.hasMoreElements();) {
			IntCodeText portHost = ((IntCodeText) en.nextElement());
			if (!((String)hostsStatus.get(portHost)).equals(STATUS_UP)) {
				if (index != 0) {
					sb.append(",");
				}
				sb.append(getHostPortStr(portHost));
				index++;
			}
		}
		return sb.toString();
	}

	public static IntCodeText parseHostPort(String hostAndPort) {
		return parseHostPort(hostAndPort, SERVER_PORT);
	}

	/**
	 * Splits host:port and drops any ;suffix after the port, so gw.example:4001;ssl gives port
	 * 4001 and host gw.example. Without a colon after the first character, the whole string is the
	 * host and defPort is used. A non-numeric port throws NumberFormatException.
	 */
	public static IntCodeText parseHostPort(String hostAndPort, int defPort) {
		String host;
		int port;
		int portIndex = hostAndPort.indexOf(':');
		if (portIndex > 0) {
			host = hostAndPort.substring(0, portIndex);
			String portAndSufix = hostAndPort.substring(portIndex + 1);
			// There can be protocol name after the port
			int sufixIndex = portAndSufix.indexOf(';');
			if (sufixIndex > 0) {
				port = Integer.valueOf(
						portAndSufix.substring(0, sufixIndex).trim())
						.intValue();
			} else {
				port = Integer.valueOf(portAndSufix.trim()).intValue();
			}
		} else {
			host = hostAndPort;
			port = defPort;
		}
		return new IntCodeText(port, host);
	}

	/**
	 * With SSL any port becomes 4001; without SSL only 4001 is changed back to 4000.
	 */
	private static IntCodeText correctHostPort(IntCodeText hostPort, boolean useSsl) {
		int port = hostPort.code();
		if (useSsl && port != SSL_SERVER_PORT) {
			hostPort = new IntCodeText(SSL_SERVER_PORT, hostPort.text());
		} else if (!useSsl && port == SSL_SERVER_PORT) {
			hostPort = new IntCodeText(SERVER_PORT, hostPort.text());
		}
		return hostPort;
	}

	private static String getHostPortStr(IntCodeText hostPort) {
		return StringUtils.concatAll(hostPort.text(), ":", String
				.valueOf(hostPort.code()));
	}

	/**
	 * Ping schedule hooks: isPaidUser and lastPingTime drive the once-a-day check in pingNeeded,
	 * ping probes one host, and pingCompleted follows a sent report.
	 */
	protected abstract boolean isPaidUser();

	protected abstract boolean ping(IntCodeText hostPort);

	protected abstract long lastPingTime();

	protected abstract void pingCompleted();

	/**
	 * Walks each user type's list, keeping the primary and every backup name that resolves to an
	 * address validateAddress accepts. Each name is looked up at most once per run and the outcome
	 * is reused across user types. The resolver waits for coverage before each lookup and, if it
	 * finishes while still active, marks resolution done and tries startPing.
	 */
	private class DnsResolver extends ThreadDumpable {
		private final Hashtable m_hostsToProcess;

		private DnsResolver(Hashtable hostsToProcess) {
			super("DNS Resolver");
			m_hostsToProcess = hostsToProcess;
		}

		public void runGuarded() {
			S.log("Host resolver started", true);
			ArString resolvedHosts = new ArString();
			ArString notResolvedHosts = new ArString();
			boolean exitMainCycle = false;
			CoreInetAddress hijackedAddress;

			// The reference address is fetched only when there are lists to process; null disables
			// the same-prefix test in validateAddress.
			if (m_hostsToProcess.size() > 0) {
				hijackedAddress = resolveHost(HIJACKED_DNS_HOST);
			} else {
				hijackedAddress = null;
			}

			if (hijackedAddress != null) {
				S.log("Hijacked address:" + hijackedAddress, true);
			}

			m_main: {
				for (Enumeration en = m_hostsToProcess.keys(); en.hasMoreElements();) {
					UserType userType = (UserType) en.nextElement();
					ArString hosts = (ArString)m_hostsToProcess.get(userType);
					ArString newHosts = new ArString();
					// The primary entry is kept without resolving it, so a list never loses its
					// first host.
					if (!hosts.isEmpty()) {
						String baseHost = hosts.getString(0);
						newHosts.add(baseHost);
					}
					for (int i = 1; i < hosts.size(); i++) {
						if (!isAlive() || !active()) {
							S.log("Host resolver interrupted", true);
							exitMainCycle = true;
							break m_main;
						}

						String portHostStr = hosts.getString(i);
						if (resolvedHosts.contains(portHostStr)) {
							newHosts.add(portHostStr);
						} else if (notResolvedHosts.contains(portHostStr)) {
							continue;
						} else {
							IntCodeText portHost = parseHostPort(portHostStr);
							boolean useSsl = useSslInConfig(getHostPortStr(portHost));
							IntCodeText correctedHostPort = correctHostPort(portHost,useSsl);
							
							// waiting if no connection
							synchronized(m_connectionLostLock){
								if (! m_haveCoverage){
									try {
										S.log("No connection, waiting till restored", true);
										m_connectionLostLock.wait();
									} catch (InterruptedException e) {
										S.log("Host resolver interrupted", true);
										exitMainCycle = true;
										break m_main;
									}
								}
							}
							
							
							CoreInetAddress resolvedAddress = resolveHost(correctedHostPort.text());
							if (resolvedAddress != null && validateAddress(resolvedAddress, hijackedAddress)) {
								resolvedHosts.add(portHostStr);
								newHosts.add(portHostStr);
							} else {
								notResolvedHosts.add(portHostStr);
							}
						}
					}
					// Writes back into the table passed in, which is m_probedGatewayList unless a
					// later startDnsResolution has replaced it.
					m_hostsToProcess.put(userType, newHosts);
					//if user logged in or re-logged in while hot-backup process is active
					//we should update m_usedConnectionsList, otherwise it will be populated with
					//old definition which doesn't include hot-backup ips
					if(   m_currentUserType == userType) {
						m_usedConnectionsList = createUsedConnectionList(m_currentUserType); 
					}
				}
			}
			// Only an active run marks completion, and only while it is still the registered
			// resolver; otherwise m_resloveFinished stays false and startPing keeps declining.
			if (isAlive() && active()) {
					synchronized (m_lock) {
						if (m_resolutionThread == this) {
							m_resloveFinished = true;
							S.log("Host resolver finished"
									+ ":\n" + logHosts(m_hostsToProcess), true);
						}
					}
					startPing();
			}

		}
	}

	private void logHotBackupStatus() {
		S.log(new StringBuilder().append("HOT BACKUP:").append(
				m_hotBackupAllowed ? "ON" : "OFF").toString(), true);
	}

	private static String logHosts(Hashtable probedGatewayList) {
		Enumeration keys = probedGatewayList.keys();
		StringBuffer sb = new StringBuffer();
		while (keys.hasMoreElements()) {
			UserType userType = (UserType) keys.nextElement();
			ArString hosts = (ArString) probedGatewayList.get(userType);
			sb.append("[" + userType + ":");
			for (int i = 0; i < hosts.size(); i++) {
				sb.append(hosts.getString(i)).append(";");
			}
			sb.append("]\n");
		}
		return sb.toString();
		
	}

	/**
	 * Returns an empty string for a null or empty list.
	 */
	private static String logUsableConnections(ArString ucl) {
		StringBuffer b = new StringBuffer();
		if (ucl != null && ucl.size() > 0) {
			b.append("Usable connections:").append('\n');
			for (int i = 0; i < ucl.size(); i++) {
				b.append(ucl.get(i)).append('\n');
			}
		}
		return b.toString();
	}
	
	/**
	 * Logs the entry at m_currentIndex and the one that would follow, wrapping to 1 as
	 * createConnectionParams does.
	 */
	private void logCurrentAndNextHost(){
		int current = m_currentIndex;
		ArString uclCopy = m_usedConnectionsList;
		int nextIndex = current+1;
		if(nextIndex >= uclCopy.size()){ 
			nextIndex = 1;
		}
		S.log("CURRENT HOST:"+uclCopy.get(current)+" NEXT :"+uclCopy.get(nextIndex), true);
	}

	protected abstract long getLastLoginTime();

	/**
	 * Returns the configured host for a REDIRECT_HOST_FOR_ key, or null to keep the default host.
	 */
	protected abstract String redirectHost(String key);

	/**
	 * A null result is treated by the resolver as not resolved, and dropping that name.
	 */
	protected abstract CoreInetAddress resolveHost(String host);

	/**
	 * Custom-farm hooks keyed by server name: customFarmUsed decides how onConnectionDrop reacts,
	 * and resetCustomFarm is called on such drops and when the rotation wraps or changes host.
	 */
	protected abstract void resetCustomFarm(String customFarmName);

	protected abstract boolean customFarmUsed(String currentFarmName);

	protected static boolean validateAddress(CoreInetAddress address,
			CoreInetAddress hijackedAddress) {
		boolean ret = false;
		if (address != null && address.address().length >= 4) {
			boolean hijackMatch = hijackedAddress!= null && hijackedAddress.address().length > 3 ; // we suppose that here we have ipv4.
			boolean allZero = true;
			byte[] addressIp = address.address();
			byte[] hijackedAdressIp = hijackedAddress == null ? null
					: hijackedAddress.address();

			for (int i = 0; i < addressIp.length; i++) {
				if (allZero) {
					allZero = addressIp[i] == 0;
				}
				if (hijackMatch && i < 3) {
					hijackMatch = addressIp[i] == hijackedAdressIp[i];
				}
				if (!allZero && !hijackMatch) {
					break;
				}
			}

			if (allZero) {
				S.log("All zeros host detected:" + address, true);
			}
			if (hijackMatch) {
				S.log("Hijacked host detected:" + address
						+ " hijacked host:" + hijackedAddress, true);
			}

			ret = !allZero && !hijackMatch;

			if (ret) {
				S.log("Address is valid:" + address, true);
			}
		}
		return ret;
	}
	
	/**
	 *  Applies the index of the last logged in host to determine the host to connect to.
	 *  If the index is not found(the connection is not any more in the connection list), return the current index.
	 *  processing is done once to not prevent index adjustment when connections array is rotated.
	 * @param idx
	 * @param usedConnectionsList
	 * @param dryRun
	 * @return adjusted index or passed value  
	 */
	protected int adjustIndexIfNeeded(int idx, ArString usedConnectionsList,boolean dryRun) {
		int ret = idx;
		// The flag is set only when a stored host exists and only outside dry runs, so lookups
		// never consume it; a stored host missing from the list still marks it as applied.
		if( ! m_lastLoginHostApplied ) {
			String lastLoginHostStr = configLastLoginHost();
			if(S.isNotNull(lastLoginHostStr)) {
				int indx = usedConnectionsList.indexOf(lastLoginHostStr);
				if(indx != -1) {
					if(! dryRun) {
						S.log(" lastLoginHost=" + lastLoginHostStr +
							", connection index updated to last connected host: " + indx);
					}
					ret = indx;
				}
				if(! dryRun) {
					m_lastLoginHostApplied = true;
				}
			}
		} 
		return ret;
	}
	
	/**
	 * This method is used to persist the host used for last successful login.
	 * @param connectionParams
	 *
	 */
	protected void saveLastConnectedHost(ConnectionParams connectionParams) {
		String hostPort = getHostPortStr(new IntCodeText(connectionParams.port(), connectionParams.host()));
		S.log("saving lastConnectedHost: " + hostPort, true);		
		configLastLoginHost(hostPort);		
		// Re-arms adjustIndexIfNeeded so the new host is applied on the next non-lookup params
		// build.
		m_lastLoginHostApplied = false;
	}
	
	private void logConnectionParams(String title, ConnectionParams p) {
		S.log(title + " params:" + p, true);
	}

	/**
	 *  Should save the last connected host
	 * @param lastLoginHost
	 */
	protected abstract void configLastLoginHost(String lastLoginHost);
	
	/**
	 * Should return the last connected host
	 */
	protected abstract String configLastLoginHost();

	/**
	 * Decides per host:port whether SSL is used; correctForSslIfNeeded consults it, and so does
	 * the resolver when choosing the port to correct.
	 */
	protected abstract boolean useSslInConfig(String hostPort);

}
