/*
 * Keeps one shared client session (the static instance) and routes every request to the server
 * through the current Connection's Dispatcher. connect() queues a ConnectionQueueItem: its start()
 * tears down any previous connection, and its stop() builds the new one with a listener that marks
 * the session connected and starts the dispatcher. login() must come after that, because it
 * installs login, notify and read-only processors on the dispatcher without checking for null
 * before it sends the login message; the onLogin callback then fills accounts, features and
 * timeouts and starts the ping thread. Each request method pairs a message with a command and
 * hands both to sendMessage, which refuses to send while disconnected or not logged in. All reads
 * and swaps of m_connection go through m_connectionLock.
 */
package control;

import account.Account;
import account.AccountDataCommand;
import account.AccountDataMessage;
import account.IAccountDataProcessor;
import account.IAccountListener;
import account.IAccountSetProcessor;
import account.SetAccountCommand;
import account.SetAccountMessage;

import alerts.AlertInfo;
import alerts.AlertsStorage;

import auth2.IAuthProcessor;
import auth2.IBingoProcessor;
import auth2.IPlatinumProcessor;

import alrafen.AlraFenDataStorage;

import build.BuildId;

import chart.CapabilityRecords;
import chart.TimeSeriesKey;

import combo.BuildComboByLegMessage;
import combo.ComboCommand;
import combo.ComboProcessor;

import command.ICommand;

import connect.CommunicationFailure;
import connect.Connection;
import connect.ConnectionLogic;
import connect.ConnectionParams;
import connect.Dispatcher;
import connect.IConnectionListener;
import connect.IDoNotNeedLoginMessage;
import connect.IServiceListener;
import connect.PingThread;

import contract.ConidEx;
import contract.ContractCommand;
import contract.ContractDetailsCommand;
import contract.ContractDetailsMessage;
import contract.ContractInfo;
import contract.ContractMessage;
import contract.IContractDataNotify;
import contract.IContractDetailsProcessor;
import contract.IContractProcessor;
import contract.IMassContractProcessor;
import contract.IStrikesProcessor;
import contract.MassContractCommand;
import contract.MassContractIdentifier;
import contract.MassContractMessage;
import contract.SecType;
import contract.StrikesClientCommand;
import contract.StrikesMessage;

import custom.CustomString;
import custom.CustomStringCommand;
import custom.CustomStringMessage;
import custom.ICustomStringProcessor;

import history.ITimeSeriesDataProcessor;
import history.ITimeSeriesProcessor;
import history.TimePeriod;
import history.TimeSeriesCommand;
import history.TimeSeriesData;
import history.TimeSeriesQueryMessage;
import history.TimeSeriesReplayMessage;

import java.util.Hashtable;

import links.ILinksProcessor;
import links.LinksRequestCommand;
import links.LinksRequestMessage;

import login.AsyncReadOnlyAccessKeyProcessor;
import login.ILoginContext;
import login.ILoginListener;
import login.IReadOnlyAccessKeyProcessor;
import login.IReadOnlyAccessStateListener;
import login.LoginCommand;
import login.LoginMessage;
import login.LoginProcessor;
import login.ReadOnlyAccessKeyCommand;
import login.ReadOnlyAccessKeyMessage;
import login.UserCredentials;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.IMarketDataProcessor;
import mktdata.IRolloverProcessor;
import mktdata.MarketDataCommand;
import mktdata.MarketDataMessage;

import mta.MtaDefaults;

import news.NewsDetailsCommand;
import news.NewsMessage;
import news.NewsStorage;

import notify.AsyncNotifyMessage;
import notify.ClientSettings;
import notify.IAsyncMessageListener;
import notify.IBulletinsListener;
import notify.NotifyBulletinMessage;
import notify.NotifyProcessor;

import orders.CancelOrderCommand;
import orders.CancelOrderMessage;
import orders.ConfirmOrderRequest;
import orders.CreateOrderRequest;
import orders.ICancelOrderProcessor;
import orders.IOrderRulesProcessor;
import orders.IOrderStatusProcessor;
import orders.IOrderSubmitResponseProcessor;
import orders.OrderRulesCommand;
import orders.OrderRulesMessage;
import orders.OrderStatusCommand;
import orders.OrderStatusMessage;
import orders.OrderStatusRecord;
import orders.OrderSubmitCommand;
import orders.OrderSubmitMessage;
import orders.OrdersStorage;

import pdf.PdfManager;

import portfolio.IPortfolioProcessor;
import portfolio.Portfolio;
import portfolio.PortfolioCommand;
import portfolio.PortfolioMessage;

import privatelabel.IPrivateLabelsProcessor;
import privatelabel.PrivateLabelInfoCommand;
import privatelabel.PrivateLabelInfoRequestMessage;

import scanner.IScanDataProcessor;
import scanner.IScannerCallback;
import scanner.IScannerInstrumentProcessor;
import scanner.ScanDataCommand;
import scanner.ScanDataResponseMessage;
import scanner.ScannerContent;
import scanner.ScannerInstrumentCommand;
import scanner.ScannerInstrumentMessage;
import scanner.ScannerRecordManager;

import storage.FixSignCommand;
import storage.FixSignMessage;
import storage.ISignResponseProcessor;
import storage.manager.CloudStorageManager;

import trades.ITradeDetailsProcessor;
import trades.ITradeOccuredListener;
import trades.ITradesProcessor;
import trades.TradeDetailsCommand;
import trades.TradeDetailsMessage;
import trades.TradesCommand;
import trades.TradesMessage;

import zalbevio.ZalbeVio;
import zalbevio.ZalbeVioType;

import utils.ArString;
import utils.ArrayList;
import utils.BaseDeviceInfo;
import utils.BaseWorker;
import utils.ListenersList;
import utils.S;
import utils.StackCache;
import utils.StatefullItem;
import utils.StatefullItemsQueue;
import utils.StringUtils;

//Class with actions a client can make
public class Control {
	/**
	 * Window in milliseconds used by onDisconnected: a drop this soon after the login message went
	 * out, with a login still pending, is reported to the dispatcher as a wrong password instead
	 * of a connection loss.
	 */
	protected final static long DISCONNECT_TIME = 5000;
	/**
	 * Default session length in minutes, used when the login context gives none; onLogin converts
	 * it to milliseconds, so 20 becomes 1,200,000.
	 */
	public final static int SESSION_TIMEOT = 20; //minutes
	/**
	 * Capacity handed to the StackCache that holds received time series data keyed by
	 * TimeSeriesKey.
	 */
	private final static int TIME_SERIES_CACHE_SIZE = 5;

	/**
	 * Static switch that this class only writes and reads through the two logAll() methods.
	 */
	private static boolean s_logAll = false;
	private static final boolean WHITELABELED = !"FALSE".equalsIgnoreCase("FALSE");
	private static final boolean PROBLAB = "TRUE".equalsIgnoreCase("TRUE");
	public static boolean ONLY_STANDALONE_PROBLAB = true;
	
    /**
     * Set true only by the connection listener's onConnected and cleared on disconnect or when a
     * new connection replaces the old one; sendMessage checks it before anything else.
     */
    private boolean m_connected;
	/**
	 * Becomes true inside the onLogin task; cleared by disconnect, by connection replacement and
	 * by clearSessionAttribs, and sendMessage refuses most messages while it is false.
	 */
	private boolean m_loggedIn;
    /**
     * Time the last login message was sent, or 0 when no login is pending. onLogin and authParams
     * reset it to 0, so a later drop is not read as a wrong password.
     */
    private long m_loginMsgSentTime;
    /**
     * Rebuilt from the semicolon-separated account string on each login; null after
     * clearSessionAttribs.
     */
    private ArrayList m_accounts;
    /**
     * Currently selected account. On login it is set to the first listed account only if nothing
     * was selected before, and selectAccount changes it before the server confirms.
     */
    private Account m_account;
    private Account m_baseSsoAccount;
    private String m_waterMark;
    /**
     * Semicolon-joined list of services, "" when there are none. addService appends to it and
     * resetServices empties it.
     */
    private String m_services;
    private final ListenersList m_serviceListeners;
    private final ListenersList m_accountListeners;	
    private String m_nseLinks;
	private String m_serverName;
    private String m_serverHostName;
    private String m_serverIpAddress;
    private String m_serverVersion;
    private String m_availableChartPeriods;
    private String m_predefinedContracts;
    private final AllowedFeatures m_allowedFeatures;
    private boolean m_serviceAuthenticationInProgress;
	private String m_whiteLabeledShortName;
    private String m_whiteLabeledLogoUrl;
	/**
	 * Heartbeat interval and timeout arrive in the login context and are stored multiplied by 1000
	 * before being handed to the ping thread.
	 */
	private long m_heartbeatInterval;
    private long m_heartbeatTimeout;
    private long m_sessionTimeout;
    private boolean m_reConnect;
    /**
     * Maps each halted contract id to its symbol once it has been reported to the client. Access
     * is synchronized on the table itself, and cleanup empties it.
     */
    private Hashtable m_haltedConIdMap;

