/*
 * Manages one numbered client connection to a server. A connect thread opens a socket through a
 * connection wrapper, takes its input and output streams, starts a StreamReader on the input and
 * reports progress to an IConnectionListener. There are two connect strategies. The basic one
 * walks the wrapper's configs and redirect attempts until a first message arrives. The one used
 * when ConnectionLogic reports hot backup keeps reconnecting until Control reports a login.
 * Outgoing messages go through a lazily started Sender, and incoming commands reach a Dispatcher
 * that can take over the previous connection's commands. disconnect and destroy share the teardown
 * steps, and a ConnectionDestroyTraker runs a callback once all four stop flags are set.
 */
package connect;

import control.Control;

import dumper.FinalazableThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import lang.CL;

import login.LoginMessage;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.BaseDeviceInfo;
import utils.Log;
import utils.S;
import utils.StringUtils;
import utils.SynchronizedBitmask;

public class Connection {
    /**
     * Passed to each StreamReader. The basic connect thread's implementation sets the first-data
     * flag and wakes the thread waiting on its lock.
     */
    public static interface IStreamReaderCallback {
        void dataReceived();
    }

    /**
     * IOException whose message and text are built from the wrapped cause, so the cause must not
     * be null. When the hot-backup thread catches one, it passes finishConnection = true to
     * disconnect, which kills the whole Connection instead of only the current socket.
     */
    public static class FinishConnectionException extends IOException {
        private final Exception m_cause;

        public FinishConnectionException(Exception cause) {
            m_cause = cause;
        }

        @Override
        public String getMessage() {
            return "FinishConnectionException: " + m_cause.getMessage();
        }

        @Override
        public String toString() {
            return "FinishConnectionException: " + m_cause.toString();
        }
    }

    /**
     * Basic connect thread. It runs once through configs and redirect rounds and ends after the
     * first message arrives, after all attempts fail, or when the Connection is destroyed.
     * dataReceived feeds isNoDataDuringRedirect and isDataReceived.
     */
    private class ConnectThread extends FinalazableThread {
        /**
         * Written by the reader callback under the local lock and read by the waiting loop and by
         * other threads through dataReceived, hence volatile.
         */
        private volatile boolean m_dataRecieved;

        public boolean dataReceived() {
            return m_dataRecieved;
        }

        public ConnectThread() {
            // The thread name is "CT-" plus the connection id, e.g. "CT-3" for the fourth
            // Connection created, since the counter starts at 0.
            super(StringUtils.concatAll("CT-", Long.toString(m_connectId)));
        }

