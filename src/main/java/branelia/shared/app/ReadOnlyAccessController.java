/*
 * Obtains and stores a read-only access key for the logged-in paid user. A request is answered
 * from a cached outcome or sent to Control, and a Processor handles the reply: it shows progress
 * and failure dialogs on the top activity, stores the result of SessionCoding.encrypt on the
 * permanent token and pc, or disables read-only access on failure. m_lastActivatedPST keeps the
 * last outcome for one user so later requests for that user replay it; onLogout forgets it.
 */
package branelia.shared.app;

import android.app.Activity;

import auth2.AuthenticationHandler;
import auth2.SessionCoding;
import auth2.Util;

import control.Control;

import java.security.InvalidParameterException;

import login.IReadOnlyAccessKeyProcessor;
import login.UserCredentials;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedBaseActivityLogic;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IPersistentStorage;

import utils.AdvErrorDialogData;
import utils.BigInteger;
import utils.S;

public class ReadOnlyAccessController {
    private static final boolean DEBUG_RO = true;
    private static final String LOG_PREFIX = "Permanent: ";

    /**
     * onPaidLoggedIn treats a null backend state, or one equal to BACKEND_CAN_SEE, as disabled;
     * any other value, such as BACKEND_CAN_USE, allows access.
     */
    public static Integer BACKEND_CAN_SEE = 1;
    public static Integer BACKEND_CAN_USE = 2;

    /**
     * Title and text for the READ_ONLY_REQUEST_FAIL dialog, set in Processor.fail just before that
     * dialog is shown.
     */
    private AdvErrorDialogData m_errDialogData;
    /**
     * Null means no cached outcome; otherwise it holds tokens or an error for the user named in it
     * and is ignored for anyone else.
     */
    private UserPst          m_lastActivatedPST = null;

    public AdvErrorDialogData errorData() { return m_errDialogData; }

    private static Control control() {
        return Control.instance();
    }

    private static IPersistentStorage storage() {
        return SharedFactory.getPersistentStorage();
    }

    private static IClient client() {
        return SharedFactory.getClient();
    }

    private static Activity topActivity() {
        return SharedBaseActivityLogic.topMostActivity();
    }

    public void switchToRwMode(UserCredentials userCredentials) {
        userCredentials.clearPermanentToken();

        client().switchToRWMode(userCredentials);
    }

    public void onLogout() {
        m_lastActivatedPST = null;
    }

    /**
     * Three steps: drop the cache if access is disabled or it names another user, seed it from
     * AuthenticationHandler for a read-only paid user, then disable access, or request a key when
     * access is on locally but the stored key is empty or the paid user differs from Config's
     * read-only user.
     */
    public void onPaidLoggedIn() {
        Integer readOnlyAccessState = control().readOnlyAccessBackendState();

        boolean disabledOnBackEnd = readOnlyAccessState == null || BACKEND_CAN_SEE.equals(readOnlyAccessState);

        UserPst lastActivatedPST = m_lastActivatedPST;

        // && binds tighter than ||, so the cache is dropped when disabled, or when it exists and
        // names another user.
        if (disabledOnBackEnd || lastActivatedPST != null && !lastActivatedPST.sameUser(client().paidUsername())) {
            m_lastActivatedPST = lastActivatedPST = null;
        }

        if (lastActivatedPST == null && !disabledOnBackEnd) {
            if (client().isReadOnlyPaidUser() && AuthenticationHandler.k() != null) {
                log("setting pst from auth handler");
                m_lastActivatedPST = new UserPst(client().paidUsername(), AuthenticationHandler.k(), AuthenticationHandler.pc());
            }
        }

        if (disabledOnBackEnd) {
            disableReadOnlyAccess();
        } else {
            byte[] storageReadOnlyAccessKey = storage().readOnlyAccessKey();
            if (storage().readOnlyAccessEnabled()) {
                if (storageReadOnlyAccessKey == null || storageReadOnlyAccessKey.length == 0
                        || !S.equals(client().paidUsername(), Config.INSTANCE.readOnlyUser())) {
                    // No activity is passed, so no dialogs appear; a failure still disables access
                    // and caches the error.
                    requestAccessKey(null, null);
                }
            }
        }
    }

    public Integer readOnlyAccessBackendState() {
        return client().isPaidUser() ? control().readOnlyAccessBackendState() : null;
    }

    public boolean readOnlyAccessEnabled() {
        return storage().readOnlyAccessEnabled();
    }

    public static void disableReadOnlyAccess() {
        storage().disableReadOnlyAccess();
    }

    public void requestAccessKey(Runnable onOK) {
        requestAccessKey(onOK, topActivity());
    }

    /**
     * Without auth data it fails at once, before any progress dialog. Otherwise the progress
     * dialog is shown and a cached outcome for the same user is replayed: an error fails again,
     * and tokens go straight to onOK, which stores the key again without producing a new token.
     * Only without such a cache is Control asked.
     */
    public void requestAccessKey(Runnable onOK, Activity topActivity) {
        Processor processor = new Processor(onOK, topActivity);

        if (AuthenticationHandler.k() == null) {
            processor.fail("Read only access requested, while auth data is missing!");
        } else {
            processor.start();

            UserPst lastActivatedPST = m_lastActivatedPST;
            if (lastActivatedPST != null && lastActivatedPST.sameUser(client().paidUsername())) {
                log(client().paidUsername() + " re-activating from session data");
                if (lastActivatedPST.isErr()) {
                    processor.fail(lastActivatedPST.err());
                } else {
                    processor.onOK(lastActivatedPST.pst(), lastActivatedPST.pc());
                }
            } else {
                // A cache for another user is dropped before the backend is asked.
                m_lastActivatedPST = null;
                Control.instance().requestReadOnlyAccessKey(processor);
            }
        }
    }