	/**
	 * m_allowCompetition starts true so that onCompetition passes a competition notice to the
	 * login listener until the first login completes.
	 */
	public Control() {
		m_serviceListeners = new ListenersList();
		m_accountListeners = new ListenersList();
		m_pdfManager = new PdfManager();
		m_allowedFeatures = new AllowedFeatures();
        m_timeSeriesCache=new StackCache(TIME_SERIES_CACHE_SIZE);
        m_haltedConIdMap = new Hashtable();
        m_allowCompetition = true;
		m_timezones = new ArString();
		m_mtaDefaults = new MtaDefaults("");
    }
	
	public static boolean whiteLabeled() {
		return WHITELABELED;
	}
	
	public static boolean standaloneProbLab() {
		return PROBLAB;
	}
	
	/**
	 * Volatile because the public setter can be called from a thread other than the readers.
	 */
	private volatile long m_lastMsgReceiveTime;
	/**
	 * Stamped by sendMessage after each message is handed to the connection.
	 */
	private long m_lastMsgSentTime;
	/**
	 * Worked out at the start of each login: true when the same client id logs in again without a
	 * redirect.
	 */
	private boolean m_reconnecting;
	
	public boolean reconnecting() {return m_reconnecting;}
    public long lastMsgReceiveTime() {return m_lastMsgReceiveTime;}

	public boolean isConnected() {return m_connected;}
	public boolean isLoggedIn() {return m_loggedIn;}
    public ArrayList accounts() {return m_accounts;}
    public Account account() {return m_account;}
    public String waterMark() {return m_waterMark;}
    public String services() {return m_services;}
    public long lastMsgSentTime() {return m_lastMsgSentTime;}
    public long sessionTimeout() {return m_sessionTimeout;}
    public String predefinedContracts() {return m_predefinedContracts;}
    public AllowedFeatures allowedFeatures() {return m_allowedFeatures;}
    public long heartbeatInterval() {return m_heartbeatInterval;}
    public long heartbeatTimeout() {return m_heartbeatTimeout;}
    public boolean reConnect() {return m_reConnect;}
	public String serverName() {return m_serverName;}
	public String serverHostName() {return m_serverHostName;}
	public String serverIpAddress() {return m_serverIpAddress;}
    public String serverVersion() {return m_serverVersion;}
    
    public Connection connection() {return m_connection;}

    public String username() {return m_userName;}
    public boolean serviceAuthenticationInProgress() {return m_serviceAuthenticationInProgress;}
    public boolean logoutSent() {return m_logoutSent;}
    public String whiteLabeledShortName() {return m_whiteLabeledShortName;}
    public String whiteLabeledLogoUrl() {return m_whiteLabeledLogoUrl;}
    public Integer readOnlyAccessBackendState() {return m_readOnlyAccessBackendState;}
    public boolean switchingToRw() {return m_switchingToRw;}
    public CapabilityRecords chartCapabilities() {return m_chartCapabilities;}
    public Account baseSsoAccount() {return m_baseSsoAccount;}
    public CloudStorageManager storageManager() {return m_storageManager;}

    /**
     * At most one ping thread exists: startPinging creates it only when this is null, and
     * stopPinging destroys it and resets the field.
     */
    private PingThread m_pingThread=null;
    private ArString m_timezones;
    private MtaDefaults m_mtaDefaults;
    private String m_newsMaxCount;
    private boolean m_useSsl;
    private OrderStatusRecord m_orderStatusRecord;
    
    private NewsStorage m_newsStorage;
	private OrdersStorage m_ordersStorage;
	private AlertsStorage m_alertsStorage;
	private AlraFenDataStorage m_alraFenDataStorage;
	private ITradeOccuredListener m_tradeOccuredListener;
	private IAsyncMessageListener m_asyncMsgListener;
	private IBulletinsListener m_bulletinsListener;
	private IReadOnlyAccessStateListener m_roAccessStateListener;
	private IConnectionListener m_connectionListener;
	private ILoginListener m_loginListener;
	private IContractDataNotify m_contractDataNotifier;
	private CloudStorageManager m_storageManager;
    private PdfManager m_pdfManager;
    
    /**
     * Null means the value has not been set; clearSessionAttribs returns it to null.
     */
    private Boolean m_bulletinLinkInHelpMenu = null;
	private IMarketDataAvailabilityListener m_marketDataAvailabilityListener;

    private ScannerRecordManager m_scannerRecordManager;
	private RecordManager m_recordManager;
	/**
	 * Both market data commands are created lazily on first use and then reused for every later
	 * request of their kind.
	 */
	private MarketDataCommand m_mktDataCommand;
	private MarketDataCommand m_scanMktDataCommand;
	private StackCache m_timeSeriesCache;

	/**
	 * Set through the login processor's username callback. When non-null, getUserCredentials puts
	 * it in place of the login name the caller supplied; resetUsername clears it.
	 */
	private String m_userName;
    private boolean m_logoutSent;

    /**
     * Set when a login asks to switch to read-write, and kept on a reconnect that follows one;
     * onLogin clears it after starting the ping thread with it.
     */
    private boolean m_switchingToRw;
    private CapabilityRecords m_chartCapabilities;
	/**
	 * Client id from the last login, compared on the next login to detect a reconnect and reused
	 * for the auth and simple-auth challenge messages.
	 */
	private long m_clientId;

	public void tradeOccuredListener(ITradeOccuredListener tl) {m_tradeOccuredListener = tl;}
	
	
	
	public void asyncMsgListener(IAsyncMessageListener aml) { m_asyncMsgListener = aml; }
	public void bulletinsListener(IBulletinsListener listener) {m_bulletinsListener = listener;}		
	public void roAccessStateListener(IReadOnlyAccessStateListener listener) {m_roAccessStateListener = listener;}
	

    private Integer m_readOnlyAccessBackendState;
    /**
     * True until the onLogin task runs; after that a competition notice ends the session instead
     * of reaching the listener. clearSessionAttribs makes it true again.
     */
    private boolean m_allowCompetition;

    public void serverVersion(String v) {m_serverVersion = v;}
	public void connectionListener(IConnectionListener val) {m_connectionListener = val;}
	public void loginListener(ILoginListener val) {m_loginListener=val;}
	public void lastMsgReceiveTime(long val) {m_lastMsgReceiveTime = val;}
	private Connection m_connection;
    public void contractDataNotifier(IContractDataNotify contractDataNotifier) {m_contractDataNotifier = contractDataNotifier;}
    public void clearReconnecting() {m_reconnecting = false;}
    
    public String newsMaxCount() {return m_newsMaxCount;}
	
	public boolean useSsl() {return m_useSsl;}

	public void useSsl(boolean v) {m_useSsl = v;}
	public String nseLinks() {return m_nseLinks;}

	/**
	 * True when the allowed features permit the about link or the login supplied non-null links.
	 */
	public boolean allowHelpLinkForIB() {
    	return allowedFeatures().allowAboutLink() || S.isNotNull(nseLinks());
    }
	
	public NewsStorage newsStorage() {return m_newsStorage;}
	
	public Boolean bulletinLinkInHelpMenu() {return m_bulletinLinkInHelpMenu;}
	public void bulletinLinkInHelpMenu(Boolean v ) {m_bulletinLinkInHelpMenu = v;}
	public IMarketDataAvailabilityListener marketDataAvailabilityListener() {return m_marketDataAvailabilityListener;}
	public void marketDataAvailabilityListener(IMarketDataAvailabilityListener v ) {m_marketDataAvailabilityListener = v;}
	public PdfManager pdfManager() {return m_pdfManager;}

    public static void logAll(boolean logAll){s_logAll = logAll;}
    public static boolean logAll(){return s_logAll;}

    /**
     * Widens allowHelpLinkForIB by the static white-label switch.
     */
    public boolean allowHelpLink() {
    	return allowHelpLinkForIB() || whiteLabeled();
    }
    
    /**
     * Reads m_connection under the lock, then asks for its dispatcher outside it. The result is
     * null when there is no connection yet or its dispatcher is not available, so every caller
     * checks for null.
     */
    private Dispatcher dispatcher(){
        Connection connection;
        synchronized (m_connectionLock) {
            connection = m_connection;
        }
        return (connection != null ? connection.dispatcher() : null);
    }
    
	/**
	 * Created eagerly when the class loads. The constructor stays public, so this is the shared
	 * instance rather than the only possible one.
	 */
	private static final Control s_instance = new Control();
	public static Control instance() {
        return s_instance;
    }
	
	public static String encryptionSeed(){
		return "ENCRYPTION_SEED_PLACEHOLDER";
	}

    /**
     * Computed lazily from the chart capabilities that the login supplies and cached until the
     * next login or clearSessionAttribs sets it back to null; returns null before any login.
     */
    public String availableChartPeriods() {
        if(m_availableChartPeriods == null && m_chartCapabilities != null) {
            m_availableChartPeriods = m_chartCapabilities.getAvailableChartPeriods(null, TimePeriod.DEF_PERIODS);
        }
        return m_availableChartPeriods;
    }
	
