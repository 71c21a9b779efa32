/*
 * Decides whether to probe the SSL status of the production connection host, or of an override
 * host, and records the result. Unless the check is forced, checkConmanSSL skips the probe when a
 * stored status is under a week old or the host starts with 10.0.2.2. Otherwise it starts
 * ConmanSslChecker with a callback. Results pass through onSslStatusInt, which stores them, runs
 * the optional UI notifier and runs the completion runnable. The static interrupted flag is
 * cleared at the start of every check and, while set, keeps both callback paths from running the
 * completion runnable.
 */
package branelia.shared.app;

import connect.ConmanSslChecker;
import connect.ConnectionLogic;
import connect.ConnectionParams;

import login.UserType;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.ConmanSslStatusStorage;
import branelia.shared.persistent.IPersistentStorage;
import branelia.shared.persistent.PersistentStorage;

import utils.IntCodeText;
import utils.S;

public class BaseConmanSSLChecker {
    private static final String LOG_PREFIX = "AConmanSslChecker: ";
    private static final boolean DEBUG = true;
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604800000 ms, the maximum age of a stored status that still lets a
     * check be skipped.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private static boolean s_loginInterruptedByUser;
    /**
     * Public and static: any code may assign it. It runs after every stored status update.
     */
    public static Runnable s_uiNotifier; // called when the SSL status changes
    
    public static boolean loginInterruptedByUser() {
        return s_loginInterruptedByUser;
    }

    public static void loginInterruptedByUser(boolean interrupted) {
        s_loginInterruptedByUser = interrupted;
    }

    private static Config config() {
        return Config.INSTANCE;
    }
    
    private static IPersistentStorage storage() {
        return PersistentStorage.instance();
    }

    public static void checkConmanSSL(String anotherHostPort, boolean forced, final Runnable onDoneCallback) {
        S.debug("AConmanSSLChecker.checkConmanSSL() anotherHostPort=" + anotherHostPort);
        s_loginInterruptedByUser = false;
        
        ConnectionParams connParams = SharedFactory.getClient().lookupConnectionParams(UserType.PROD_USER);
        S.debug(" lookupConnectionParams=" + connParams);
        // Only hpText.text() is taken from the parsed override; the port stays the production one.
        if (S.isNotNull(anotherHostPort)) {
            IntCodeText hpText = ConnectionLogic.parseHostPort(anotherHostPort);
            connParams = new ConnectionParams(null, hpText.text(), connParams.port());
            S.debug("  lookupConnectionParams'=" + connParams);
        }
        
        final String hostPortToCheck = connParams.hostPort();
        logSslStatus("CHECK " + hostPortToCheck);

        ConmanSslStatusStorage.ConmanSSLStatusData statusData = storage().conmanSslStatus(hostPortToCheck);
        // Each skip runs the done runnable at once. forced bypasses both the freshness test and
        // the dev-host test.
        if (!forced) {
            if (statusData != null && System.currentTimeMillis() - statusData.timestamp() < WEEK) {
                log("SSL check omitted");
                callDoneCallback(onDoneCallback);
                return;
            }

           if (hostPortToCheck.startsWith("10.0.2.2")) { // local dev host
              log("SSL check omitted for local dev");
              callDoneCallback(onDoneCallback);
              return;
           }
        }

        // The completion runnable can be reached from both onSslStatus and onDone, and either path
        // is suppressed once the user interrupts login.
        final ConmanSslChecker.IConmanSslCallback callback = new ConmanSslChecker.IConmanSslCallback() {
            @Override
            public void onSslStatus(ConmanSslChecker.SslStatus sslStatus) {
                onSslStatusInt(hostPortToCheck, sslStatus, onDoneCallback);
            }
            @Override
            public void onDone() {
                logSslStatus("DONE " + hostPortToCheck);
                if (!s_loginInterruptedByUser)
                    callDoneCallback(onDoneCallback);
            }
        };

        // An exception still runs the done runnable, so the caller's flow continues without an SSL
        // result.
        try {
            ConmanSslChecker.instance().checkConmanSslStatus(connParams, callback);
        } catch (Exception e) {
            err("Exception during Conman SSL check", e);
            callDoneCallback(onDoneCallback);
        }
    }

    protected static void callDoneCallback(Runnable onDoneCallback) {
        if (onDoneCallback != null)
            onDoneCallback.run();
    }

    private static void log(String string) {
        S.log(LOG_PREFIX + string, DEBUG);
    }

    private static void err(String string, Exception e) {
          S.err(LOG_PREFIX + string, e);
    }

    public static void logSslStatus(String logLine) {
        StringBuilder sb = new StringBuilder("Conman SSL:").append("\n");
        if (S.isNotNull(logLine))
            sb.append(LOG_PREFIX).append(logLine).append("\n");
        sb.append(LOG_PREFIX).append("Conman SSL:").append(storage().conmanSslStatusLog()).append("\n");
        sb.append(LOG_PREFIX).append("Non SSL Accepted:").append(config().nonSSLConnectionAcceptedByUser()).append("\n");
        S.log(sb.toString(), DEBUG);
    }

    /**
     * An SSL-enabled result clears the user's earlier acceptance of non-SSL connections. The
     * timestamp stored here is what later checks compare against WEEK.
     */
    public static void onSslStatusInt(String hostPort, ConmanSslChecker.SslStatus sslStatus, Runnable onDoneCallBack) {
        // update existing ssl status data...
        if (sslStatus.sslEnabled())
            config().nonSSLConnectionAcceptedByUser(false);
        storage().setConmanSslStatus(System.currentTimeMillis(), hostPort, sslStatus);
        logSslStatus("ON STATUS " + hostPort + ", status=" + sslStatus);

        if (s_uiNotifier != null)
            s_uiNotifier.run();

        if (!s_loginInterruptedByUser)
            callDoneCallback(onDoneCallBack);
    }
}