        @Override
        protected void runGuardedInt() {
            String connDetails = m_connectionParams.toString();
            boolean redirecting = m_connectionParams.redirected();
            log(StringUtils.concatAll("Opening Connection to: ", connDetails));
            BaseDeviceInfo di = BaseDeviceInfo.instance();
            boolean haveCoverage = di.haveCoverage();
            // Without coverage no socket is tried. disconnect then kills the Connection and
            // reports a no-coverage failure with code ERROR_1.
            if (!haveCoverage) {
                CommunicationFailure fail = new CommunicationFailure(m_connectionParams, NO_COVERAGE_MSG,
                        "Not sufficient coverage",
                        CommunicationFailure.ERROR_1, true, true);
                disconnect(fail);
            } else {
                // Records whether the last failure was a first-message timeout. The generic catch
                // passes it to onDisconnect, which then reports ERROR_TIMEOUT instead of ERROR_1,
                // unless this is a redirect with no data.
                boolean timeout = false;
                S.log(StringUtils.concatAll("Start connect to ", connDetails), true);
                try {
                    final BaseConnectionWrapper connWrapper = getConnectionWrapper();
                    int attempts = 0;
                    IOException err = null;
                    // Monitor shared by the callback on the reader thread and this thread's timed
                    // wait. The callback's notify ends the wait early when the first message
                    // arrives.
                    final Object lock = new Object();
                    IStreamReaderCallback callback = new IStreamReaderCallback() {
                        @Override
                        public void dataReceived() {
                            synchronized (lock) {
                                m_dataRecieved = true;
                                lock.notify();
                            }
                            // Each data event also tells the wrapper that the current config
                            // produced a working connection.
                            connWrapper.saveOkConnection();
                        }
                    };
                    long timeStamp = System.currentTimeMillis();
                    // More than one config changes how attempts are counted and disables the
                    // elapsed-time limit in redirectMaxAttemptExceeded.
                    boolean multipleConfigConnect = connWrapper.configCount() > 1;
                    long lastLoginTime = m_connectionParams.lastLoginTime();
                    // The loop keeps going while configs remain. When redirecting and not yet
                    // connected, it also keeps going until the attempt or time limit is reached.
                    // With one config, the first pass uses it up and later passes run only through
                    // the redirect clause.
                    while (connWrapper.hasNextConfig() || (!m_connected && redirecting
                            && !redirectMaxAttemptExceeded(attempts, timeStamp, multipleConfigConnect, lastLoginTime))) {
                        long redirectStart = System.currentTimeMillis();
                        if (m_destroyed) {
                            if (S.extLogEnabled()) {
                                S.log("Connection already destroyed (socket not opened)");
                            }
                            return;
                        }
                        // Cleared before each attempt so a flag left by an earlier socket cannot
                        // end this attempt's wait.
                        m_dataRecieved = false;
                        connWrapper.nextConfig();
                        // Counts redirect rounds, not configs. With redirecting and three configs,
                        // passes one to three leave attempts at 1, 1 and 2, because only the first
                        // pass and the pass that uses up the last config increment it.
                        if (attempts == 0 || !redirecting || !multipleConfigConnect || !connWrapper.hasNextConfig()) {
                            attempts++;
                        }
                        try {
                            connWrapper.openSocket();
                        } catch (IOException ioe) {
                            S.warning(StringUtils.concatAll(" connection failed  : ", Log.errorDetails(ioe)));
                            err = ioe;
                            timeout = false;
                            // Without redirect, a failed open just moves to the next config. With
                            // redirect it carries on to ask for the input stream, and a null
                            // stream leads to the pause-and-retry branch below.
                            if (!redirecting)
                                continue;
                            // else fall through
                        }
                        log(StringUtils.concatAll("ConnectionWrapper OK: ", connWrapper));
                        m_inputStream = connWrapper.getInputStream();
                        log(StringUtils.concatAll("inputStream OK: ", m_inputStream));
                        // With redirecting, a missing input stream means this round got no socket.
                        // The round is padded to REDIRECT_TIME before looping, so a round that
                        // took 300 ms sleeps REDIRECT_TIME minus 300 ms.
                        if (redirecting && m_inputStream == null) {
                            long getSocketTime = System.currentTimeMillis() - redirectStart;
                            S.log(StringUtils.concatAll("Redirection 'get socket' attempt #",
                                    String.valueOf(attempts), "; take(ms)=", String.valueOf(getSocketTime)), true);
                            if (getSocketTime < Timeouts.REDIRECT_TIME)
                                Thread.sleep(Timeouts.REDIRECT_TIME - getSocketTime);
                            continue;
                        }
                        m_outputStream = connWrapper.getOutputStream();
                        log(StringUtils.concatAll("outputStream OK: ", m_outputStream));
                        // Set before any data arrives, so sendMessage and write can use the
                        // streams at once. It also turns off the redirect clause of the loop
                        // condition.
                        m_connected = true;
                        S.log(StringUtils.concatAll("Connected to ", connDetails), true);
                        String name = StringUtils.concatAll("SR-", Long.toString(m_connectId));
                        // The reader gets this Connection and the callback, and its data events
                        // set m_dataRecieved and wake the wait below.
                        m_streamReader = new StreamReader(name, Connection.this, m_inputStream, callback);
                        m_streamReader.start();
                        if (S.extLogEnabled()) {
                            S.log(StringUtils.concatAll("StreamReader STARTED: ", name));
                        }

                        di.localAddress(connWrapper.getLocalAddress());
                        Control ctrlIntf = Control.instance();
                        ctrlIntf.setServerHostName(connWrapper.getRemoteHostName());
                        ctrlIntf.setServerIpAddress(connWrapper.getRemoteAddress());
                        // Skipped once destroy has marked the Connection, so its listener gets no
                        // connect notice after destruction.
                        if (!m_destroyed)
                            m_connectionListener.onConnected(m_connectId);
                        // The flag is checked inside the same lock the callback uses to set it, so
                        // a notify that happened before the wait is not missed.
                        synchronized (lock) {
                            if (!m_dataRecieved) {
                                int waitAttempts;
                                do {
                                    // Snapshot of the count for this wait round. It drives the
                                    // redirect limit check and becomes attempts again when the
                                    // loop exits.
                                    waitAttempts = attempts;
                                    long waitStart = System.currentTimeMillis();
                                    try {
                                        if (m_destroyed) {
                                            if (S.extLogEnabled()) {
                                                S.log(
                                                        "Connection already destroyed (data not recieved, no waiting needed)");
                                            }
                                            return;
                                        }
                                        if (S.extLogEnabled()) {
                                            S.log("data not yet received - waiting first message");
                                        }
                                        // Wakes on timeout, on notify, or spuriously. The flag is
                                        // re-read afterwards instead of trusting the wake-up.
                                        lock.wait(Timeouts.FIRST_MESSAGE_TIMEOUT);
                                        // When redirecting over several configs and the last
                                        // config has produced no data, the wrapper is rewound to
                                        // its first config, unless the limit is already hit, so
                                        // the outer loop can cycle through them again.
                                        if (!m_dataRecieved && redirecting && multipleConfigConnect
                                                && !connWrapper.hasNextConfig())
                                            if (!redirectMaxAttemptExceeded(waitAttempts, timeStamp,
                                                    multipleConfigConnect, lastLoginTime))
                                                connWrapper.resetConfig();

                                        if (S.extLogEnabled())
                                            S.log(
                                                    StringUtils.concatAll("waiting first message completed: dataRecieved=",
                                                            String.valueOf(m_dataRecieved)));
                                    } catch (InterruptedException e) {
                                        if (S.extLogEnabled())
                                            S.log(StringUtils.concatAll("Interrupted while waiting: ", e));
                                        // An interrupt, such as the one from stopConnectThread,
                                        // ends the thread here without calling disconnect or the
                                        // listener.
                                        return;
                                    }
                                    if (redirecting) {
                                        S.log("Redirection 'get data' attempt #" + waitAttempts
                                                + "; take(ms)=" + (System.currentTimeMillis() - waitStart), true);
                                    }
                                    // Without redirect there is a single wait. With redirect the
                                    // loop repeats, raising attempts by one each round, until data
                                    // arrives or the limit check on the snapshot says stop.
                                    if (!redirecting || m_dataRecieved) {
                                        attempts = waitAttempts;
                                        break;
                                    }
                                    attempts = waitAttempts + 1;
                                } while (!redirectMaxAttemptExceeded(waitAttempts, timeStamp, multipleConfigConnect,
                                        lastLoginTime));
                            }
                        }
                        // No first message arrived. This socket is torn down but the Connection
                        // stays alive, since m_destroyed is untouched, and the listener hears of a
                        // timeout before the next loop pass.
                        if (!m_dataRecieved) {
                            if (!m_destroyed) {
                                if (S.extLogEnabled())
                                    S.log("No data recieved, cleanup and disconnect");
                                // The NULL tracker means this partial cleanup does no destroy
                                // bookkeeping.
                                stopStreamReader(ConnectionDestroyTraker.NULL);
                                closeInputStream();
                                closeOutputStream();
                                closeConnection();
                                m_connected = false;
                                err = new IOException(StringUtils.concatAll("Connection timeout:", connDetails));
                                timeout = true;
                                // The code is ERROR_REDIRECT when the params are redirected and no
                                // data arrived, otherwise NOTIFICATION_TIMEOUT.
                                m_connectionListener.onDisconnected(CommunicationFailure.createCommonMessage(
                                        m_connectionParams, err.getMessage(),
                                        isNoDataDuringRedirect() ? CommunicationFailure.ERROR_REDIRECT : CommunicationFailure.NOTIFICATION_TIMEOUT));
                                continue;
                            } else {
                                if (S.extLogEnabled()) {
                                    S.log("No data recieved, connection already destroyed");
                                }
                                return;
                            }
                        } else {
                            if (S.debugEnabled()) {
                                S.debug("Data recieved, finishing ConnectThread");
                            }

                            break;
                        }
                    }
                    // m_streamReader stays null only if no pass ever got an input stream. The
                    // wrapper then builds an exception from the attempt count and last error, and
                    // the generic catch below reports it.
                    if (m_streamReader == null)
                        throw connWrapper.getException(attempts, err);
                } catch (InterruptedIOException e) {
                    String errStr = StringUtils.concatAll("Interrupted connecting to: ", connDetails, ": ",
                            e.getMessage());
                    S.err(errStr, e);
                    log(errStr);
                    disconnect(CommunicationFailure.createInternalNonErrorMessage(m_connectionParams, errStr));
                } catch (Exception e) {
                    String errStr = StringUtils.concatAll("Error on connecting to ", connDetails, " - ",
                            Log.errorDetails(e));
                    S.err(errStr, e);
                    log(errStr);
                    // onDisconnect(String, boolean) picks ERROR_REDIRECT, ERROR_TIMEOUT or ERROR_1
                    // from the redirect state and the timeout flag.
                    onDisconnect(errStr, timeout);
                }
            }
        }
    }