    /**
     * Returns the request id under which the command was registered, or null when nothing was sent
     * or no id was found. A message is refused while disconnected, and also while not logged in
     * unless it implements IDoNotNeedLoginMessage.
     */
    public String sendMessage(BaseMessage message, ICommand command) {
        if (m_connected) {
            if (!(message instanceof IDoNotNeedLoginMessage) && !m_loggedIn){
            	S.warning("Skipping " + message + " due to not logged in!");
            	return null;
            }
            
            // Holding the lock across registration and send stops ConnectionQueueItem.stop from
            // swapping m_connection between the two steps.
            synchronized(m_connectionLock) {
                Dispatcher dispatcher = m_connection.dispatcher();
                String requestId = null;
                // The command is registered under the message's REQUEST_ID before the send so that
                // a fast reply finds its handler. A null command or a missing id still sends the
                // message, but returns null and leaves nothing registered.
                if (command != null && dispatcher != null) {
                    requestId = FixTags.REQUEST_ID.get(message);
                    if (S.isNotNull(requestId)) {
                        dispatcher.addCommand(requestId, command);
                    }
                } else if (dispatcher == null){
                	S.err("Attempt to send message before dispatching started !");
                }

                m_connection.sendMessage(message);
                m_lastMsgSentTime = System.currentTimeMillis();
				return requestId; 
            }
        } else {
        	S.warning(StringUtils.concatAll("Unable to send message - not connected: ", message));
        	return null;
        }
    
    }
    
    /**
     * Guards m_connection and is also held while the connect and disconnect paths reset the
     * connected and logged-in flags.
     */
    private final Object m_connectionLock = new Object();
    private final StatefullItemsQueue m_connectQueue = new StatefullItemsQueue();
    
    /**
     * Connection is asynchronous: the request is queued and this returns at once; m_connected
     * becomes true only when the listener's onConnected fires.
     */
    public void connect(ConnectionParams params) {
        m_connectQueue.addAndStart(new ConnectionQueueItem(params));
    }
    
    private class ConnectionQueueItem extends StatefullItem {
        
    	/**
    	 * Previous connection, handed to the new Connection's constructor; stays null when there
    	 * was none to replace.
    	 */
    	private Connection m_oldConnection;
        private final ConnectionParams m_params;
        
    	ConnectionQueueItem(ConnectionParams params){
            m_params = params;
        }

        /**
         * Services are reset before the lock is taken, so listeners see an empty service list
         * before any teardown starts.
         */
        public void start() {
            resetServices();
            synchronized(m_connectionLock) {
                m_logoutSent = false;
                Connection existingConnection = m_connection;
                
                // With an old connection the flags are cleared first, and stopIfNecessary runs
                // only from the destroy tracker's callback, so the replacement waits until the old
                // connection has finished tearing down.
                if (existingConnection != null) {
                	S.log("Control. Existing connection clean up new connection:" + m_params, true);
                    m_connected = false;
                    m_loggedIn = false;
                    m_oldConnection = existingConnection;
                    Connection.ConnectionDestroyTraker onDone = new Connection.ConnectionDestroyTraker(new Runnable(){
                        public void run() {
                            stopIfNecessary();
                        }});
                    existingConnection.destroy(onDone);
                    // Stops the ping thread and interrupts the old dispatcher without the
                    // final-disconnect extras.
                    cleanup();
                } else {
                    stopIfNecessary();
                }
            }
        }
        
        /**
         * Builds the new connection, starts it with a listener bound to these parameters and this
         * connection, and publishes it to m_connection under the lock.
         */
        public void stop() {
            synchronized(m_connectionLock) {
                S.log("Control. Creating new connection:" + m_params, true);
                Connection connection = new Connection(m_params, m_oldConnection);
                connection.connect(createConnectionListener(m_params, connection));
                m_connection = connection;
            }
        }
    }
    
    /**
     * Each listener captures its own connection, so its callbacks start and query that
     * connection's dispatcher even after m_connection has moved on to a newer one.
     */
    private IConnectionListener createConnectionListener(final ConnectionParams connectionParams, final Connection connection) {
		return new IConnectionListener(){
    		// The dispatcher is started before the application listener hears of the connection,
    		// so that listener can send at once.
    		public void onConnected(long connectionId) {
    			if(S.extLogEnabled()) {
    				S.log(StringUtils.concatAll("Control.connect.onConnected ", Long.toString(connectionId)));
    			}
    			m_connected = true;
                connection.startDispatcher();
                
    			IConnectionListener connectionListener = m_connectionListener;
    			if (connectionListener != null) {
    				connectionListener.onConnected(connectionId);
    			}
            }
            
            public void onDisconnected(CommunicationFailure error) {
            	S.log(StringUtils.concatAll("Control.connect.onDisconnected ", error), true);
                // Flags are captured before being cleared, because the wrong-password and
                // reconnect decisions below depend on the state before the drop.
                boolean wasConnected = m_connected;
                boolean wasLoggedIn = m_loggedIn;

                m_connected = false;
                m_loggedIn = false;

                if (wasConnected) {
                	BaseDeviceInfo.instance().logRadioInfo();
                }

                m_logoutSent = false;
                cleanup();
                resetServices();
                boolean wrongPasswordDetected = false;
                if(wasConnected && !wasLoggedIn && error.show() && m_loginMsgSentTime != 0  
                		&& !m_reconnecting && !connectionParams.redirected()) {
                	// a drop shortly after the login message is treated as a wrong password
	                long disconnectTime = System.currentTimeMillis() - m_loginMsgSentTime;
                	// A password is treated as relevant when no login listener is set or the
                	// listener reports that it depends on the password.
                	boolean needsPwd;
                	if (m_loginListener == null || m_loginListener.pwdDepended()) {
                		needsPwd = true;
                	} else {
                		needsPwd = false;
                	}
	                // Example: a drop 1,200 ms after the login message, not a forced error and
	                // with a password in play, is under the 5,000 ms window and is reported to the
	                // dispatcher as a wrong password; a drop after 6,000 ms is left to the
	                // reconnect check below.
	                if(disconnectTime < DISCONNECT_TIME && !error.forcedConnectionError() && needsPwd) {
	                	S.warning(StringUtils.concatAll("connection is dropped in ", Long.toString(disconnectTime), "ms after sending login msg"));
	                	Dispatcher dispatcher = connection.dispatcher();
	                	if (dispatcher != null) {
	                		dispatcher.wrongPassword();
	                	} else {
		                	S.err("Unable to report 'wrong password' to dispatcher!");
	                	}
	                	// The error is cleared, so the application listener receives null and the
	                	// redirect check below is skipped for this drop.
	                	error = null;
	                	wrongPasswordDetected = true; 
	                }
                }
                // Hands a drop during a pending login to ConnectionLogic only when it was not read
                // as a wrong password and the error permits reconnecting.
                if (wasConnected && !wasLoggedIn && m_loginMsgSentTime != 0 && !wrongPasswordDetected && error.allowReconnect()) {
                	ConnectionLogic.instance().onConnectionDrop();
                }
                
    			IConnectionListener connectionListener = m_connectionListener;
            	if (connectionListener != null) {
            		connectionListener.onDisconnected(error);
            	}
    			
    			// A redirect error additionally calls the listener's redirection-failed hook after
    			// the normal disconnect notice.
    			if (error != null && error.errorCode() == CommunicationFailure.ERROR_REDIRECT) {
    				onRedirectionFailed();
    			}
    		}

			public void log(String msg) {
				if(S.extLogEnabled()) {
    				S.log(StringUtils.concatAll("Control.connect.log ",msg));
    			}

				IConnectionListener connectionListener = m_connectionListener;
            	if (connectionListener != null) {
            		connectionListener.log(msg);
            	}
			}

        	public void onRedirectionFailed() {
        		IConnectionListener connectionListener = m_connectionListener;
                if (connectionListener != null) {
                	connectionListener.onRedirectionFailed();
                }
        	}
    	};
    }
    
    private void cleanup(){
        cleanup(false);
    }
    
    /**
     * A final disconnect also asks the dispatcher to clean up and empties the connect queue, so
     * queued connection attempts are dropped; the non-final form keeps them.
     */
    private void cleanup(boolean finalDisconnect){
        stopPinging();
        stopDispatching(finalDisconnect);
        m_whiteLabeledLogoUrl = null;
        m_whiteLabeledShortName = null;
        clearHaltedConids();
        if (finalDisconnect) {
            m_connectQueue.clear();
        }
    }
    
	/**
	 * Each shorter overload fills its missing arguments: no worker, capabilities 0, no read-write
	 * switch and no auto-logout timeout.
	 */
	public void login(
		UserCredentials userCredentials, 
		long clientId, 
		boolean competeState, 
		boolean firstTimeUser,
		String serverName,
		boolean redirected, 
		boolean disableRedirect,
		ClientSettings clientSettings
	) {
		login(userCredentials, clientId, competeState, firstTimeUser, serverName, redirected, disableRedirect, null, clientSettings);
	}
    
    public void login(
		UserCredentials userCredentials,
		long clientId, 
		boolean competeState, 
		boolean firstTimeUser, 
		String serverName,
    	boolean redirected, 
    	boolean disableRedirect, 
    	BaseWorker worker,
		ClientSettings clientSettings
	) {
    	login(userCredentials, clientId, competeState, firstTimeUser, serverName, 
				redirected, disableRedirect, worker, 0, false, clientSettings);
    }
    
