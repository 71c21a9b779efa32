/*
 * Describes a connection failure with a user-facing message, an internal detail string, an error
 * code and flags for showing and notifying. Codes NOTIFICATION_TIMEOUT, ERROR_REDIRECT and
 * ERROR_NO_RECONNECT forbid reconnecting. Three factories cover the common cases: a generic
 * connection error, a no-coverage error that is always marked forced, and an internal non-error
 * that is neither shown nor notified.
 */
package connect;

import lang.CL;

public class CommunicationFailure {

    public static final String AUTH_TIMEOUT_MSG = "Auth not finished in allowed time";
    /**
     * Internal messages containing this text mark the failure as a forced connection error when
     * built through the public constructor.
     */
    private static final String CONNECTION_ERROR_PATTERN = "SocketBaseIOException";
    public static final int NOT_ERROR = 0;
    public static final int ERROR_1 = 1;
    public static final int ERROR_TIMEOUT = 2;
    public static final int NOTIFICATION_TIMEOUT = 3;
    public static final int ERROR_REDIRECT = 4;
    public static final int ERROR_NO_RECONNECT = 5;

    private ConnectionParams m_connectionParams;
    private final String m_userMessage;
    private final String m_internalMessage;
    private final int m_errorCode;
    private boolean m_show;
    private boolean m_notify;
    private boolean m_forcedConnectionError;
    private static final String NO_ERROR_MSG = "*This message should not be displayed*";
    /**
     * Looked up from CL once, when the class is initialized, and shared by every generic and
     * no-coverage failure.
     */
    private static final String CONNECTION_ERROR_MSG = CL.get(CL.CONNECTION_ERROR_MSG);

    public ConnectionParams connectionParams() {
        return m_connectionParams;
    }
    public String userMessage() {
        return m_userMessage;
    }

    public String internalMessage() {
        return m_internalMessage;
    }

    public int errorCode() {
        return m_errorCode;
    }

    public boolean show() {
        return m_show;
    }

    public boolean mustNotify() {
        return m_notify;
    }

    public boolean forcedConnectionError() {
        return m_forcedConnectionError;
    }
    
    /**
     * Example: ERROR_1 (1) and ERROR_TIMEOUT (2) still allow a reconnect; only codes 3, 4 and 5
     * block it.
     */
    public boolean allowReconnect() {
        return m_errorCode != NOTIFICATION_TIMEOUT && m_errorCode != ERROR_REDIRECT && m_errorCode != ERROR_NO_RECONNECT;
    }

    public void show(boolean val) {
        m_show = val;
    }

    public void mustNotify(boolean val) {
        m_notify = val;
    }

    public void connectionParams(ConnectionParams val) {
        m_connectionParams = val;
    }

    /**
     * The forced flag is derived from the details: "SocketBaseIOException: reset" gives true, and
     * a null internal message gives false.
     */
    public CommunicationFailure(ConnectionParams connectionParams, String userMessage, String internalMessage,
            int errorCode, boolean show, boolean notify) {
        this(connectionParams, userMessage, internalMessage, internalMessage != null &&
                internalMessage.indexOf(CONNECTION_ERROR_PATTERN) != -1, errorCode, show, notify);
    }

    private CommunicationFailure(ConnectionParams connectionParams,
            String userMessage, String internalMessage,
            boolean forcedConnectionError, int errorCode, boolean show, boolean notify) {
        m_connectionParams = connectionParams;
        m_userMessage = userMessage;
        m_internalMessage = internalMessage;
        m_errorCode = errorCode;
        m_show = show;
        m_notify = notify;
        m_forcedConnectionError = forcedConnectionError;
    }

    /**
     * Example for code 2 shown and notified: "Error 2: details, show, notify".
     */
    public String toString() {
        return new StringBuilder().append("Error ").append(m_errorCode).append(": ").append(m_internalMessage).
                append(m_show ? ", show" : "").append(m_notify ? ", notify" : "").
                append(m_forcedConnectionError ? "forced connection error," : "").toString();
    }

    /**
     * Unlike createCommonMessage, this sets the forced flag whatever the details text contains.
     */
    public static CommunicationFailure noCoverageError(ConnectionParams connectionParams, String details, int error) {
        return new CommunicationFailure(connectionParams, CONNECTION_ERROR_MSG, details, true, error, true, true);
    }

    public static CommunicationFailure createCommonMessage(ConnectionParams connectionParams, String details, int error) {
        return new CommunicationFailure(connectionParams, CONNECTION_ERROR_MSG, details, error, true, true);
    }

    public static CommunicationFailure createInternalNonErrorMessage(ConnectionParams connectionParams, String details) {
        return new CommunicationFailure(connectionParams, NO_ERROR_MSG, details, NOT_ERROR, false, false);
    }
}