    /**
     * Hot-backup connect thread. Each pass opens one socket, then polls Control.isLoggedIn every
     * POLLING_INTERVAL until login succeeds or m_authTimeoutMonitor times out. Here success means
     * login, not first data, and failed passes loop back to reconnect.
     */
    private class ConnectThreadAdv extends ConnectThread {
        /**
         * Returned by dataReceived in place of the parent's flag, so isNoDataDuringRedirect and
         * isDataReceived see login completion for this thread.
         */
        private volatile boolean m_authFinished;

        @Override
        public boolean dataReceived() {
            return m_authFinished;
        }

        public ConnectThreadAdv() {
            super();
        }

        @Override
        protected void runGuardedInt() {
            if (S.extLogEnabled())
                S.log("Connection thread started");
            IConnectionLogic cLogic = ConnectionLogic.instance();
            BaseDeviceInfo di = BaseDeviceInfo.instance();
            // attempt only numbers the reader threads. ConnectionLogic keeps its own attempt count
            // for the UI.
            for (int attempt = 0; isAlive() && active(); ++attempt) {
                boolean haveCoverage = di.haveCoverage();
                if (haveCoverage)
                    cLogic.onReconnectionAttempt();
                try {
                    // The pause runs before coverage is acted on, so a no-coverage pass may sleep
                    // first. An interrupt while covered ends the loop, while without coverage it
                    // falls through to the no-coverage disconnect.
                    waitIfNeeded(cLogic, haveCoverage);
                } catch (InterruptedException e1) {
                    S.log("Interruped while sleeping between reconnect attempt", true);
                    if (haveCoverage)
                        break;
                }
                // No coverage ends the thread after reporting, and there is no retry from here.
                if (!haveCoverage) {
                    cLogic.noCoverageOnReconnect();
                    CommunicationFailure fail = new CommunicationFailure(m_connectionParams, NO_COVERAGE_MSG,
                            "Not sufficient coverage",
                            CommunicationFailure.ERROR_1, true, true);
                    disconnect(fail);
                    break;
                }
                boolean finishConnection = false;
                String connDetails = m_connectionParams.toString();
                String intErrMsg = null;
                try {
                    S.log(StringUtils.concatAll("Start connect to ", connDetails), true);
                    final BaseConnectionWrapper connWrapper = getConnectionWrapper();
                    if (m_destroyed) {
                        if (S.extLogEnabled())
                            S.log("Connection already destroyed (socket not opened)");
                        break;
                    }
                    // Reset per pass so an earlier login does not count for this socket.
                    m_authFinished = false;

                    // connection attempt
                    cLogic.onOpeningSocket();
                    notifyConnecting(cLogic);

                    connWrapper.openSocket();
                    initConnection(connWrapper, connDetails);
                    // The name includes the pass number, e.g. "SR-3-2" for connection 3's third
                    // pass.
                    String name = StringUtils.concatAll("SR-", Long.toString(m_connectId) + "-" + attempt);
                    // NULL_CALLBACK is used because this thread polls for login instead of waiting
                    // on data events.
                    m_streamReader = new StreamReader(name, Connection.this, m_inputStream, NULL_CALLBACK);
                    m_streamReader.start();
                    if (S.extLogEnabled())
                        S.log(StringUtils.concatAll("StreamReader STARTED: ", name));

                    di.localAddress(connWrapper.getLocalAddress());
                    Control ctrlIntf = Control.instance();
                    ctrlIntf.setServerHostName(connWrapper.getRemoteHostName());
                    ctrlIntf.setServerIpAddress(connWrapper.getRemoteAddress());

                    // Copied to a local because disconnect can null the field between the check
                    // and the call.
                    IConnectionListener connectionListener = m_connectionListener;
                    if (!m_destroyed && connectionListener != null)
                        connectionListener.onConnected(m_connectId);
                    // wait for auth finish
                    m_authTimeoutMonitor.activate();
                    try {
                        while (isAlive() && active() && !m_authTimeoutMonitor.isTimeout()
                                && !ctrlIntf.isLoggedIn()) {
                            sleep(POLLING_INTERVAL);
                        }
                        // Login ends the reconnect loop and leaves the socket and reader running.
                        if (ctrlIntf.isLoggedIn()) {
                            m_authFinished = true;
                            break;
                        }

                        if (m_destroyed) {
                            if (S.extLogEnabled())
                                S.log("Auth not finished, connection already destroyed");
                            break;
                        }
                        // Reached when polling stopped on auth timeout or because the thread is no
                        // longer alive or active. The alive check below exits before this is
                        // reported in the second case.
                        intErrMsg = "Auth not finished in allowed time";
                        // cleanup
                        m_authTimeoutMonitor.deactivate();
                        if (S.extLogEnabled())
                            S.log(intErrMsg);
                    } catch (InterruptedException e) {
                        intErrMsg = StringUtils.concatAll("ConnectionThread interrupted while waiting auth finish : ",
                                e);
                        if (S.extLogEnabled())
                            S.log(intErrMsg);
                    }
                } catch (InterruptedIOException e) {
                    intErrMsg = StringUtils.concatAll("Interrupted connecting to: ", connDetails, ": ",
                            e.getMessage());
                    S.err(intErrMsg);
                    log(intErrMsg);
                } catch (IOException e) {
                    // Only FinishConnectionException kills the whole Connection. Other I/O errors
                    // drop this socket and leave the thread looping.
                    if (e instanceof FinishConnectionException)
                        finishConnection = true;
                    intErrMsg = StringUtils.concatAll("Error on connecting to (finishConnection=" + finishConnection + ") ", connDetails, " - ",
                            Log.errorDetails(e));
                    S.err(intErrMsg);
                    log(intErrMsg);
                }
                if (!isAlive() || !active()) {
                    S.log("connection thread is interrupted - dont try to reconnect anymore", true);
                    break;
                }
                // With finishConnection false, disconnect(msg, false) closes the streams and
                // wrapper and notifies the listener. It keeps the listener, this thread and
                // m_destroyed unchanged, so the next pass can reconnect.
                if (intErrMsg != null) {
                    disconnect(CommunicationFailure.createCommonMessage(m_connectionParams, intErrMsg,
                            m_connectionParams.redirected() ? CommunicationFailure.ERROR_REDIRECT : CommunicationFailure.ERROR_NO_RECONNECT),
                            finishConnection);
                }
                if (!isAlive() || !active())
                    break;

                // Redirected params are reused, otherwise ConnectionLogic supplies the next ones.
                // Clearing the wrapper makes getConnectionWrapper build a new one from the current
                // params.
                if (!m_connectionParams.redirected())
                    m_connectionParams = cLogic.getNextConnectionParams();
                m_connectionWrapper = null;
            }
            if (S.extLogEnabled())
                S.log("Connection thread finished");
        }