    public void login(
		UserCredentials userCredentials,
		long clientId, 
		boolean competeState, 
		boolean firstTimeUser, 
		String serverName,
    	boolean redirected, 
    	boolean disableRedirect, 
    	BaseWorker worker,
		long clientCapabilities, 
    	boolean switchToRW, 
    	ClientSettings clientSettings
	) {
		login(userCredentials, clientId, competeState, firstTimeUser, serverName, redirected, disableRedirect,
				 worker, clientCapabilities, switchToRW, null, clientSettings);
 	}
    
    /**
     * Wires the login, notify and read-only processors into the current dispatcher and then sends
     * the login message. A connection with a dispatcher must already exist, since neither is
     * checked for null here.
     */
    public void login(
		UserCredentials userCredentials,
		long clientId, 
		boolean competeState, 
		boolean firstTimeUser, 
		String serverName,
    	boolean redirected, 
    	boolean disableRedirect, 
    	BaseWorker worker,
		long clientCapabilities, 
    	boolean switchToRW, 
    	Integer autoLogoutTimeout, 
 		ClientSettings clientSettings
	) {
    	// Example: a previous client id of 7 and a new login with id 7, not redirected, counts as
    	// a reconnect; the same id arriving by redirect does not.
    	m_reconnecting = (m_clientId == clientId && !redirected);
    	m_clientId = clientId;
    	// A pending switch to read-write survives a reconnect even when this call does not ask for
    	// it again.
    	m_switchingToRw = switchToRW || (m_reconnecting && m_switchingToRw);
    	
    	// Most callbacks forward straight to m_loginListener with no null check, so a login
    	// listener has to be set before login is called.
    	LoginProcessor loginProcessor = new LoginProcessor(){
	    	public UserCredentials userCredentials() {
				return getUserCredentials(userCredentials);
			}
			public void showBingoDialog(IBingoProcessor bingoProcessor) {
				m_loginListener.showBingoDialog(bingoProcessor);
			}
			public void showAlpineDialog(IAuthProcessor processor) {
				m_loginListener.showAlpineDialog(processor);
			}
			public void showPlatinumDialog(IPlatinumProcessor processor) {
				m_loginListener.showPlatinumDialog(processor);
			}
			public void passwordExpiry(long pwdDaysToExpiry) {
				m_loginListener.passwordExpiry(pwdDaysToExpiry);
			}
			public void showTemporaryDialog(IAuthProcessor processor) {
				m_loginListener.showTemporaryDialog(processor);
			}
			
			// The base class handles the failure first; the reason is then logged and passed to
			// the listener.
			public void fail(ErrorReason reason) {
				super.fail(reason);
				
				S.err(reason);
				m_loginListener.error(reason);
			}
			
			// Demo and free users never fail on a wrong password. Others fail with
			// READ_ONLY_LOGIN_FAILED when the credentials hold a permanent token, and with
			// INVALID_USR_OR_PWD otherwise.
			public void wrongPassword() {
				if(userCredentials.isDemoUser() || userCredentials.isFreeUser()) {
					S.warning("wrongPassword but user is DEMO or FREE - ignoring");
				} else {
					fail(userCredentials.hasPermanentToken() ? ErrorReason.READ_ONLY_LOGIN_FAILED : ErrorReason.INVALID_USR_OR_PWD);
				}
			}
			
			public void redirect(String host) {
				if(S.extLogEnabled()) {
    				S.log(StringUtils.concatAll(
    					"redirect: host/port=", host
    				));
    			}
				m_loginListener.redirect(host);
			}
			
			// The state update runs on the supplied worker when there is one, otherwise inline on
			// the calling thread.
			public void onLogin(final ILoginContext loginContext) {
				Runnable task = new Runnable(){
                    public void run() {
                        // Feature state from before setFeatures overwrites it, so that a switch
                        // between read-only and read-write can be detected further down.
                        boolean wasIntitialized = m_allowedFeatures.initialized();
                		boolean wasLoggedInRW = !m_allowedFeatures.readOnlyAccess();
                		// Zeroing the login send time means later drops are no longer candidates
                		// for a wrong-password verdict.
                		m_loginMsgSentTime = 0;
                		m_loggedIn = true;
	                	setServerName(loginContext.serverName());
                        parseAccountList(loginContext.accounts(), loginContext.baseSsoAccount());
                        m_waterMark = loginContext.waterMark();
                        m_chartCapabilities = new CapabilityRecords(loginContext.availableChartPeriods());
                        // Cleared so that availableChartPeriods recomputes from the capabilities
                        // just received.
                        m_availableChartPeriods = null;
                        m_predefinedContracts = loginContext.predefinedContracts();
                        m_allowedFeatures.setFeatures(loginContext.allowedFeatures());
                        m_readOnlyAccessBackendState = loginContext.readOnlyAccessBackendState();
                        m_heartbeatInterval = loginContext.heartbeatInterval() * 1000;
                        m_heartbeatTimeout = loginContext.heartbeatTimeout() * 1000;
                        // When S.isNull reports the value as unset the default is used; for
                        // example 20 minutes becomes 20 * 60 * 1000 = 1,200,000 ms.
                        int sessionTimeout = loginContext.sessionTimeout(); 
                        if (S.isNull(sessionTimeout)) {
                        	sessionTimeout = SESSION_TIMEOT;
						}
						m_sessionTimeout = sessionTimeout * 60 * 1000; //in minutes;
                        // The ping thread gets the scaled values; passing the read-write switch
                        // flag lets an already running thread be kept without logging an error.
                        startPinging(m_heartbeatInterval, m_heartbeatTimeout, "HB", m_switchingToRw);
                        m_reConnect = loginContext.reConnect();
                        m_whiteLabeledShortName = loginContext.whiteLabeledShortName();
                        m_whiteLabeledLogoUrl = loginContext.whiteLabeledLogoUrl();
                        m_connection.authTimeoutMonitor().deactivateConnThread();

                        UserCredentials curUserCredentials = getUserCredentials(userCredentials);
                        // Cloud storage is created only on a fresh login, not a reconnect, for
                        // users who are neither demo nor free, and not in a development build.
                        if(m_allowedFeatures.allowCloud()
                           && !m_reconnecting
                           && !curUserCredentials.isDemoUser()
                           && !curUserCredentials.isFreeUser()
                           && !BaseDeviceInfo.instance().isDevelopmentVersion())
                        {
                            m_storageManager = CloudStorageManager.create(loginContext,
                                                                          curUserCredentials.loginName());
                        }
                        
                        // From here on a competition notice closes the session instead of reaching
                        // the listener.
                        m_switchingToRw = false;
                        m_allowCompetition = false;
                        // Transitions are reported only once features had been initialised before:
                        // read-write to read-only yields (true, true) and read-only to read-write
                        // yields (false, false); an unchanged mode reports nothing.
                        if(wasIntitialized) {
	                        IReadOnlyAccessStateListener listener = m_roAccessStateListener;
	                        if(wasLoggedInRW && m_allowedFeatures.readOnlyAccess()) {
	                    		S.log("RO switch received via login msg", true);
	                    		if(listener != null) {
	                    			listener.onStateChanged(true, true);
	                    		}
	                        } else if(!wasLoggedInRW && !m_allowedFeatures.readOnlyAccess()) {
	                    		S.log("RW switch received via login msg", true);
	                    		if(listener != null) {
	                    			listener.onStateChanged(false, false);
	                    		}
	                        }
                        }
                        m_newsMaxCount = loginContext.newsMaxCount();
                        m_nseLinks = loginContext.nseLinks();
                        // The listener is called last, after all session state has been filled in.
                        m_loginListener.onLogin(loginContext);
                    }
				};
                if(worker != null) {
                    worker.registerTask(task);                
                } else {
                    task.run();
                }
			}
			
			// Before the first login completes, competition goes to the listener. Afterwards the
			// session fails, with CONNECTION_LOST during a reconnect and
			// DISCONNECTED_BY_CONCURRENT otherwise.
			public void onCompetition(String competitionText) {
				S.log("Allow competition: " + m_allowCompetition, true);
				if(m_allowCompetition) {
					m_loginListener.onCompetition(competitionText);
				} else {
					S.err("Concurrent it the middle of app session detected! Closing session.");
					fail(m_reconnecting ? ErrorReason.CONNECTION_LOST : ErrorReason.DISCONNECTED_BY_CONCURRENT);
				}
			}

			public boolean allowCompetition() {return m_allowCompetition;}
			
			public void username(String username) {
				m_userName = username;
			}

			public void loginProgress(int progress) {
				m_loginListener.onLoginProgress(progress);
			}
			
			public void authError(String reason) {
				m_loginListener.authError(reason);
			}
			
			// Receiving auth parameters also zeroes the login send time, so a drop during the auth
			// exchange is not read as a wrong password.
			public void authParams(String authParams, String service, Integer sessionId) {
				m_loginMsgSentTime = 0;
				super.authParams(authParams, service, sessionId);
			}
    	};
    	
    	Connection connection;
        synchronized(m_connectionLock) {
            connection = m_connection;
        }
        // The dispatcher is dereferenced without a check, which requires onConnected to have
        // already started it on this connection.
        Dispatcher dispatcher = connection.dispatcher();
        dispatcher.loginProcessor(loginProcessor);
		// Trade, async and bulletin notices are forwarded to whichever listener is set at the
		// moment they arrive, and dropped when that listener is null.
		dispatcher.notifyProcessor(new NotifyProcessor(){
			protected void tradeOccured() {
				ITradeOccuredListener listener = m_tradeOccuredListener;
				if(listener != null) {
					listener.tradeOccured();
				}
			}
		
			protected void asyncNotify(AsyncNotifyMessage msg) {
				IAsyncMessageListener listner = m_asyncMsgListener;
	            if (listner != null) {
	                listner.asyncNotify(msg);
	        	}
			}
		
			protected void asyncNotify(NotifyBulletinMessage msg) {
				IBulletinsListener listner = m_bulletinsListener;
	            if (listner != null) {
	                listner.bulletinNotify(msg);
	        	}
			}
		});
		
		// On a switch to read-write the read-only flag is cleared; the state listener hears
		// (false, true) only if the session was read-only before.
		dispatcher.readOnlyAccessKeyCommand(new ReadOnlyAccessKeyCommand(new AsyncReadOnlyAccessKeyProcessor(){
			public void onRWSwitch() {
				Runnable task = new Runnable(){
					public void run() {
						boolean wasRO = m_allowedFeatures.readOnlyAccess();
						S.log("RW switch received: RO=" + wasRO, true);
						m_allowedFeatures.unsetFlag(AllowedFeatures.READ_ONLY_ACCESS);
						IReadOnlyAccessStateListener listener = m_roAccessStateListener;
						if(listener != null && wasRO) {
							listener.onStateChanged(false, true);
						}
					}
				};
				if(worker != null) {
					worker.registerTask(task);
				} else {
					task.run();
				}
			}
		}));

		LoginCommand loginCommand = new LoginCommand(loginProcessor);

        String deviceTag = BaseDeviceInfo.instance().getImei();
		// Auth parameters are taken from the processor before the message is built and go into the
		// login message.
		String authParams = loginProcessor.authParams();
		UserCredentials curUserCredentials = getUserCredentials(userCredentials);
		LoginMessage loginMessage = LoginMessage.createLoginMessage(
        		curUserCredentials,
    			clientId,
    			competeState,
    			deviceTag,
    			firstTimeUser,
    			serverName,
    			authParams,
    			redirected,
    			disableRedirect,
    			clientCapabilities, 
    			switchToRW,
    			autoLogoutTimeout,
				clientSettings
		);
		
        if (S.extLogEnabled()) {
            StringBuffer sb = new StringBuffer(100);
            sb.append("Control.login: loginCommand=").append(loginCommand);
            sb.append("; BaseDeviceInfo=").append(BaseDeviceInfo.instance());
            sb.append("; deviceTag=").append(deviceTag);
            sb.append("; Created loginMessage=").append(loginMessage);

            S.log(sb.toString() );
        }
        
        // The server name is stored on the connection under the lock before the send.
        synchronized(m_connectionLock) {
        	m_connection.serverName(serverName);
        }
		// Stamped before sending so that a drop during the send itself still falls inside the
		// wrong-password window.
		m_loginMsgSentTime = System.currentTimeMillis();
		sendMessage(loginMessage, loginCommand);
    }
    