    private void log(String log) {
        S.log(LOG_PREFIX + log, true);
    }

    /**
     * Uses the top activity so the failure dialog appears; no success callback exists here.
     */
    public void failAccessKeyRequest(String text) {
        ReadOnlyAccessController.Processor processor = new ReadOnlyAccessController.Processor(null, topActivity());
        processor.fail(text);
    }

    /**
     * One instance per request, holding the success callback and the activity for dialogs; either
     * may be null.
     */
    private class Processor implements IReadOnlyAccessKeyProcessor {
        private final Runnable m_onOk;
        private final Activity m_topActivity;

        private IPersistentStorage store() {
            return SharedFactory.getPersistentStorage();
        }

        @Override
        public long requestTimeout() {
            // 30000 ms, that is 30 seconds.
            return 30000;
        }

        public void start() {
            if (m_topActivity != null) {
                m_topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_topActivity.showDialog(SharedDialogId.READ_ONLY_REQUEST_PROGRESS);
                    }
                });
            }
        }

        private Processor(Runnable onOk, Activity topActivity) {
            m_onOk = onOk;
            m_topActivity = topActivity;
        }

        /**
         * Caching the error for the current user makes later requests for that user fail at once
         * without the backend. Access is disabled in storage, and on the UI thread the progress
         * dialog is replaced by the failure dialog.
         */
        @Override
        public void fail(String text) {
            S.err("RO failed: " + text);

            m_lastActivatedPST = new UserPst(client().paidUsername(), text);

            disableReadOnlyAccess();

            if (m_topActivity != null) {
                m_topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_topActivity.removeDialog(SharedDialogId.READ_ONLY_REQUEST_PROGRESS);

                        m_errDialogData = new AdvErrorDialogData(L.getString(R.string.EXPRESS_LOGIN_ACTIVATION_FAILED), text);
                        m_topActivity.showDialog(SharedDialogId.READ_ONLY_REQUEST_FAIL);
                    }
                });
            }
        }

        @Override
        public void onRWSwitch() {
            //nothing to do
        }

        /**
         * The pc arrives as a decimal string; if producing the permanent token throws
         * IllegalStateException, its message becomes the failure text.
         */
        @Override
        public void onOK(String pc) {
            BigInteger k = AuthenticationHandler.k();
            if (k == null) {
                fail("Read Only access arrived, while authorization data is missing!"); return;
            }

            BigInteger permanentToken;
            try {
                permanentToken = AuthenticationHandler.producePermanentToken();
            } catch (IllegalStateException e1) {
                fail(e1.getMessage());
                return;
            }
            BigInteger pcInt = Util.parseBigInt(pc, 10, "Failed to parse pc:" + pc);

            onOK(permanentToken, pcInt);
        }

        /**
         * The progress dialog is removed first so it closes on failure too. The pc goes to
         * AuthenticationHandler, the encrypted result is saved under the paid user's name, and
         * only then is the cache updated and onOk run; a coding or parameter error fails with pst
         * fail.
         */
        public void onOK(BigInteger permanentToken, BigInteger pcInt) {
            if (m_topActivity != null) {
                m_topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_topActivity.removeDialog(SharedDialogId.READ_ONLY_REQUEST_PROGRESS);
                    }
                });
            }

            if (pcInt == null) {
                fail("Read Only access arrived, while auth pc data is missing!"); return;
            }

            AuthenticationHandler.pc(pcInt);

            byte[] permanentTokenBytes = Util.trim(permanentToken.toByteArray());
            byte[] pcBytes = Util.trim(pcInt.toByteArray());

            try {
                if (AuthenticationHandler.logAuthSecrets()) {
                    log("pc:" + pcInt.toString(16));
                }

                byte[] pst = SessionCoding.encrypt(permanentTokenBytes, pcBytes);

                store().readOnlyAccessKey(client().paidUsername(), pst);

                m_lastActivatedPST = new UserPst(client().paidUsername(), permanentToken, pcInt);

                if (m_onOk != null) {
                    m_onOk.run();
                }
            } catch (SessionCoding.CodingException e) {
                S.err("pst fail", e);
                fail("pst fail");
            } catch (InvalidParameterException e) {
                S.err("pst fail", e);
                fail("pst fail");
            }
        }
    }

    /**
     * Either tokens with a null error, or an error with null tokens; isErr tells which.
     */
    private static class UserPst {
        private final String m_userName;
        private final BigInteger  m_pst;
        private final BigInteger  m_pc;
        private final String      m_err;

        public BigInteger pst() { return m_pst; }
        public BigInteger pc() { return m_pc; }
        public String err() { return m_err; }
        public boolean isErr() { return m_err != null; }
        public boolean sameUser(String uname) { return S.equals(m_userName, uname); }

        private UserPst(String username, BigInteger pst, BigInteger pc) {
            m_userName = username;
            m_pst = pst;
            m_pc = pc;
            m_err = null;

            // A trimmed token of any length other than 20 bytes is only logged; the record is
            // still built.
            if (Util.trim(pst.toByteArray()).length != 20) {
                S.err("INVALID pst!");
            }
        }

        private UserPst(String username, String err) {
            m_userName = username;
            m_pst = null;
            m_pc = null;
            m_err = S.notNull(err);
        }
    }
}