        /**
         * Chooses the pause before a pass: ConnectionLogic's timeout when covered, none on the
         * first UI attempt without coverage, otherwise WAINT_ON_NO_CONNECTION (10000 ms). A pause
         * of zero or less skips both the notice and the sleep.
         */
        private void waitIfNeeded(IConnectionLogic cLogic, boolean haveCoverage) throws InterruptedException {
            int connectionAttempt = cLogic.connectionAttemptForUI();
            long timeout;
            if (haveCoverage)
                timeout = cLogic.getTimeout();
            else if (connectionAttempt == 1)
                timeout = 0;// no longer wait for 10s if no coverage during first attempt
            else
                timeout = WAINT_ON_NO_CONNECTION;

            if (timeout > 0) {
                notifyWaitingBeforeNextAttempt(connectionAttempt, cLogic, timeout);
                sleep(timeout);
            }
        }

        private void notifyWaitingBeforeNextAttempt(int connectionAttempt, IConnectionLogic cLogic, long waitTime) {
            // Fills the localized attempt template with the number, then appends the next-attempt
            // text. The deadline passed is now plus the wait, for a countdown.
            String attemptStr = CL.unite(ATTEMPT_STR, new String[] { String.valueOf(connectionAttempt) })
                    .trim();
            String nextAttemptStr = StringUtils.concatAll(attemptStr, " ", NEXT_ATTEMPT_IN);
            cLogic.notifyProgress(nextAttemptStr, null, System.currentTimeMillis() + waitTime);
        }