    /**
     * Only the login name is replaced; password and pst always come from the credentials passed
     * in.
     */
    private UserCredentials getUserCredentials(UserCredentials userCredentials) {
    	return m_userName != null ?
                new UserCredentials(m_userName, userCredentials.password(), userCredentials.pst()) : userCredentials;
    }
    /**
     * Example: "A1;A2" gives two accounts, and A1 becomes the selection only if no account was
     * selected before, so an earlier choice survives a new login. The base SSO account is parsed
     * only when present.
     */
    private void parseAccountList(String accounts, String baseSSOAccount) {
		m_accounts = new ArrayList();
		ArString accountsList = StringUtils.stringSplit(accounts, ";");
		final int len = accountsList.size();
		for (int i = 0; i < len; i++) {
			String accountName = accountsList.getString(i);
			Account accout = parseAccount(accountName);
			m_accounts.add(accout);
			if (i == 0 && m_account == null) {
			    m_account = accout;
			}
		}
        if(S.isNotNull(baseSSOAccount)) {
            m_baseSsoAccount = parseAccount(baseSSOAccount);
        }
	}

    /**
     * Splits at the first '/': "abc/def" becomes Account("abc", "def"), and a name without '/'
     * becomes a one-argument Account.
     */
    private Account parseAccount(String accountName) {
        int indx = accountName.indexOf('/');
        Account accout;
        if(indx == -1) {
                accout = new Account(accountName);
        } else {
                accout = new Account(accountName.substring(0, indx),  accountName.substring(indx + 1));
        }
        return accout;
    }

    /**
     * Starts a ping thread only while connected and only if none is running. A second start is an
     * error unless a read-write switch is in progress, in which case the running thread is kept.
     */
    private synchronized void startPinging(long sleepTime, long heartbeatTimeout, String name, boolean switchingToRw) {
    	if (S.extLogEnabled()) {
            S.log(StringUtils.concatAll("startPinging: sleepTime=", Long.toString(sleepTime), 
            	", heartbeatTimeout=", Long.toString(heartbeatTimeout)));
        }

		if(m_connected){
			PingThread pingThread=m_pingThread;
			if(pingThread==null){
				pingThread=new PingThread(sleepTime, heartbeatTimeout, name);
				if (S.extLogEnabled()) {
					S.log(StringUtils.concatAll(
						" start ping with ", Long.toString(sleepTime), " delay"
					));
				}
				pingThread.start();
				m_pingThread=pingThread;
			} else if(!switchingToRw) {
				S.err("Can't start pinging, already pinging");
				
			} 
		} else {
			S.err("Can't start pinging, not connected");
		}
	}
    
    /**
     * Destroys the current ping thread if there is one and clears the field so that the next login
     * can start a fresh thread.
     */
    private void stopPinging(){
        if(S.extLogEnabled()) {
            S.log("stopPinging");
        }
        PingThread pingThread=m_pingThread;
        if(pingThread!=null){
            pingThread.destroy();
            m_pingThread=null;
        }
    }

    private Portfolio m_portfolio;
    private ZalbeVio m_zalbeVio;

    /**
     * Keeps one cached portfolio and replaces it whenever the account or the FX flag differs from
     * the cached one.
     */
    public Portfolio portfolio(Account account, boolean fxPortfolio) {
        Portfolio portf = m_portfolio;
        if (portf == null || !portf.account().equals(account) || portf.fxPortfolio() != fxPortfolio) {
            portf = new Portfolio(account, fxPortfolio);
			m_portfolio = portf;
		}
		return portf;
	}

	/**
	 * Same single-entry cache as portfolio, keyed by account and type, and also rebuilt when the
	 * cached entry has no account.
	 */
	public ZalbeVio zalbeVio(Account acct, ZalbeVioType type) {
		ZalbeVio uPortf = m_zalbeVio;
		if (uPortf == null || uPortf.account() == null || !uPortf.account().equals(acct)
			|| !uPortf.portfolioType().equals(type)) {
	
			uPortf = new ZalbeVio(acct, type);
			m_zalbeVio = uPortf;
		}
		return uPortf;
	}

