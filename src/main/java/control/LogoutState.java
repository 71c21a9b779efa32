/*
 * Enumerates logout reasons as fixed code-and-text pairs numbered 1 to 9. toString returns the
 * text, so AUTO prints "auto_logout". The private constructor limits the instances to these nine
 * constants.
 */
package control;

import utils.IntCodeText;

/** List of possible logout states. */

public class LogoutState extends IntCodeText {

    public static final LogoutState REGULAR = new LogoutState(1, "regular");
    public static final LogoutState AUTO = new LogoutState(2, "auto_logout");
    public static final LogoutState AUTH_ERROR = new LogoutState(3, "auth_error");
    public static final LogoutState ERROR = new LogoutState(4, "error");
    public static final LogoutState COMPETITION_CANCELL = new LogoutState(5, "competition_cancell");
    public static final LogoutState MESSAGE_TIMEOUT = new LogoutState(6, "message_timeout");
    public static final LogoutState INTERRUPTED_BY_USER = new LogoutState(7, "interrupted");
    public static final LogoutState SSL_SWITCH = new LogoutState(8, "ssl_switch");
    public static final LogoutState FREE_PDF_NOT_ALLOWED = new LogoutState(9, "pdf_not_allowed");

    /**
     * Private, so no instances other than the nine constants can be created, and no outside
     * subclass can be written.
     */
    private LogoutState(int code, String text) {
        super(code, text);
    }

    @Override
    public String toString() {
        return text();
    }
}