        /**
         * The first UI attempt shows the generic server text and later ones show the real host.
         * From the second attempt on, only the countdown text is sent, with null in the second
         * slot. The deadline is now plus socketOpenTimeout.
         */
        private void notifyConnecting(IConnectionLogic cLogic) {
            int connectionAttempt = cLogic.connectionAttemptForUI();
            String host;
            if (connectionAttempt > 1)
                host = m_connectionParams.host();
            else
                host = SERVER;
            String textNoCountdown = CL.unite(CONNECTING_STR, new String[] { host });
            String textWithCountdown = StringUtils.concatAll(textNoCountdown, CON_SECONDS);
            if (connectionAttempt > 1)
                textNoCountdown = null;

            cLogic.notifyProgress(textWithCountdown, textNoCountdown,
                    System.currentTimeMillis() + cLogic.socketOpenTimeout());
        }

        /**
         * Stores both streams from the opened wrapper and marks the Connection connected before
         * the reader starts, so sendMessage and write can use them.
         */
        private void initConnection(BaseConnectionWrapper connWrapper, String connDetails) throws IOException {
            log(StringUtils.concatAll("ConnectionWrapper OK: ", connWrapper));
            m_inputStream = connWrapper.getInputStream();
            log(StringUtils.concatAll("inputStream OK: ", m_inputStream));
            m_outputStream = connWrapper.getOutputStream();
            log(StringUtils.concatAll("outputStream OK: ", m_outputStream));
            m_connected = true;
            S.log(StringUtils.concatAll("Connected to ", connDetails), true);
        }
    }

    private static final int POLLING_INTERVAL = 1000;
    /**
     * Limits for redirectMaxAttemptExceeded. The first applies when LoginMessage.logedInFor24Hours
     * returns true for the last login time, and the second when it returns false.
     */
    private static final int REDIRECT_MAX_ATTEMPT = 4;
    private static final int REDIRECT_MAX_ATTEMPT_IF_LOGGED_24H_AGO = 2;
    /**
     * Milliseconds slept before a pass without coverage, except on the first UI attempt.
     */
    private static final int WAINT_ON_NO_CONNECTION = 10000;
    /**
     * Localized texts are fetched once, when the class loads.
     */
    private static final String CONNECTING_STR = CL.get(CL.CONNECTING);
    private static final String NEXT_ATTEMPT_IN = CL.get(CL.NEXT_RECONNECT_IN);
    private static final String SERVER = CL.get(CL.SERVER);
    private static final String CON_SECONDS = CL.get(CL.CONNECTING_SECONDS);
    private static final String ATTEMPT_STR = CL.get(CL.ATTEMPT);
    /**
     * Ignores data events. It serves readers whose connect thread does not wait for a first
     * message.
     */
    private static final IStreamReaderCallback NULL_CALLBACK = new IStreamReaderCallback() {

        @Override
        public void dataReceived() {
        }
    };

    private static final String NO_COVERAGE_MSG = CL.get(CL.NO_COVERAGE_MSG);
    /**
     * Source of m_connectId. Each constructor takes the current value, then increments it, so ids
     * run 0, 1, 2.
     */
    private static long s_connectCounter = 0;

    private final long m_connectId;
    private final AuthTimeoutMonitor m_authTimeoutMonitor = new AuthTimeoutMonitor();
    private ConnectionParams m_connectionParams;
    /**
     * Chosen once in the constructor and still read through dataReceived after the thread has
     * ended.
     */
    private ConnectThread m_connectThread;
    private Data m_data;
    private Dispatcher m_dispatcher;

    // connection state reflecting fields
    private boolean m_connected;
    // streams
    private InputStream m_inputStream;

    private OutputStream m_outputStream;

    // stream reader
    private StreamReader m_streamReader;

    /**
     * Set by destroy and by a killing disconnect. The connect threads, log and disconnect check it
     * before doing further work or calling the listener.
     */
    private volatile boolean m_destroyed;

    /**
     * Until startDispatcher sets this, dispatcher() returns null.
     */
    private volatile boolean m_dispatcherStarted;

    // connection listener
    private IConnectionListener m_connectionListener;