	/**
	 * Reuses the LoginCommand already registered in the dispatcher, so replies to this auth
	 * message reach the same login processor.
	 */
	public void onAuthMessage(byte[] authMessage) {
        Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            LoginCommand cmd = (LoginCommand) dispatcher.findCommand(LoginCommand.class);
            LoginMessage loginMessage = LoginMessage.createClientAuthMessage(m_clientId, authMessage);
            sendMessage(loginMessage, cmd);
        }
	}

	public void disconnect(String msg, boolean showMessage) {
		disconnect(msg, showMessage, false);
	}
	
	/**
	 * Cleanup runs before the lock is taken; the connection then gets a failure built from the
	 * message, with the show flag deciding whether the user sees it.
	 */
	private void disconnect(String msg, boolean showMessage, boolean finalDisconnect) {
		if(S.extLogEnabled()) {
			S.log(StringUtils.concatAll(
					"Control.disconnect ", msg, " ", String.valueOf(showMessage)
			));
		}
		cleanup(finalDisconnect);
		synchronized(m_connectionLock) {
			m_connected = false;
			m_loggedIn = false;
			Connection connection = m_connection;
			if (connection != null) {
                CommunicationFailure error=CommunicationFailure.createCommonMessage(null, msg, CommunicationFailure.ERROR_1);
                error.show(showMessage);
				connection.disconnect(error);
			}
		}
	}

	/**
	 * Only a live dispatcher is interrupted, and only a final disconnect also asks it to clean up.
	 */
	private void stopDispatching(boolean finalDisconnect) {
        Dispatcher dispatcher = dispatcher();
		if(S.extLogEnabled()) {
			S.log("stopDispatching " + dispatcher);
		}
        if (dispatcher != null) {
            if(dispatcher.isAlive()){
            	dispatcher.interrupt();
            	if (finalDisconnect) {
            		dispatcher.cleanup();
            	}
            }
    	}
    }

    /**
     * Debug hooks that pass the flag to the current dispatcher and do nothing when there is none.
     */
    public void dbgBrokeNextCompressedBytes(boolean b) {
        Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            dispatcher.dbgBrokeNextCompressedBytes(b);
        }
    }

    public void dbgBrokeNextMsgHeader(boolean b) {
        Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            dispatcher.dbgBrokeNextMsgHeader(b);
        }
    }

	/**
	 * Blocks until the dispatcher has flushed and ended. If the wait is interrupted, the exception
	 * is logged only when extended logging is on, and the method returns.
	 */
	public void joinAndStopDispatcher() {
        Dispatcher dispatcher = dispatcher();
		if(dispatcher != null){
			try {
				dispatcher.flushAndDie();
				dispatcher.join();
			} catch (InterruptedException e) {
				if(S.extLogEnabled()) {
					S.debug(StringUtils.concatAll(
							Thread.currentThread().getName()
							+ " interrupted while waiting dispatcher death: ", e.getMessage()
					));
				}
			}
		}
	}

	/**
	 * The logout request carries an empty processor, so a reply has no handler to reach. The
	 * logged-out flag is set before the send, and the ping thread stops after the listener is
	 * told.
	 */
	public void sendLogout(){
		LoginCommand loginCommand = new LoginCommand(LoginProcessor.EMPTY_PROCESSOR);
		m_logoutSent = true;
		sendMessage(LoginMessage.createClientDisconnectRequest(), loginCommand);
		m_loginListener.onLogout();
		stopPinging();
	}

	/**
	 * Resets per-login state: accounts, watermark, services, features, the time series cache and
	 * the competition flag all go back to their pre-login values.
	 */
	private void clearSessionAttribs(){
		m_account = null;
		m_accounts = null;
        m_baseSsoAccount = null;
        m_waterMark = null;
        m_services = "";
        m_serverName = null;
        m_availableChartPeriods = null;
        m_predefinedContracts = null;
        m_allowedFeatures.resetFeatures();
        m_loggedIn = false;
        m_timeSeriesCache.clear();
        m_allowCompetition = true;
		m_storageManager = null;
		m_bulletinLinkInHelpMenu = null;
	}

	public void resetUsername(){
        m_userName = null;
	}

	/**
	 * Dropping the manager makes the next getRecord build a fresh one with no records.
	 */
	private void resetMarketData(){
		m_recordManager = null;
	}
	
    private void resetScanMarketData(){
        if (m_scannerRecordManager != null) {
            m_scannerRecordManager.destroy();
            m_scannerRecordManager = null;
        }
    }
    
	/**
	 * Logout comes first, so the logout request is sent while the connection still exists; the
	 * final disconnect then also empties the connect queue.
	 */
	public void logoutAndDisconnect() {
		logoutAndReset();
		disconnect("logoutAndDisconnect", false, true);
		if(S.extLogEnabled()) {
			S.log("Control disconnected");
		}
	}
	
	private void logoutAndReset() {
		logout();
		resetMarketData();
		if(S.extLogEnabled()) {
			S.log("Control reset state");
		}
	}

	/**
	 * The logout request goes out only when logged in, but session attributes are cleared either
	 * way.
	 */
	public void logout() {
		if( isLoggedIn()){
			sendLogout();
		}
		clearSessionAttribs();
		if(S.extLogEnabled()) {
			S.log("Control logged out");
		}
	}

	/**
	 * Sent without a command, so no reply is routed to a handler through sendMessage.
	 */
	public void onSimpleAuthMessage(String service, byte[] authMessage, String authParams, Integer sessionId) {
		BaseMessage message = LoginMessage.createClientSimpleAuthChallenge(m_clientId, service, authMessage, authParams, sessionId);
		sendMessage(message, null);
	}

	/**
	 * A null account is sent as a null account id instead of failing.
	 */
	public void requestPortfolio(Account account, IPortfolioProcessor processor, boolean fxPortfolio) {
		String accountId = account == null ? null : account.account();
		PortfolioCommand portfolioCommand = new PortfolioCommand(processor);
		PortfolioMessage portfolioMessage = PortfolioMessage.createPortfolioMessage(accountId, fxPortfolio);

		sendMessage(portfolioMessage, portfolioCommand);
	}

    /**
     * Unlike requestPortfolio, the account is dereferenced directly and must not be null.
     */
    public void requestAccountData(Account account, char type, IAccountDataProcessor processor) {
        String accountId = account.account();
        sendMessage(AccountDataMessage.createRequest(accountId, type), new AccountDataCommand(processor));
    }

    /**
     * Example: "" plus "A" gives "A", then adding "B" gives "A;B"; a null service resets the list
     * to "". Authentication is in progress whenever the count is non-zero.
     */
    public void addService(String service,int servicesInAuthentication){
    	if(service==null){
    		m_services = "";
    	} else {
	    	if (m_services.length()>0){
	    		m_services = m_services + ";";
	    	}
	    	m_services =  m_services + service;
    	}
    	m_serviceAuthenticationInProgress = (servicesInAuthentication != 0);
    	notifyServiceListeners();
    }

    /**
     * Updates only the authentication-in-progress flag and notifies listeners; the service list
     * stays as it is.
     */
    public void serviceRequested(String service,int servicesInAuthentication){
    	m_serviceAuthenticationInProgress = (servicesInAuthentication != 0);
    	notifyServiceListeners();
    }

    public void resetServices(){
    	S.log("Control.resetServices", true);
    	m_services = "";
    	m_serviceAuthenticationInProgress = false;
    	notifyServiceListeners();
    }

	/**
	 * These setters ignore values that S.isNotNull rejects, so a missing name never overwrites a
	 * known one.
	 */
	public void setServerName(String serverName){
		if (S.isNotNull(serverName)){
			this.m_serverName=serverName;
		}
	}

	public void setServerHostName(String serverHostName){
		if (S.isNotNull(serverHostName)){
			this.m_serverHostName = serverHostName;
		}
	}

	public void setServerIpAddress(String serverIpAddress) {
		if (S.isNotNull(serverIpAddress)) {
			this.m_serverIpAddress = serverIpAddress;
		}
	}

	public void addAccountListener(IAccountListener accountListener){
		m_accountListeners.addElement(accountListener);
		S.log(StringUtils.concatAll("AccountListeners count(add):", String.valueOf(m_accountListeners.size()), ":", accountListener), true);
	}

	public void removeAccountListener(IAccountListener accountListener){
		m_accountListeners.removeElement(accountListener);
		S.log(StringUtils.concatAll("AccountListeners count(remove):", String.valueOf(m_accountListeners.size()), ":", accountListener), true);
	}

	public void selectAccount(final Account account) {
		selectAccount(account, true);
	}

	/**
	 * Acts only when an account is already selected or the session is connected and logged in, and
	 * the new account differs. The selection changes before the server answers; on failure it is
	 * rolled back only if no newer selection has replaced it.
	 */
	public void selectAccount(final Account account, boolean sendRequest) {
		if((m_account != null ||
				(m_connected && m_loggedIn))
			&& !S.equals(m_account, account)) {
			final Account previous = m_account;
			m_account=account;
			if (sendRequest) {
				requestAccountChange(account, new IAccountSetProcessor(){
					public void onOk() {
                        if(S.extLogEnabled()){
                            S.log(StringUtils.concatAll(
                                "Account changed to: ", account
                            ));
                        }
						notifyAccountListeners();
					}
				
					public void fail(String reason) {
                        S.err(StringUtils.concatAll("AccountChange Error: ", reason));
                        if (m_account == account) {
                            m_account = previous;
                            notifyAccountListeners();
                        }
					}
				});
			} else {
				if(S.extLogEnabled()){
					S.log(StringUtils.concatAll(
						"Account changed to (no request): ", account 
					));
				}
				notifyAccountListeners();
			}
		}
	}

	/**
	 * Each listener receives m_account as it is when notified, which after a failed change is the
	 * restored previous account.
	 */
	private void notifyAccountListeners() {
		m_accountListeners.notifyListeners(new ListenersList.IListenerAction(){
			public void doAction(Object listener) {
				((IAccountListener) listener).accountSelected(m_account);
			}
		});
	}

	private void notifyServiceListeners() {
		m_serviceListeners.notifyListeners(new ListenersList.IListenerAction(){
			public void doAction(Object listener) {
				((IServiceListener) listener).onServices();
			}
		});
	}
	public void addServiceListener(IServiceListener serviceListener){
		m_serviceListeners.addElement(serviceListener);
	}

	public void removeServiceListener(IServiceListener serviceListener){
		m_serviceListeners.removeElement(serviceListener);
	}

	public void requestSymbol(String text, IContractProcessor processor){
		ContractCommand contractCommand = new ContractCommand(processor);
		ContractMessage contractMessage = ContractMessage.createContractMessage(text, false);
		sendMessage(contractMessage, contractCommand);
	}

    public void requestCombo(BuildComboByLegMessage message, ComboProcessor processor){
        ComboCommand comboCommand = new ComboCommand(processor);
        sendMessage(message, comboCommand);
    }

	public Record getRecord(String conidExch){
		return getRecord(new ConidEx(conidExch));
	}
	
	public Record getRecord(ConidEx conidExch){
		return getRecord(conidExch, null);
	}
	
	public Record getRecord(ContractInfo contractInfo){
		return getRecord(contractInfo.conidEx(), contractInfo.secType());
	}
	
	/**
	 * Creates the record manager on first use. The security type is filled in only when the record
	 * has none, so a later call never overwrites it.
	 */
	public Record getRecord(ConidEx conidExch, String secType){
		RecordManager recordManager = m_recordManager;
		if (recordManager == null) {
			recordManager = new RecordManager();
			m_recordManager = recordManager;
		}
		Record result=recordManager.getRecord(conidExch);
		if(result.secType() == null && secType != null) {
			result.secType(secType);
		}
		return result;
	}
	
    private ScannerRecordManager getScannerRecordManager(){
        ScannerRecordManager scannerRecordManager = m_scannerRecordManager;
        if (scannerRecordManager == null) {
            scannerRecordManager = new ScannerRecordManager();
            m_scannerRecordManager = scannerRecordManager;
        }
        return scannerRecordManager;
    }

    /**
     * Requests market data only for the given server id, and does nothing without a record manager
     * and a selected account.
     */
    public void requestAdditiveMktData(String recordServerId){
		RecordManager recordManager = m_recordManager;
		Account acc = m_account;
		if(recordManager != null && acc != null){
			ArrayList list = recordManager.createMarketRequest(recordServerId);
			String account = acc.account();
			MarketDataMessage message = MarketDataMessage.createAddtitiveClientRequest(account, list);
			sendMessage(message, getMktDataCommand());
		}
	}

    /**
     * Requests market data for every record in the manager under the selected account, and does
     * nothing without either.
     */
    public void requestMktData(){
		RecordManager recordManager = m_recordManager;
		Account acc = m_account;
		if(recordManager != null && acc != null){
			ArrayList list = recordManager.createMarketRequestsList();
			String account = acc.account();
			MarketDataMessage message = MarketDataMessage.createClientRequest(account, list);
			sendMessage(message, getMktDataCommand());
		}
	}

	public void cleanMktData(){
		cleanMktData(false);
	}
	
	public void cleanMktData(boolean deep){
		RecordManager recordManager = m_recordManager;
		if(recordManager != null){
			recordManager.cleanMktData(deep);
		}
	}

    /**
     * One shared command routes every normal market data reply to whichever record manager is
     * current; replies that arrive while none exists are dropped.
     */
    private MarketDataCommand getMktDataCommand(){
		MarketDataCommand mktDataCommand = m_mktDataCommand;
		if (mktDataCommand == null) {
			mktDataCommand = new MarketDataCommand(new IMarketDataProcessor(){
				public void fail(String message) {
                    S.err(StringUtils.concatAll("MarketDataCommand.fail: ", message));
				}

				public int dataRequestType() {
					return NORMAL_DATA_REQUEST_TYPE;
				}

				public void onMarketData(MarketDataMessage data) {
					RecordManager recordManager = m_recordManager;
					if(recordManager != null){
						recordManager.onMarketData(data);
					}
				}
			});
			m_mktDataCommand = mktDataCommand;
		}
		return mktDataCommand;
	}

    /**
     * The scanner command feeds the scanner record manager, which it creates if needed, so replies
     * are never dropped for lack of one.
     */
    private MarketDataCommand getScanMktDataCommand(){
        MarketDataCommand scanMktDataCommand = m_scanMktDataCommand;
        if (scanMktDataCommand == null) {
            scanMktDataCommand = new MarketDataCommand(new IMarketDataProcessor(){
                    public void fail(String message) {
                        S.err(StringUtils.concatAll("ScannerMarketDataCommand.fail: ", message));
                    }

                    public int dataRequestType() {
                        return SCANNER_DATA_REQUEST_TYPE;
                    }

                    public void onMarketData(MarketDataMessage data) {
                        getScannerRecordManager().onMarketData(data);
                    }
                });
            m_scanMktDataCommand = scanMktDataCommand;
        }
        return scanMktDataCommand;
    }

    public void requestContractDetails(String conidEx, IContractDetailsProcessor processor) {
        ContractDetailsMessage message = ContractDetailsMessage.createClientRequest(conidEx);
        ContractDetailsCommand command = new ContractDetailsCommand(processor);
        sendMessage(message, command);
	}

    public void requestMassContracts(MassContractIdentifier massId, IMassContractProcessor processor) {
        BaseMessage message = MassContractMessage.createClientRequest(massId);
        MassContractCommand command = new MassContractCommand(processor);
        sendMessage(message, command);
    }

	public void requestStrikes(String conidEx, SecType type, String contractMonth, IStrikesProcessor processor) {
        BaseMessage message = StrikesMessage.createRequest(conidEx, type, contractMonth);
        StrikesClientCommand command = new StrikesClientCommand(processor);
        sendMessage(message, command);
	}

	private void requestAccountChange(Account account, IAccountSetProcessor processor) {
		String accountId = account.account();
		BaseMessage message = SetAccountMessage.createMessage(accountId);
        SetAccountCommand command = new SetAccountCommand(processor);
        sendMessage(message, command);
	}

    private void requestTimeSeries(TimeSeriesKey key, int barCount, ITimeSeriesProcessor processor){
        BaseMessage message = TimeSeriesQueryMessage.createClientRequest(key, barCount);
        TimeSeriesCommand command=new TimeSeriesCommand(processor);
        sendMessage(message, command);
    }

    public void requestCustomStrings(CustomString string, ICustomStringProcessor processor) {
        BaseMessage message = CustomStringMessage.createClientRequest( string);
        sendMessage(message, new CustomStringCommand(processor));
    }

    public void requestCustomStrings(ArrayList strings, ICustomStringProcessor processor) {
        BaseMessage message = CustomStringMessage.createClientRequest(strings);
        sendMessage(message, new CustomStringCommand(processor));
    }

    public void requestTimeSeries(final TimeSeriesKey key, final int barCount, final ITimeSeriesDataProcessor processor)
    {
        // A cache hit answers straight from the cache without any request to the server.
        final TimeSeriesData data= (TimeSeriesData)m_timeSeriesCache.get(key);
        if(data!=null){
            processor.onTimeSeriesDataReceived(data);
        } else {
            requestTimeSeries(key, barCount, new ITimeSeriesProcessor(){
                public void fail(String reason) {
                    processor.fail(reason);
                }

                public void onTimeSeriesReceived(TimeSeriesReplayMessage msg) {
                    TimeSeriesData newData = new TimeSeriesData(msg, key);
                    String timePeriod = key.timePeriod();
                    String howToShow = key.barSize();
                    // A period-based query is one that has a time period and either no bar size or
                    // the bar size "l".
                    boolean querySize = S.isNotNull(timePeriod) && (howToShow == null || "l".equals(howToShow));
                    // only long periods (over 14 hours) or large bars (7 hours and more) are cached
                    if((querySize && TimePeriod.getSecondsForTimePeriod(timePeriod) > 50400L) 
                            || (S.isNotNull(howToShow) && TimePeriod.getSecondsForHowToShow(howToShow) >= 25200L)
                    ){
                        m_timeSeriesCache.put(key, newData);
                    }
                    processor.onTimeSeriesDataReceived(newData);
                }

            });
        }
    }

    
    public void requestTimeSeries(String conidEx, String timePeriod, final ITimeSeriesDataProcessor processor) {
        requestTimeSeries(new ConidEx(conidEx), timePeriod, processor);
    }
    
    public void requestTimeSeries(ConidEx conidEx, String timePeriod, final ITimeSeriesDataProcessor processor) {
        requestTimeSeries(conidEx, timePeriod, Boolean.FALSE, processor);
    }

    /**
     * Builds a key with a fixed format string and bar count -1; that key also serves as the cache
     * key for the call above.
     */
    public void requestTimeSeries(ConidEx conidEx, String timePeriod, Boolean fxPrecision, final ITimeSeriesDataProcessor processor) {
    	TimeSeriesKey tsKey = new TimeSeriesKey(conidEx, "%c/%v/%t", timePeriod, fxPrecision);
        requestTimeSeries(tsKey, -1, processor);
    }

    public void requestReadOnlyAccessKey(IReadOnlyAccessKeyProcessor processor) {
        ReadOnlyAccessKeyMessage message = new ReadOnlyAccessKeyMessage(processor.requestTimeout());
        ReadOnlyAccessKeyCommand command = new ReadOnlyAccessKeyCommand(processor);
        sendMessage(message, command);
    }

	/**
	 * Each create call replaces the stored instance, so only the most recently created storage is
	 * kept here.
	 */
	public OrdersStorage createOrdersStorage() {
		m_ordersStorage=new OrdersStorage();
		return m_ordersStorage;
	}

	public AlertsStorage createAlertsStorage() {
		m_alertsStorage=new AlertsStorage();
		return m_alertsStorage;
	}
	
	/**
	 * Only storage created without a server id is kept as the shared newsStorage(); the others are
	 * only returned to the caller.
	 */
	public NewsStorage createNewsStorage(String serverId) {
		NewsStorage result = new NewsStorage(serverId);
		if(S.isNull(serverId)) {
			m_newsStorage = result;
		}
		return result;
	}
	
	/**
	 * The first call creates the storage, and each later call clears and returns that same
	 * instance.
	 */
	public AlraFenDataStorage createAlraFenDataStorage() {
		AlraFenDataStorage alraFenDataStorage = m_alraFenDataStorage;
		if(alraFenDataStorage == null) {
			alraFenDataStorage = new AlraFenDataStorage();
			m_alraFenDataStorage = alraFenDataStorage;
		} else {
			alraFenDataStorage.clear();
		}
		return alraFenDataStorage;
	}
	
    /**
     * Returns the request id, or null when the request was not sent.
     */
    public String requestOrderStatus(Long orderId, boolean subscribe, long timeout,
			IOrderStatusProcessor processor) {
		OrderStatusMessage message = OrderStatusMessage.createClientRequest(orderId, subscribe, timeout);
		OrderStatusCommand command = new OrderStatusCommand(processor, subscribe);
		return sendMessage(message, command);
	}

	public OrderStatusRecord createOrderStatusRecord(Long orderId) {
		m_orderStatusRecord=new OrderStatusRecord(orderId);
		return m_orderStatusRecord;
	}

	public String requestRules(String conidExch, char selectedSide, IOrderRulesProcessor processor) {
        OrderRulesMessage message = OrderRulesMessage.createClientRequest(conidExch,selectedSide);
        OrderRulesCommand command=new OrderRulesCommand(processor);
		return sendMessage(message, command);
	}

	public void submitOrder(CreateOrderRequest order, IOrderSubmitResponseProcessor processor) {
		BaseMessage message = OrderSubmitMessage.createRequest(order);
		OrderSubmitCommand command = new OrderSubmitCommand(processor);
        sendMessage(message, command);
	}

	public void submitOrderQuestionConfirm(ConfirmOrderRequest request, IOrderSubmitResponseProcessor processor) {
		BaseMessage message = OrderSubmitMessage.createQuestionResponse(request);
		OrderSubmitCommand command = new OrderSubmitCommand(processor);
		sendMessage(message, command);
	}

	public void requestCancelOrder(CancelOrderMessage request, ICancelOrderProcessor processor) {
		sendMessage(request, new CancelOrderCommand(processor));
	}

	public void requestSign(ArrayList signRequests, ISignResponseProcessor processor) {
		BaseMessage message = FixSignMessage.createBulkRequest(signRequests);
		FixSignCommand command = new FixSignCommand(processor);
		sendMessage(message, command);
	}

	public String requestTrades(String account, int flags, ITradesProcessor processor) {
		TradesCommand command = new TradesCommand(processor);
		BaseMessage message = TradesMessage.createRequest(account, flags);
        return sendMessage(message, command);
	}

	public void requestTrade(String executionId, int flags, ITradeDetailsProcessor processor) {
		TradeDetailsCommand command = new TradeDetailsCommand(processor);
		BaseMessage message = TradeDetailsMessage.createRequest(executionId, flags);
        sendMessage(message, command);
	}
	
	public void requestLinks(String type, ILinksProcessor processor) {
		sendMessage(LinksRequestMessage.createRequest(type), new LinksRequestCommand(processor));
	}

	public void requestPrivateLabelInfo(IPrivateLabelsProcessor processor) {
    	sendMessage(PrivateLabelInfoRequestMessage.createRequest(), new PrivateLabelInfoCommand(processor));
	}	

	public void requestScannerInstrument(boolean predefinedScans, IScannerInstrumentProcessor processor) {
		ScannerInstrumentCommand command = new ScannerInstrumentCommand(processor);
		ScannerInstrumentMessage message = ScannerInstrumentMessage.createClientRequest(predefinedScans);
		sendMessage(message, command);
	}

	/**
	 * Does nothing without a dispatcher. Tablet builds attach the scanner market data command
	 * through a dedicated slot, and other builds use setCommand. Each scan reply updates the
	 * scanner records before the callback receives them.
	 */
	public void requestScanData(ScannerContent scannerContent, final IScannerCallback callback) {
        Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            ScanDataCommand command = new ScanDataCommand(new IScanDataProcessor() {
                public void fail(String reason) {
                    callback.fail(reason);
                }

                public void onScanData(ScanDataResponseMessage msg) {
                    ScannerRecordManager scannerRecordManager = getScannerRecordManager();
                    scannerRecordManager.onScanData(msg);
                    callback.onScanData(scannerRecordManager.columnName(), scannerRecordManager.lastColumnName(), scannerRecordManager.records());
                }
            });
            ScanDataMessage message = ScanDataMessage.createClientRequest(scannerContent);
            MarketDataCommand scanMktDataCommand = getScanMktDataCommand();
            if (BuildId.IS_TABLET) {
                dispatcher.scannerDataCommand(scanMktDataCommand);
            } else {
                dispatcher.setCommand(scanMktDataCommand);
            }

            sendMessage(message, command);
        }
	}


	public void requestNewsDetails(String newsId, long newsRequestFlags, NewsDetailsCommand.INewsDetailsProcessor processor) {
		NewsMessage msg = NewsMessage.createNewsDetailsRequest(newsId, newsRequestFlags);
		sendMessage(msg, new NewsDetailsCommand.SubscribeNewsDetailsCommand(processor));
	}

	public void requestNewsDetailsUnsubscribe(NewsDetailsCommand.INewsDetailsProcessor processor) {
		// An unsubscribe sends a null news id with Long.MAX_VALUE flags, paired with the
		// unsubscribe command.
		NewsMessage msg = NewsMessage.createNewsDetailsRequest(null, Long.MAX_VALUE);
		sendMessage(msg, new NewsDetailsCommand.UnsubscribeNewsDetailsCommand(processor));
	}

	
	/**
	 * These three forward to the current dispatcher. Set and unset log an error when there is
	 * none, and removeCommand quietly does nothing.
	 */
	public void setCommand(ICommand command){
        Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            dispatcher.setCommand(command);
        } else {
            S.err("Can't set command. Dispatcher is null. command:" + command);
        }
    }
    
    public void unsetCommand(ICommand command){
        Dispatcher dispatcher = dispatcher();
        if(dispatcher != null) {
            dispatcher.unsetCommand(command);
        } else {
            S.err("Can't unset command. Dispatcher is null. command:" + command);
        }
    }
    
    public void removeCommand(String requestId) {
        Dispatcher dispatcher = dispatcher();
        if(dispatcher != null) {
            dispatcher.removeCommand(requestId);
        }
    }
    
    /**
     * Clears market data deeply through the shared instance and empties the stored data storage if
     * it exists.
     */
    public void cleanOnMainWin() {
        Control.instance().cleanMktData(true);
        if (m_alraFenDataStorage != null) {
            m_alraFenDataStorage.clear();
        }
    }
    
    /**
     * Runs only with a scanner record manager, a selected account and a dispatcher: it detaches
     * the scanner command, sends an empty scan request and drops the manager without calling its
     * destroy.
     */
    public void unsubscribeScanMktData() {
        Account acc = m_account;
        Dispatcher dispatcher = dispatcher();
        if (m_scannerRecordManager != null && acc != null && dispatcher != null) {
            BaseMessage message = ScanDataMessage.createEmptyClientRequest();
            dispatcher.scannerDataCommand(null);
            sendMessage(message, getScanMktDataCommand());
            m_scannerRecordManager = null;
        }
    }
    
    public void logDispatcherCommandsMapStat(boolean forced) {
        Dispatcher dispatcher = dispatcher();
        if(dispatcher != null) {
            dispatcher.logCommandsMapStat(forced);
        }
    }
    
    public void runFixMessageTimer(String requestId, long timeout) {
        Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            dispatcher.runFixMessageTimer(requestId, timeout);
        } else {
            S.err("Can't run FixmessageTimer: Dispatcher is null");
        }
    }
    
    /**
     * Each contract id is reported once per connection. If the client is not ready to be notified,
     * the id is not recorded, so a later halt notice for it is reported again.
     */
    public void onContractHalted(int conId, String symbol) {
        Integer conIdObj = new Integer(conId);
        
        synchronized (m_haltedConIdMap) {
            if (m_haltedConIdMap.get(conIdObj) == null) {
                S.err("Contract has been halted. ConId=" + conId + ", symbol=" + S.notNull(symbol));
                if (m_contractDataNotifier != null && m_contractDataNotifier.isClientReadyToNotify()) {
                    m_haltedConIdMap.put(conIdObj, symbol);
                    m_contractDataNotifier.onContractHalted(symbol);
                }
            }
        }
    }
    
    public void clearHaltedConids() {
        synchronized(m_haltedConIdMap) {
            m_haltedConIdMap.clear();
        }
    }

	public ArString timezones() {
		return m_timezones;
	}
	
	public MtaDefaults mtaDefaults() {
		return m_mtaDefaults;
	}

	/**
	 * Only fields present in the alert info replace the stored time zones and defaults; null
	 * fields leave the previous values in place.
	 */
	public void saveMtaDefaultsIfNeeded(AlertInfo lastInfo) {
		String timezones = lastInfo.timezones();
		if (timezones != null) {
			m_timezones = StringUtils.stringSplit(timezones, ",");
		}
		String mtaDefaults = lastInfo.mtaDefaults();
		if (mtaDefaults != null) {
			m_mtaDefaults = new MtaDefaults(mtaDefaults);
		}
	}

	/**
	 * Hands the rollover processor to the current dispatcher, or logs an error when none exists.
	 */
	public void setRollowerProcessor(IRolloverProcessor rp) {
		Dispatcher dispatcher = dispatcher();
		if(dispatcher != null){
			dispatcher.rolloverProcessor(rp);
		} else {
			S.err("No dispatched to set rolloverProcessor");
		}
	}
}
