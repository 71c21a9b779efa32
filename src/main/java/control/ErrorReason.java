/*
 * Defines coded error reasons with localized texts. It offers fixed instances for silent, unknown,
 * failed read-only login, invalid credentials, concurrent-session disconnect and lost connection,
 * plus constructors for custom reasons. canBeShown decides whether a reason is meant to reach the
 * user. The fixed texts are looked up through CL.get once, when the class is initialized.
 */
package control;

import lang.CL;

import utils.IntCodeText;
import utils.S;

public class ErrorReason extends IntCodeText {
    private static final int SILENT_CODE = 90;
    private static final int UNKNOWN_ERROR_CODE = 100;
    private static final int READ_ONLY_FAILED_ERROR_CODE = 200;
    private static final int INVALID_USR_OR_PWD_CODE = 300;
    private static final int DISCONNECTED_BY_CONCURRENT_CODE = 400;
    private static final int CONNECTION_LOST_CODE = 500;

    private final boolean m_canBeShown;
    /**
     * Empty text and the false flag mean this reason never passes canBeShown.
     */
    public static final ErrorReason SILENT = new ErrorReason(SILENT_CODE, "", false);

    public static final ErrorReason UNKNOWN = new ErrorReason(UNKNOWN_ERROR_CODE, CL.get(CL.UNKNOWN_ERROR));

    public static final ErrorReason READ_ONLY_LOGIN_FAILED = new ErrorReason(READ_ONLY_FAILED_ERROR_CODE,
            CL.get(CL.EXPRESS_LOGIN_FAILED));
    public static final ErrorReason INVALID_USR_OR_PWD = new ErrorReason(INVALID_USR_OR_PWD_CODE,
            CL.get(CL.INVALID_USR_OR_PWD));
    public static final ErrorReason DISCONNECTED_BY_CONCURRENT = new ErrorReason(DISCONNECTED_BY_CONCURRENT_CODE,
            CL.get(CL.DISCONNECTED_BY_CONCURRENT));
    public static final ErrorReason CONNECTION_LOST = new ErrorReason(CONNECTION_LOST_CODE,
			CL.get(CL.CONNECTION_LOST));


    public boolean isUnknown() {
        return code() == UNKNOWN_ERROR_CODE;
    }

    /**
     * Keeps the given reason's code and places the new text before that reason's text; a null
     * reason gives code 100 and the text alone. For example, "Login: " with INVALID_USR_OR_PWD
     * gives code 300 and "Login: " followed by its localized text.
     */
    public ErrorReason(ErrorReason reason, String text) {
        this(reason == null ? UNKNOWN.code() : reason.code(), text + (reason == null ? "" : reason.text()), true);
    }

    public ErrorReason(String text) {
        this(UNKNOWN_ERROR_CODE, text, true);
    }

    private ErrorReason(int code, String text) {
        this(code, text, true);
    }

    protected ErrorReason(int code, String text, boolean canBeShown) {
        super(code, text);
        m_canBeShown = canBeShown;
    }

    /**
     * True only when the flag is set, the code is not 90, and the text is not rejected by
     * S.isNull, so a custom reason with empty text is also hidden.
     */
    public boolean canBeShown() {
        return m_canBeShown && code() != SILENT.code() && !S.isNull(text());
    }
}