    // connection wrapper
    private BaseConnectionWrapper m_connectionWrapper;

    // message sender thread
    private Sender m_sender;

    private String m_serverName;

    /**
     * Creates the connect thread (the hot-backup variant if ConnectionLogic asks for it) and a new
     * Dispatcher named "IN-" plus the id. Commands from the old connection's dispatcher are
     * transferred to it. Nothing starts until connect and startDispatcher are called.
     */
    public Connection(ConnectionParams connectionParams, Connection oldConnection) {
        m_connectId = s_connectCounter++;
        m_connectionParams = connectionParams;
        m_connectThread = ConnectionLogic.instance().useHotBackup() ? new ConnectThreadAdv() : new ConnectThread();
        m_data = new Data();

        Dispatcher newDispatcher = new Dispatcher(StringUtils.concatAll("IN-", Long.toString(m_connectId)), m_data);
        if (oldConnection != null && oldConnection.m_dispatcher != null) {
            newDispatcher.transferCommands(oldConnection.m_dispatcher);
        }

        m_dispatcher = newDispatcher;
    }

    public Data data() {
        return m_data;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public AuthTimeoutMonitor authTimeoutMonitor() {
        return m_authTimeoutMonitor;
    }

    public ConnectionParams connectionParams() {
        return m_connectionParams;
    }

    public BaseConnectionWrapper connectionWrapper() {
        return m_connectionWrapper;
    }

    public Dispatcher dispatcher() {
        return m_dispatcherStarted ? m_dispatcher : null;
    }

    public void serverName(String serverName) {
        m_serverName = serverName;
    }

    /**
     * Synchronized with write and disconnect. The Sender starts on the first message sent while
     * connected. Each message is tagged with the server name, which is ISERVER_NAME until
     * serverName sets one. When not connected, the message is only logged and dropped.
     */
    public synchronized void sendMessage(BaseMessage message) {
        if (m_connected) {
            if (m_sender == null) {
                m_sender = new Sender(StringUtils.concatAll("OUT-", Long.toString(m_connectId)), this);
                m_sender.start();
            }
            String server = m_serverName == null ? ConnectionParams.ISERVER_NAME : m_serverName;
            message.add(FixTags.SERVER_NAME.mkTag(server));
            m_sender.queueMessage(message);
        } else if (S.extLogEnabled()) {
            S.log(StringUtils.concatAll("unable to send message: not connected; ", message));
        }
    }

    /**
     * The listener is set before the thread starts so the thread sees it. Thread.start throws
     * IllegalThreadStateException on a second call, so connect can be called only once per
     * Connection.
     */
    public synchronized void connect(IConnectionListener connectionListener) {
        m_connectionListener = connectionListener;
        // start new connect thread
        m_connectThread.start();
    }

    /**
     * Without a wrapper, because it was never opened or was already closed, the reader's error is
     * reported as not handled (false).
     */
    public boolean processStreamReaderIOException(IOException ioException) {
        return m_connectionWrapper != null ? m_connectionWrapper.processStreamReaderIOException(ioException) : false;
    }

    private boolean isNoDataDuringRedirect() {
        // true when no data was received while a redirect is in progress
        boolean noDataRecieved = (m_connectThread != null) ? !m_connectThread.dataReceived() : true;
        return noDataRecieved && m_connectionParams != null && m_connectionParams.redirected();
    }

    public boolean isDataReceived() {
        return m_connectThread != null ? m_connectThread.dataReceived() : false;
    }

    public void onNoCoverage(String optionalMessage) {
        disconnect(CommunicationFailure.noCoverageError(m_connectionParams, optionalMessage,
                CommunicationFailure.ERROR_1));
    }

    /**
     * If Control reports a logout was sent, the disconnect is a NOT_ERROR notice. Otherwise it is
     * ERROR_REDIRECT when redirecting without data, or ERROR_1.
     */
    public void onDisconnect(String message) {
        disconnect(Control.instance().logoutSent()
                ? new CommunicationFailure(m_connectionParams, message,
                        "Logout sent in progress", CommunicationFailure.NOT_ERROR, false, true)
                : CommunicationFailure.createCommonMessage(m_connectionParams, message,
                        isNoDataDuringRedirect() ? CommunicationFailure.ERROR_REDIRECT : CommunicationFailure.ERROR_1));
    }

    public void disconnectDueToInactivity() {
        disconnect(CommunicationFailure.createCommonMessage(m_connectionParams, "PAUSE",
                CommunicationFailure.ERROR_NO_RECONNECT));
    }

    private void onDisconnect(String message, boolean needClear) {
        disconnect(CommunicationFailure.createCommonMessage(m_connectionParams, message,
                (isNoDataDuringRedirect() ? CommunicationFailure.ERROR_REDIRECT
                        : (needClear ? CommunicationFailure.ERROR_TIMEOUT : CommunicationFailure.ERROR_1))));
    }

    public synchronized void disconnect(CommunicationFailure msg) {
        disconnect(msg, true);
    }

    /**
     * Teardown shared by every failure path, and it returns at once after destruction.
     * killConnection also drops the listener, interrupts the connect thread and finally sets
     * m_destroyed. Without it, the Connection stays usable by its connect thread. The listener is
     * captured first so it is still notified, but only if msg.mustNotify(), with the params filled
     * in when missing.
     */
    private synchronized void disconnect(CommunicationFailure msg, boolean killConnection) {
        if (S.extLogEnabled())
            S.log(StringUtils.concatAll("Connection.disconnect [", Long.toString(m_connectId),
                    "] [" + killConnection + "]", msg));
        if (m_destroyed) {
            if (S.extLogEnabled())
                S.log("Already destroyed");
            return;
        }

        IConnectionListener connectionListener = m_connectionListener;
        ConnectionDestroyTraker connectionDestroyTracker = ConnectionDestroyTraker.NULL;
        if (killConnection) {
            //forbid any further callbacks
            m_connectionListener = null;

            stopConnectThread(connectionDestroyTracker);
        }

        stopStreamReader(connectionDestroyTracker);
        destroySender();
        closeInputStream();
        closeOutputStream();
        closeConnection();
        m_connected = false;
        m_serverName = null;
        if (!m_destroyed && connectionListener != null && msg.mustNotify()) {
            if (msg.connectionParams() == null) {
                msg.connectionParams(m_connectionParams);
            }
            connectionListener.onDisconnected(msg);
        }
        // Set only after notifying, so the listener runs before the destroyed guards in log and
        // elsewhere start refusing.
        if (killConnection)
            m_destroyed = true;
    }

    /**
     * Returns true only when the bytes were written and flushed. When not connected, it
     * disconnects with an internal non-error message and returns false. A stream exception is
     * caught, logged and turned into onDisconnect(String).
     */
    public synchronized boolean write(byte[] bytez, String logText, boolean needLog) throws IOException {
        boolean success = false;
        if ((!m_connected) || (m_outputStream == null)) {
            String msg = "Unable send bytes - not connected";
            S.err(StringUtils.concatAll(msg, " (connected=", String.valueOf(m_connected), ", destroyed=",
                            String.valueOf(m_destroyed),
                            ")"));
            disconnect(CommunicationFailure.createInternalNonErrorMessage(null, msg));
        } else {
            try {
                m_outputStream.write(bytez);
                m_outputStream.flush();
                if (needLog)
                    S.log(logText, true);
                success = true;
            } catch (Exception e) {
                String details = Log.errorDetails(e);
                S.err("unable to send message: " + details, e);
                onDisconnect(details);
            }
        }
        return success;
    }

    /**
     * After a logout, the Sender is asked to flush and die. The calling thread then waits up to
     * 2000 ms on this Connection's monitor, which releases the lock so other synchronized calls
     * can run, and a notify on this Connection ends the wait early. Otherwise the Sender is
     * interrupted. Either way the field is cleared, so the next sendMessage creates a new Sender.
     */
    private void destroySender() {
        if (m_sender != null) {
            if (m_sender.isAlive()) {
                if (Control.instance().logoutSent()) {
                    m_sender.flushAndDie();
                    try {
                        synchronized (this) {
                            wait(2000);
                        }
                    } catch (InterruptedException e) {
                        S.log("Wait on flush and die interrupted", true);
                    }
                } else {
                    m_sender.interrupt();
                }
            }
            m_sender = null;
        }
    }

    /**
     * Built lazily from the current params. closeConnection and the hot-backup loop clear it so
     * the next call builds a fresh wrapper.
     */
    private BaseConnectionWrapper getConnectionWrapper() throws IOException {
        if (m_connectionWrapper == null)
            m_connectionWrapper = BaseConnectionWrapper.instance(m_connectionParams);
        return m_connectionWrapper;
    }

    /**
     * When logedInFor24Hours returns false the limit is 2, so an attempt count of 2 stops. With a
     * single config, REDIRECT_MAX_TIME elapsed since startTime also stops, whatever the count.
     */
    private static boolean redirectMaxAttemptExceeded(int attempt, long startTime, boolean multipleConfigConnect,
            long lastLoginTime) {
        int max;
        if (!LoginMessage.logedInFor24Hours(lastLoginTime))
            max = REDIRECT_MAX_ATTEMPT_IF_LOGGED_24H_AGO;
        else
            max = REDIRECT_MAX_ATTEMPT;
        return attempt >= max
                || (!multipleConfigConnect && (System.currentTimeMillis() - startTime) >= Timeouts.REDIRECT_MAX_TIME);
    }

    /**
     * With a real tracker, the reader itself sets STREAM_READER_STOPPED through registration. A
     * missing reader sets it immediately, and only a live reader is interrupted.
     */
    private void stopStreamReader(ConnectionDestroyTraker onDone) {
        if (m_streamReader != null) {
            if (ConnectionDestroyTraker.isNotNull(onDone))
                m_streamReader.registerDestroyTracker(onDone, ConnectionDestroyTraker.STREAM_READER_STOPPED);

            if (m_streamReader.isAlive()) {
                if (S.extLogEnabled())
                    S.log("Started to interrupt StreamReader.");
                m_streamReader.interrupt();
            }
        } else
            onDone.setState(ConnectionDestroyTraker.STREAM_READER_STOPPED);
    }

    /**
     * Close errors are logged and the field is cleared anyway, so a second call does nothing. The
     * other close helpers follow the same pattern.
     */
    private void closeInputStream() {
        if (m_inputStream != null) {
            try {
                m_inputStream.close();
            } catch (Exception e) {
                S.err(StringUtils.concatAll("Error closing input stream - ", e));
            }
            m_inputStream = null;
        }
    }

    private void closeConnection() {
        if (m_connectionWrapper != null) {
            try {
                m_connectionWrapper.close();
            } catch (Exception e) {
                S.err(StringUtils.concatAll("Error closing connection wrapper - ", e));
            }
            m_connectionWrapper = null;
        }
    }

    private void closeOutputStream() {
        if (m_outputStream != null) {
            try {
                m_outputStream.close();
            } catch (Exception e) {
                S.err(StringUtils.concatAll("Error closing output stream - ", e));
            }
            m_outputStream = null;
        }
    }

    private void log(String msg) {
        IConnectionListener connectionListener = m_connectionListener;
        if (!m_destroyed && connectionListener != null)
            connectionListener.log(msg);
    }

    /**
     * Collects four stop flags and runs the done Runnable once, when all are set, on whichever
     * thread sets the last one. NULL has no Runnable, so its flags trigger nothing.
     */
    public static class ConnectionDestroyTraker extends SynchronizedBitmask {
        private Runnable m_done;
        static final long CONN_STOPPED = 0x0000000000000001L;
        static final long DESTROY_FINISHED = 0x0000000000000002L;
        static final long STREAM_READER_STOPPED = 0x0000000000000004L;
        static final long DISPATCHER_STOPPED = 0x0000000000000008L;
        private static final long ALL_DONE = CONN_STOPPED | DESTROY_FINISHED | STREAM_READER_STOPPED
                | DISPATCHER_STOPPED;
        public static final ConnectionDestroyTraker NULL = new ConnectionDestroyTraker(null);

        public ConnectionDestroyTraker(Runnable done) {
            m_done = done;
        }

        @Override
        public void setState(long mask) {
            super.setState(mask);
            checkDone();
        }

        /**
         * The Runnable is taken and cleared under the lock and run outside it, so concurrent
         * setState calls cannot run it twice.
         */
        private void checkDone() {
            Runnable toExecute = null;
            synchronized (lock()) {
                if (isStateSet(ALL_DONE) && m_done != null) {
                    toExecute = m_done;
                    m_done = null;
                }
            }
            if (toExecute != null)
                toExecute.run();
        }

        /**
         * Treats both Java null and the NULL sentinel as no tracker, and callers skip registration
         * for either.
         */
        static boolean isNotNull(ConnectionDestroyTraker onDone) {
            return onDone != null && onDone != NULL;
        }
    }

    /**
     * Not synchronized. m_destroyed is set first so running threads stop at their next check, then
     * the thread, reader, sender, streams and dispatcher are stopped in turn. The finally block
     * sets DESTROY_FINISHED even if a step throws, so the tracker can still complete.
     */
    public void destroy(ConnectionDestroyTraker onDone) {
        try {
            if (S.extLogEnabled())
                S.log(
                        StringUtils.concatAll("Connection destroyed [", Long.toString(m_connectId), "]"));
            m_destroyed = true;

            stopConnectThread(onDone);
            stopStreamReader(onDone);
            destroySender();
            closeInputStream();
            closeOutputStream();
            stopDispatcher(onDone);
        } finally {
            if (onDone != null)
                onDone.setState(ConnectionDestroyTraker.DESTROY_FINISHED);
        }
    }

    /**
     * The field is read under the monitor, but the interrupt happens outside it. With a real
     * tracker, the thread reports CONN_STOPPED itself through registration.
     */
    private void stopConnectThread(ConnectionDestroyTraker onDone) {
        final ConnectThread connectThread;
        synchronized (this) {
            connectThread = m_connectThread;
        }
        if (connectThread != null) {
            if (ConnectionDestroyTraker.isNotNull(onDone))
                connectThread.registerDestroyTracker(onDone, ConnectionDestroyTraker.CONN_STOPPED);
        } else
            onDone.setState(ConnectionDestroyTraker.CONN_STOPPED);

        if (connectThread != null && connectThread.isAlive()) {
            if (S.extLogEnabled())
                S.log("Interrupting connection thread");
            connectThread.interrupt();

        }
    }

    /**
     * Only the first call starts dispatching, and a repeat is logged as an error.
     */
    public void startDispatcher() {
        if (m_dispatcherStarted) {
            S.err("Duplicate dispatcher init!");
        } else {
            m_dispatcherStarted = true;
            m_dispatcher.startDispatching();
        }
    }

    /**
     * A dispatcher that never started sets DISPATCHER_STOPPED at once. A started one registers the
     * tracker, is told to flush and die, and is then interrupted.
     */
    private void stopDispatcher(ConnectionDestroyTraker onDone) {
        Dispatcher dispatcher = m_dispatcher;
        if (dispatcher != null && m_dispatcherStarted) {
            dispatcher.registerDestroyTracker(onDone, ConnectionDestroyTraker.DISPATCHER_STOPPED);
            dispatcher.flushAndDie();
            dispatcher.interrupt();
        } else if (onDone != null) {
            onDone.setState(ConnectionDestroyTraker.DISPATCHER_STOPPED);
        }
    }
}
