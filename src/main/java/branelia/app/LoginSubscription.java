/*
 * Drives the Android client's login session for the connection layer: login callbacks (login,
 * errors, disconnects, auth challenges, upgrades, password expiry) arrive here and become UI
 * states such as the progress dialog, message boxes, confirmation dialogs and auth activity
 * launches. Each state is an inner class created in initStates, which must run before any callback
 * reaches them; most state changes are queued on the AWorker thread and then pushed to the bound
 * activity through notifyUI or tryToRunInUI. A successful login flows from onLogin, through the
 * upgrade states if needed, into handleConnectedLogin, then the white-label logo loader, then
 * finishLogin, which routes the user on to the navigation menu. Errors log the application out and
 * pass the reason to AuthErrorState, and credentials stored by doPaidLogin let the SSL
 * confirmation states log in again.
 */
package branelia.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import torvenia.PairedTorveNia;

import auth2.IAuthProcessor;
import auth2.IBingoProcessor;
import auth2.IPlatinumProcessor;

import connect.ConnectionParams;

import control.Control;
import control.ErrorReason;
import control.LogoutState;
import control.ServerErrorReason;

import dumper.ThreadDumpable;

import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import lang.CL;

import login.ILoginContext;
import login.ILoginListener;
import login.IReadOnlyAccessStateListener;
import login.IUpgradeType;
import login.UserCredentials;
import login.UserType;

import notify.AsyncNotifyMessage;

import orders.OrderRulesCache;

import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.BaseActivityLogic;
import branelia.activity.base.IActivityServiceInterface;
import branelia.activity.login.AuthActivity;
import branelia.activity.login.FullAccessLoginActivity;
import branelia.activity.login.LoginActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.pdf.APdfManager;
import branelia.activity.pdf.PdfContractActivity;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.quotes.RolloverProcessor;
import branelia.shared.activity.storage.ResultHandler;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.torvenia.ATorveNia;
import branelia.shared.app.AWorker;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.app.BaseConmanSSLChecker;
import branelia.shared.app.ILoginSubscription;
import branelia.shared.app.LogoutManager;
import branelia.shared.app.SharedLoginSubscription;
import branelia.shared.app.SslHandshakeManager;
import branelia.shared.auth.AuthLogic;
import branelia.shared.bulletin.BulletinsMessageHandler;
import branelia.shared.chart.StudiesDialog;
import branelia.shared.i18n.L;
import branelia.shared.msg.IconDialog;
import branelia.shared.persistent.Config;
import branelia.shared.ui.BaseProgressDialog;
import branelia.shared.ui.TextProgressBar;
import branelia.util.UIUtil;

import utils.S;
import utils.StringUtils;

/**
 * Implementation of ILoginListener.
 */
public class LoginSubscription extends StatefullSubscription implements ILoginListener, ILoginSubscription {
    /**
     * Key for read-only access notices; every such notice is sent to the async message handler
     * under this same key.
     */
    private final static String roUpdateKey = "roUpdate";
    private final Client client;
    private final AsyncMsgHandler msgHandler;
    private final BulletinsMessageHandler bulletinsHandler;

    /**
     * Length of the window, in milliseconds, during which a countdown shows its postfix text
     * before the remaining-seconds label takes over.
     */
    private static long messageWindowMillis = 3000l;

    /**
     * Challenge processor held between showAuthForm and onAuthCodeSubmit; it is used for one
     * response and then set to null.
     */
    private IAuthProcessor pendingAuthProcessor;
    private LaunchAuthActivityState launchAuthActivityState;
    private UserMessageState userMessageState;
    private ConfirmSslState confirmSslState;
    private ConfirmNonSslForSslUserState confirmNonSslState;
    private ProgressDialogState progressDialogState;
    private CompetitionState competitionState;
    private UpgradeState upgradeState;
    private AuthErrorState authErrorState;
    private FinishLoginState finishLoginState;
    private WhiteLabelIconDownloadState whiteLabelIconDownloadState;
    /**
     * Message stored by authError or onDisconnect and shown later by showDelayedMessageIfExists,
     * which shows it once and clears it.
     */
    private String delayedMessage;
    private LogoutAndDisconnectState logoutAndDisconnectState;
    private SyncWatchListState syncWatchListState;

    /**
     * Credentials from the last doPaidLogin call; both SSL confirmation states reuse them to log
     * in again after the connection mode changes.
     */
    private UserCredentials userCredentials;
    /**
     * Built in a field initializer rather than in initStates, so it exists as soon as the object
     * is constructed.
     */
    private NormalUpgradeState normalUpgradeState = new NormalUpgradeState(this);
    /**
     * Read by LoginActivity-facing code through clearPassword(); clearSessionState sets it to
     * true.
     */
    private boolean passwordCleared = false;
    /**
     * Reacts to read-only access changes reported by Control, which onLogin registers. UI work
     * runs through tryToRunInUI: a FullAccessLoginActivity on top is always finished, and when
     * access turns read-only any other top activity collapses to the navigation root. The user
     * notice is sent separately and only when notifyUser is true.
     */
    private final IReadOnlyAccessStateListener readOnlyAccessListener = new IReadOnlyAccessStateListener() {
        @Override
        public void onStateChanged(final boolean readOnly, boolean notifyUser) {
            tryToRunInUI(new Runnable() {
                @Override
                public void run() {
                    Activity topMost = BaseActivityLogic.topMostActivity();
                    if (topMost != null) {
                        if (topMost instanceof FullAccessLoginActivity) {
                            topMost.finish();
                        } else if (readOnly) {
                            ActivityStackCollapser.instance().collapseToNavRoot(topMost, null);
                        }
                    }
                }
            });

            if (notifyUser) {
                int resId = readOnly ? R.string.RO_ACCESS_IS_ON : R.string.RO_ACCESS_IS_OFF;
                // Puts the white-labeled product name in place of the ${mobileTws} placeholder in
                // the chosen string.
                String msg = L.getWhiteLabeledString(resId, "${mobileTws}", true);
                msgHandler.asyncNotify(new AsyncNotifyMessage(roUpdateKey, null, msg));
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * SSL listener below captures it.
     */
    private final SharedLoginSubscription sharedSubscription = new SharedLoginSubscription(this, this);


    /**
     * The subscription is keyed NULL and creates its two message handlers here; the inner states
     * are not built until initStates is called.
     */
    LoginSubscription(Client client) {
        super(BaseSubscription.SubscriptionKey.NULL);
        this.client = client;
        msgHandler = new AsyncMsgHandler(this);
        bulletinsHandler = new BulletinsMessageHandler(this);

        // Certificate problems found during any SSL handshake are logged and shown through the
        // shared subscription's certificate-problem state.
        SslHandshakeManager.listener(new SslHandshakeManager.ISSLHandshakeListener() {
            @Override
            public void certificateProblem(String hostName, X509Certificate certificate, String exceptionMessage) {
                S.log("certificateProblem for hostName=" + hostName +
                        ", show CertificateProblem dialog.\n" +
                        "Certificate=" + certificate);
                sharedSubscription.sslCertificateProblemState().showMessage(hostName, certificate, exceptionMessage);
            }
        });
    }

    public IAuthProcessor authProcessor() {
        return pendingAuthProcessor;
    }

    public AsyncMsgHandler asyncMsgHandler() { return msgHandler; }

    public BulletinsMessageHandler bulletinMsgHandler() {
        return bulletinsHandler;
    }

    public boolean clearPassword() {
        return passwordCleared;
    }

    @Override
    public UserCredentials lastUserCredentials() {
        return userCredentials;
    }

    public void clearPassword(boolean clear) {
        passwordCleared = clear;
    }

    private static Config configInstance() {
        return Config.INSTANCE;
    }

    private static Control controlInstance() {
        return Control.instance();
    }

    /**
     * The login screen is PdfContractActivity in standalone ProbLab mode and LoginActivity
     * otherwise; error handling and FinishLoginState both compare the top activity against this
     * class.
     */
    public static Class loginActivityClass() {
        return Control.standaloneProbLab() ? PdfContractActivity.class : LoginActivity.class;
    }

    @Override
    public boolean isMarketSubscription() {
        return false;
    }

    /**
     * A new login is refused while the finish-login, auth-launch or progress-dialog state is the
     * one shown; with no shown state it is always allowed.
     */
    public boolean allowLogin() {
        AbstractState current = shownState();
        return current == null || (current != finishLoginState &&
                current != launchAuthActivityState &&
                current != progressDialogState);
    }

    public void showDelayedMessageIfExists() {
        if (S.isNotNull(delayedMessage)) {
            userMessageState.showUserMessage(delayedMessage);
            delayedMessage = null;
        }
    }

    /**
     * Logs the application out with AUTH_ERROR and stores a message for later display instead of
     * showing it now: the express-login text for read-only paid users, the connection-lost text
     * for everyone else.
     */
    @Override
    public void authError(String msg) {
        S.err("authError: " + msg);
        LogoutManager.applicationLogOut(LogoutState.AUTH_ERROR);
        boolean readOnly = client.isReadOnlyPaidUser();
        delayedMessage = readOnly
                ? CL.get(CL.EXPRESS_LOGIN_FAILED)
                : CL.get(CL.CONNECTION_LOST);
    }

    /**
     * Runs the silent error path first, then a non-null reason replaces whatever delayed message
     * was already stored.
     */
    public void onDisconnect(String reason) {
        silentError();
        if (S.isNotNull(reason)) {
            delayedMessage = reason;
        }
    }

    @Override
    public void error(String msg) {
        error(new ErrorReason(msg));
    }

    @Override
    public void error(ErrorReason errorReason) {
        Activity topMost = BaseActivityLogic.topMostActivity();
        // The flag is true when the topmost activity is not the login activity class; handleError
        // passes it to applicationLogOut as is and to AuthErrorState negated.
        boolean onLoginActivity = !ActivityStackCollapser.isSameActivity(topMost, loginActivityClass());
        handleError(errorReason, onLoginActivity);
    }

    @Override
    public void silentError() {
        // Silent errors take the same path with the flag fixed to true, so AuthErrorState receives
        // false.
        handleError(ErrorReason.SILENT, true);
    }

    @Override
    public void onCompetition(String msg) {
        // The auth timeout monitor is paused while the user decides; CompetitionState resumes it
        // on OK. The dialog shows the localized competition text.
        Control.instance().connection().authTimeoutMonitor().pause();
        competitionState.onCompetition(L.getString(R.string.COMPETITION_MESSAGE));
    }

    public void setProgressLabel(String label) {
        progressDialogState.setProgressLabel(label);
    }

    /**
     * Shows the progress state first so the countdown text has a visible target.
     */
    public void beginCountdown(String msg, String postfix, long endTimeMillis) {
        showLoading(true);
        progressDialogState.beginCountDown(msg, postfix, endTimeMillis);
    }

    @Override
    public void showUserMessage(String str) {
        userMessageState.showUserMessage(str);
    }

    public void showLoading(boolean loading) {
        progressDialogState.showLoading(loading);
    }

    /**
     * Starts the watchlist export; SyncWatchListState logs out when the export finishes.
     */
    public void syncWatchListAndLogout() {
        syncWatchListState.startAction();
    }

    /**
     * Order matters: the application is logged out before AuthErrorState is queued, and only then
     * is the login screen's password field cleared on the UI thread when LoginActivity is on top.
     */
    private void handleError(final ErrorReason errorReason, boolean onLoginActivity) {
        S.err(new ErrorReason(errorReason, "LoginListener.error: "));

        LogoutManager.applicationLogOut(LogoutState.ERROR, onLoginActivity, errorReason);
        authErrorState.onAuthError(errorReason, !onLoginActivity);

        tryToRunInUI(new Runnable() {
            @Override
            public void run() {
                Activity activity = BaseActivityLogic.topMostActivity();
                if (activity != null && activity instanceof LoginActivity) {
                    ((LoginActivity)activity).clearPasswordIfNeeded();
                }
            }
        });
    }

    /**
     * Entry point after the server accepts the login. It clears cached order rules, registers the
     * async-message and read-only listeners, logs the session parameters, stores SSO and advertise
     * URLs, and then picks the next step from the upgrade type: "n" schedules the normal-upgrade
     * reminder, "f" shows the upgrade dialog at once, "sn" and unknown types continue straight to
     * handleConnectedLogin. A null type clears the stored upgrade URL first.
     */
    @Override
    public void onLogin(ILoginContext ctx) {
    	OrderRulesCache.clear();
    	client.startTradeOccuredListener();
    	controlInstance().asyncMsgListener(msgHandler);
    	controlInstance().roAccessStateListener(readOnlyAccessListener);
    	Thread.yield();
    	final StringBuffer loginInfo = new StringBuffer(100);
    	final String upgradeType = ctx.upgradeType();
    	final String advertiseNativeAppUrl = ctx.advertiseNativeAppUrl();
        loginInfo.append("onLogin: ")
             .append(" Accounts: ").append(ctx.accounts())
             .append("; HeartbeatInterval: ").append(ctx.heartbeatInterval())
             .append("; HeartbeatTimeout: ").append(ctx.heartbeatTimeout())
             .append("; ReConnect: ").append(ctx.reConnect())
             .append("; ServerName: ").append(ctx.serverName())
             .append("; WaterMark: ").append(ctx.waterMark())
             .append("; UpgradeType: ").append(upgradeType)
             .append("; UpgradeMessage: ").append(ctx.upgradeMessage())
             .append("; UpgradeUrl: ").append(ctx.upgradeUrl())
             .append("; RO: ").append(ctx.readOnlyAccessBackendState());

        // Logo URL and short name are logged only in white-labeled builds.
        if (Control.whiteLabeled()) {
            loginInfo.append("; ShortName: ").append(ctx.whiteLabeledShortName());
            loginInfo.append("; LogoUrl: ").append(ctx.whiteLabeledLogoUrl());
        }

        if (S.isNotNull(advertiseNativeAppUrl)) {
            loginInfo.append("; Advertise URL: ").append(advertiseNativeAppUrl);
        }
        S.log(loginInfo.toString(), true);
        client.ssoBaseUrl(ctx.ssoBaseUrl());
        client.advertiseUrl(advertiseNativeAppUrl);
        TwsPlatform.instance().autoLogoutMgr().onLogin();
    	if (S.isNotNull(upgradeType)) {
            final String newUpgradeUrl = ctx.upgradeUrl();
            // The upgrade URL is stored only for types in RESPECT_SILENT_UPGRADE; other non-null
            // types leave the previously stored URL in place.
            if (IUpgradeType.RESPECT_SILENT_UPGRADE.contains(upgradeType)) {
                client.upgradeUrl(newUpgradeUrl);
            }
    		if ("n".equals(upgradeType)) {
    			handleNormalUpgrade(ctx);
    		} else if ("f".equals(upgradeType)) {
    			upgradeState.onUpgrade(ctx.upgradeMessage(), ctx);
    		} else if ("sn".equals(upgradeType)) {
    			handleConnectedLogin();
    		} else {
                S.err("Unknown upgrade type: " + upgradeType);
                handleConnectedLogin();
            }
    	} else {
            client.upgradeUrl(null);
            handleConnectedLogin();
        }

        StudiesDialog.applyDefaults();
    	onSessionChanged();
    }

    private void handleNormalUpgrade(ILoginContext ctx) {
        normalUpgradeState.scheduleUpgrade(ctx);
    }

    /**
     * Shows the "n" upgrade dialog at most once a day; otherwise it steps aside and lets the login
     * continue without a prompt.
     */
    private class NormalUpgradeState extends SinglePassUiState {
        final LoginSubscription subscription;
        ILoginContext loginContext;
        private final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                subscription.handleConnectedLogin();
            }
        };

        private NormalUpgradeState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        @Override
        protected void changeState() {         }

        /**
         * Runs on the worker: it stores the login context, makes this the current state, runs its
         * action and then asks the UI to show it.
         */
        void scheduleUpgrade(final ILoginContext ctx) {
            AWorker.instance().addTask(new Runnable() {
                @Override
                public void run() {
                    loginContext = ctx;
                    setupCurrentState();
                    doAction();
                    subscription.notifyUI();
                }
            });
        }

        /**
         * The threshold is 24 * 3600 * 1000 = 86,400,000 ms, one day. Example: a reminder last
         * shown 30 hours ago gives a difference of 108,000,000 ms, so the time is updated and the
         * upgrade dialog is shown; one shown 2 hours ago clears this state and queues
         * handleConnectedLogin on the worker instead.
         */
        @Override
        protected void showImpl() {
            Config config = configInstance();
            long lastUpgradeReminderTime = config.upgradeReminderTime();
            long now = System.currentTimeMillis();
            if((now - lastUpgradeReminderTime) > (24 * 3600 * 1000)) {
                config.upgradeReminderTime(now);
                subscription.upgradeState.onUpgrade(loginContext.upgradeMessage(), loginContext);
                return;
            }
            subscription.clearStateSync(this);
            AWorker.instance().addTask(showTask);
        }
    }

    /**
     * Resets per-session UI: pending async messages are dropped, the password-cleared flag is set,
     * an optional logout runs, and the progress and watchlist-sync states are cleared.
     */
    void clearSessionState(boolean logout) {
    	msgHandler.clear();
        clearPassword(true);

        if (logout) {
            logoutAndDisconnectState.startLogout();
        }

    	progressDialogState.showLoading(false);
        syncWatchListState.clearCurrentState();
    }

    private void openUrlAndQuit(String url) {
        openUrl2(url);
        quitApp();
    }

    void openUrl2(String url) {
        openUrl(url);
    }

    /**
     * The bound activity must implement IActivityServiceInterface; it is finished before the
     * platform service destroys the app.
     */
    private void quitApp() {
        TwsPlatform rCtrl = ((IActivityServiceInterface) activity()).service();
        activity().finish();
        rCtrl.destroyApp(true);
    }

    void refreshShownMessage() {
    	tryToRunInUI(new Runnable() {
    		@Override
    		public void run() {
    			if (activity() != null) {
                    msgHandler.updateShownMsg(activity());
                }
    		}
    	});
    }

    /**
     * The message handler is attached to the new activity before the base binding runs, and
     * pending rollover notices are checked afterwards.
     */
    @Override
    protected void preBind(Activity activity) {
        msgHandler.updateShownMsg(activity);
        super.preBind(activity);
        RolloverProcessor.showIfMore(activity);
    }

    @Override
    protected void postUnbind(Activity activity) {
        super.postUnbind(activity);
        msgHandler.clearShownMsg(activity);
    }

    /**
     * Expected to run on the AWorker thread and only logs an error otherwise. When connected, it
     * tells the watchlist helper, connection listener and PDF manager about the login, records
     * that a paid user has logged in, saves the farm name and then starts the logo loader, which
     * always ends in finishLogin.
     */
    private void handleConnectedLogin() {
    	if (!AWorker.instance().compareWithCurrent()) {
            S.err("onLoginImp called outside WorkerThread");
        }
    	// When the connection has dropped, the user only sees the connection-lost message and the
    	// login is not completed.
    	if (!controlInstance().isConnected()) {
    		userMessageState.showUserMessage(CL.get(CL.CONNECTION_LOST));
    	} else {
            WatchlistSyncHelper.onUserLogin();
            client.connectionListener().onLoggedIn();
            final APdfManager pdfManager = APdfManager.instance();
    		if (pdfManager != null) {
                pdfManager.onLogin();
            }

    		Thread.yield();
    		if (client.isPaidUser()) {
                Config config = configInstance();
    			if (!config.paidWasLogged()) {
                    config.paidWasLogged(true);
                }
    		}
            client.saveCurrentFarmName();
    		whiteLabelIconDownloadState.loadLogo();
    		Thread.yield();
    	}
    }

    @Override
    public void onLoginProgress(int value) {
    	// A zero value adds 30 to the current progress; any other value raises the progress to at
    	// least that value (see addLoginProgress).
    	progressDialogState.addLoginProgress(value, 30);
    }

    @Override
    public void onLogout() {
    	onSessionChanged();
        client.connectionListener().onLoggedOut();
    }

    @Override
    public void passwordExpiry(long value) {
        if (S.extLogEnabled()) S.log(StringUtils.concatAll("passwordExpiry: ", Long.toString(value)));
        // -1 marks an expired password and goes through the full error path, which logs out; any
        // other value is inserted into a warning and the session continues.
        if (value == -1) {
            error(L.getString(R.string.PASSWORD_EXPIRED));
            return;
        }

        String str = L.getString(R.string.PASSWORD_NEED_TO_BE_CHANGED, String.valueOf(value));
        userMessageState.showUserMessage(str);
    }

    @Override
    public boolean pwdDepended() {
        return client.isPaidUser();
    }

    @Override
    public void showAlpineDialog(IAuthProcessor alpineProcessor) {
        showAuthForm(alpineProcessor, AuthLogic.AUTHENTICATION_ALPINE);
    }

    @Override
    public void showPlatinumDialog(IPlatinumProcessor platinumProcessor) {
        showAuthForm(platinumProcessor, AuthLogic.AUTHENTICATION_PLATINUM);
    }
    
    @Override
    public void showTemporaryDialog(IAuthProcessor authProcessor) {
        showAuthForm(authProcessor, AuthLogic.AUTHENTICATION_TEMPORARY);
    }
    
    @Override
	public void showBingoDialog(IBingoProcessor bingoProcessor) {
        showAuthForm(bingoProcessor, AuthLogic.AUTHENTICATION_BINGO);
    }

    /**
     * The auth timeout is paused while the challenge is on screen, and the processor is stored
     * before the auth form starts so onAuthCodeSubmit can find it.
     */
    private void showAuthForm(IAuthProcessor authProcessor, int authType) {
        Control.instance().connection().authTimeoutMonitor().pause();
        pendingAuthProcessor = authProcessor;
        launchAuthActivityState.showAuthForm(authType);
    }

    private void onSessionChanged() {}

    public void onStartLogin(boolean isLoggedIn, boolean reconnecting) {
        onStartLogin(isLoggedIn, reconnecting, false);
    }

    /**
     * Progress starts at least at 50 for an already logged-in session and 10 otherwise. The label
     * is chosen in order: reconnecting, then logged in, then a read-only paid user when readonly
     * is false, then plain connecting.
     */
    public void onStartLogin(boolean isLoggedIn, boolean reconnecting, boolean readonly) {
        progressDialogState.showLoading(true);
        progressDialogState.addLoginProgress(isLoggedIn ? 50 : 10, 0);
        int resId;
        if (reconnecting) {
            resId = R.string.DIALOGS_PROGRESS_RECONNECTING;
        } else if (isLoggedIn) {
            resId = R.string.DIALOGS_PROGRESS_LOGIN;
        } else if (client.isReadOnlyPaidUser() && !readonly) {
            resId = R.string.DIALOGS_PROGRESS_READONLY_LOGIN;
        } else {
            resId = R.string.DIALOGS_PROGRESS_CONNECTING;
        }
        progressDialogState.setProgressLabel(L.getString(resId));
    }

    /**
     * Must run before any callback or public method that uses these states, since the fields stay
     * null until then.
     */
    public void initStates() {
        userMessageState = new UserMessageState();
    	confirmSslState = new ConfirmSslState(this);
    	progressDialogState = new ProgressDialogState(this);
    	launchAuthActivityState = new LaunchAuthActivityState(this);
    	competitionState = new CompetitionState(this);
    	upgradeState = new UpgradeState(this);
    	authErrorState = new AuthErrorState(this);
    	finishLoginState = new FinishLoginState(this);
        whiteLabelIconDownloadState = new WhiteLabelIconDownloadState(this);
        logoutAndDisconnectState = new LogoutAndDisconnectState(this);
        syncWatchListState = new SyncWatchListState(this);
        confirmNonSslState = new ConfirmNonSslForSslUserState(this);
        sharedSubscription.initStates();
        clearStateSync(null);
    }

    /**
     * The stored processor answers exactly once: it is cleared after the response, so a second
     * submit only logs an error. The loading state is shown before the response is sent.
     */
    public void onAuthCodeSubmit(String response) {
        if (pendingAuthProcessor != null) {
            showLoading(true);
            pendingAuthProcessor.onResponse(response);
            pendingAuthProcessor = null;
            return;
        }
        S.err("Auth processor is null. Can't send authentication responce");
    }

    @Override
    public void redirect(String hostPort) {
    	S.log("redirect: hostPort: " + hostPort);
        client.redirect(hostPort);
    }

    /**
     * Credentials are kept for later re-login by the SSL confirmation states before the production
     * login starts.
     */
    public void doPaidLogin(UserCredentials credentials) {
        userCredentials = credentials;
        Client.instance().login(credentials, UserType.PROD_USER);
    }

    public void finishLogin() {
        finishLoginState.startFinish();
    }

    //method should just do nothing
    @Override
    protected void subscribe() {}

    @Override
    protected void unsubscribe() {}

    @Override
    protected void cleanup(Activity activity) {}

    public void resubscribeAll() {
        tryToRunInUI(new Runnable() {
            @Override
            public void run() {
                SubscriptionMgr.resubscribeAll();
            }
        });
    }

    /**
     * Final step of handleConnectedLogin: fetches the white-label logo if one is needed and then
     * always calls finishLogin.
     */
    class WhiteLabelIconDownloadState extends BaseState {
        final LoginSubscription subscription;

        protected WhiteLabelIconDownloadState(LoginSubscription subscription) {
            super(false);
            this.subscription = subscription;
        }

        private void loadLogo() {
            actionImpl();
        }

        @Override
        protected void actionImpl() {
            // The URL is set only for white-labeled builds that have no logo image yet; in every
            // other case finishLogin runs straight away on the calling thread.
            final String url = Control.whiteLabeled()
                    && (Client.instance().whiteLabeledLogoImage() == null)
                    ? Control.instance().whiteLabeledLogoUrl()
                    : null;

            if (S.isNotNull(url)) {
                // Downloading runs on its own thread; finishLogin is called from the data callback
                // whether the data is empty or decoding fails.
                new ThreadDumpable("Whitelabeled logo loader") {
                    @Override
                    public void runGuarded() {
                        S.log("Loading white labeled logo...", true);
                        ATorveNia.loadImage(null, url, new PairedTorveNia.IDataProcessor() {
                            @Override
                            public void processData(byte[] data, String type) {
                                if (data != null && data.length > 0) {
                                    try {
                                        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        Client.instance().whiteLabeledLogoImage(icon);
                                    } catch (Exception e) {
                                        S.err("Can't create Logo Icon", e);
                                    }
                                }

                                subscription.finishLogin();
                            }
                        });
                    }
                }.start();
                return;
            }
            subscription.finishLogin();
        }
    }

    /**
     * Logout path used by clearSessionState: every subscription is cleaned up, and the login
     * activity is shown unless AutoLogoutMgr already reports a logout in progress.
     */
    class LogoutAndDisconnectState extends BaseState {
        final LoginSubscription subscription;

        protected LogoutAndDisconnectState(LoginSubscription subscription) {
            super(true);
            this.subscription = subscription;
        }

        private void startLogout() {
            startAction();
        }

        @Override
        protected void actionImpl() {
            SubscriptionMgr.cleanupSubscriptions(null);
            if (!AutoLogoutMgr.loggingOut()) {
                AutoLogoutMgr.state(AutoLogoutMgr.STATE.OTHER_LOGOUT);
                AutoLogoutMgr.showLoginActivityOnLogout(TwsApp.instance());
            }
        }
    }

    /**
     * Login progress shown either in the activity's own progress bar or in a horizontal dialog.
     * Progress, label and countdown live here so that a recreated wrapper can redraw them; a
     * one-second Timer refreshes the countdown through the UI thread.
     */
    public class ProgressDialogState extends AbstractState {
        final LoginSubscription subscription;
        private ProgressWrapper wrapper;
        private int progress;
        private String labelText;
        private String countdownText;
        private Timer countdownTimer;
        /**
         * -1 means no countdown is running; only then is the label shown without a seconds value.
         */
        private long countdownEnd = -1;
        private long countdownStart = -1;
        private Runnable updater = new Runnable() {
            @Override
            public void run() {
                refreshText();
            }
        };

        protected ProgressDialogState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        @Override
        protected void doAction() {}

        @Override
        public void hide() {
            wrapper.hide();
        }

        @Override
        public void show() {
            showProgress(true);
        }

        @Override
        protected void recreate() {
            wrapper = new ProgressWrapper(this);
        }

        @Override
        protected void cleanup() {
            wrapper = null;
        }

        /**
         * A freshly recreated wrapper is refreshed before it is shown so it displays the stored
         * label and progress.
         */
        private void showProgress(boolean recreated) {
            if (wrapper != null) {
                if (recreated) {
                    refreshText();
                }
                wrapper.show();
            }
            S.log("Show login progress dialog");
        }

        private void postUpdate() {
            subscription.tryToRunInUI(updater);
        }

        /**
         * Example: a countdown started at time S with end S+10000. At S+1200 the postfix text is
         * shown because less than 3000 ms have passed. At S+4500 secondsLeft is 5500/1000 = 5 and
         * the label is combined with "5". Past the end the value turns negative, the timer is
         * cancelled and 0 is shown.
         */
        private void refreshText() {
            if (wrapper == null) return;
            String text = labelText;
            if (countdownEnd != -1) {
                long now = System.currentTimeMillis();
                long secondsLeft = (countdownEnd - now) / 1000;
                if (((now - countdownStart) < messageWindowMillis) && countdownText != null) {
                    text = countdownText;
                    wrapper.setProgress(text, progress);
                    return;
                }
                if (secondsLeft < 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    secondsLeft = 0;
                }
                text = CL.unite(text, new String[]{String.valueOf(secondsLeft)});
            }
            wrapper.setProgress(text, progress);
        }

        /**
         * Queued on the worker: showing resets the text only when this is not already the current
         * state, so an active countdown survives repeated calls; hiding always resets.
         */
        public void showLoading(final boolean show) {
            AWorker.instance().addTask(new Runnable() {
                @Override
                public void run() {
                    boolean current = subscription.currentState() == ProgressDialogState.this;
                    if (show) {
                        if (!current) {
                            resetText();
                        }
                        setupCurrentState();
                    } else {
                        resetText();
                        clearCurrentState();
                    }
                    subscription.notifyUI();
                }
            });
        }

        /**
         * With inc of 0 the second argument is added; otherwise progress becomes the larger of its
         * current value and inc. Example: progress 80 with addLoginProgress(0, 30) gives 110,
         * clamped to 100; addLoginProgress(50, 0) at 80 keeps 80.
         */
        public void addLoginProgress(int inc, int progress) {
            this.progress = inc == 0
                    ? this.progress + progress
                    : (this.progress <= inc ? inc : this.progress);
            if (this.progress > 100) {
                this.progress = 100;
            }
            postUpdate();
        }

        /**
         * A plain label is a countdown with end -1, so no timer starts and progress is left
         * unchanged.
         */
        public void setProgressLabel(String label) {
            beginCountDown(label, null, -1);
        }

        /**
         * Any running timer is cancelled first so two timers never post updates together. A real
         * end time resets progress to 0 and starts updates after one second, repeating every
         * second.
         */
        public void beginCountDown(String label, String postfix, long endTimeMillis) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            labelText = label;
            countdownText = postfix;
            countdownEnd = endTimeMillis;
            countdownStart = System.currentTimeMillis();

            postUpdate();
            if (endTimeMillis != -1) {
                progress = 0;
                countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        postUpdate();
                    }
                }, 1000, 1000);
            }
        }

        /**
         * Restores the default login label, removes any countdown and sets progress back to 0.
         */
        private void resetText() {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            labelText = L.getString(R.string.DIALOGS_PROGRESS_LOGIN);
            countdownText = null;
            countdownEnd = -1;
            progress = 0;
        }

        /**
         * Uses the R.id.progress_bar view when the activity has one and falls back to a dialog
         * otherwise; with no activity both stay null and every call does nothing.
         */
        class ProgressWrapper {
            final ProgressDialogState owner;
            private TextProgressBar progressBar = null;
            private ProgressDialog progressDialog = null;

            ProgressWrapper(ProgressDialogState owner) {
                this.owner = owner;
                Activity activity = owner.subscription.activity();
                progressBar = (TextProgressBar) (activity == null ? null : activity.findViewById(R.id.progress_bar));
                if (progressBar == null) {
                    progressDialog = createDialog();
                }
            }

            public void setProgress(String text, int progress) {
                if (progressDialog != null) {
                    progressDialog.setMessage(text);
                    progressDialog.setProgress(progress);
                    return;
                }
                if (progressBar != null) {
                    progressBar.setText(text);
                    progressBar.setProgress(progress);
                }
            }

            public void show() {
                if (progressDialog != null) {
                    progressDialog.show();
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            private ProgressDialog createDialog() {
                Activity activity = owner.subscription.activity();
                ProgressDialog dialog = null;
                if (activity != null) {
                    dialog = new BaseProgressDialog(activity);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMessage(owner.labelText);
                    dialog.setProgress(owner.progress);
                    dialog.setCancelable(true);
                    // Cancelling the dialog counts as the user interrupting the login: the SSL
                    // checker is told, this state is cleared and the application logs out.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            BaseConmanSSLChecker.loginInterruptedByUser(true);
                            owner.subscription.clearStateSync(owner);
                            LogoutManager.applicationLogOut(LogoutState.INTERRUPTED_BY_USER);
                        }
                    });
                }
                return dialog;
            }

            /**
             * The view references are dropped after hiding, so this wrapper cannot show again
             * until recreate builds a new one.
             */
            public void hide() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    S.log("Hide login progress dialog");
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    progressBar = null;
                    S.log("Hide login progress bar");
                }
            }
        }
    }

    /**
     * Completes the login once the logo step is done: hides progress, saves the username and, when
     * the user is on the login, auth or navigation-menu screen, decides whether to open the
     * navigation menu.
     */
    class FinishLoginState extends SinglePassUiState {
        final LoginSubscription subscription;

        private FinishLoginState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        private void startFinish() {
            startAction();
        }

        @Override
        public void showImpl() {
            subscription.showLoading(false);
            Activity activity = subscription.activity();
            subscription.client.saveUsername();

            boolean authActivity = activity instanceof AuthActivity;
            boolean navMenuActivity = activity instanceof NavMenuBlankActivity;
            boolean sameToLoginActivity = ActivityStackCollapser.isSameActivity(activity, loginActivityClass());
            if (sameToLoginActivity || authActivity || navMenuActivity) {
                boolean fromLogin;
                // For paid or demo users on the auth form, the form is told authentication
                // succeeded and its own origin flag is used; otherwise a reconnect is not treated
                // as coming from login.
                if (subscription.client.isPaidOrDemo() && authActivity) {
                    AuthActivity authForm = (AuthActivity) activity;
                    authForm.authenticationOk();
                    fromLogin = authForm.fromLoginActivity();
                } else {
                    fromLogin = !controlInstance().reconnecting();
                }

                if (fromLogin && !Control.standaloneProbLab()) {
                    // Free PDF users are logged out with a toast when PDF access is not allowed.
                    if (subscription.client.freePdfUser() && !controlInstance().allowedFeatures().allowPdf()) {
                        LogoutManager.applicationLogOut(LogoutState.FREE_PDF_NOT_ALLOWED, false, ErrorReason.UNKNOWN);
                        Toast.makeText(activity, R.string.free_pdf_not_allowed_with_re_re_request_key, Toast.LENGTH_LONG).show();
                        S.log("Interrupting login due to PDF not allowed", true);
                    } else {
                        // From any screen other than the navigation menu, the menu is started and
                        // this pass ends; the free-login step runs only when the menu is already
                        // on top.
                        if (!navMenuActivity) {
                            activity.startActivity(new Intent(activity, NavMenuBlankActivity.class));
                            return;
                        }
                        if (subscription.client.isFreeUser()) {
                            NavMenuBlankActivity.proceedWithFreeLogin(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the authentication challenge form. needRecreate is true so show runs again for each
     * newly bound activity.
     */
    class LaunchAuthActivityState extends AbstractState {
        final LoginSubscription subscription;
        private int authType;

        private LaunchAuthActivityState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        @Override
        protected void doAction() {}

        @Override
        public void hide() {}

        @Override
        public boolean needRecreate() {
            return true;
        }

        @Override
        public void show() {
            // When the auth form is already on screen it only starts a new challenge instead of
            // opening another activity.
            if (subscription.activity() instanceof AuthActivity) {
                ((AuthActivity) subscription.activity()).initChallenge();
                return;
            }

            try {
                // The intent carries the auth type and whether the request came from
                // LoginActivity.
                Intent i = new Intent(subscription.activity().createPackageContext(UIUtil.APP_PACKAGE_NAME, 0), AuthActivity.class);
                i.putExtra("branelia.form.login.authenticationType", authType);
                i.putExtra("branelia.form.login.fromLogin", subscription.activity() instanceof LoginActivity);
                subscription.activity().startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                S.err(e);
            }
        }

        public void showAuthForm(int authType) {
            this.authType = authType;
            startAction();
        }
    }

    /**
     * Reports login errors to the user. onAuthError runs on the worker and makes this the current
     * state; actionImpl picks the message or a confirmation dialog, and showImpl tells an open
     * AuthActivity about the failure.
     */
    class AuthErrorState extends SinglePassUiState {
        final LoginSubscription subscription;
        private ErrorReason errorReason;
        private boolean fromLoginActivity;

        private AuthErrorState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        public void onAuthError(final ErrorReason errorReason, final boolean fromLoginActivity) {
            AWorker.instance().addTask(new Runnable() {
                @Override
                public void run() {
                    AuthErrorState.this.fromLoginActivity = fromLoginActivity;
                    AuthErrorState.this.errorReason = errorReason;
                    setupCurrentState();
                    doAction();
                    subscription.notifyUI();
                }
            });
        }

        @Override
        protected void actionImpl() {
            if (errorReason != null && errorReason.canBeShown()) {
                // Any text containing "Locked Out" is replaced by the localized SECURID error
                // string.
                String msg = errorReason.text().indexOf("Locked Out") == -1 ? errorReason.text() : L.getString(R.string.SECURID_ERROR);

                // When the server requires SSL, a confirmation is asked instead of a message:
                // switch to SSL if the production host supports it, otherwise accept a non-SSL
                // connection.
                if (errorReason == ServerErrorReason.NSE_USER_REQUIRES_SSL) {
                    ConnectionParams conParams = Client.instance().lookupConnectionParams(UserType.PROD_USER);
                    if (Config.conmanSSLSupport(conParams.hostPort())) {
                        subscription.confirmSslState.showConfirmMessage();
                    } else {
                        subscription.confirmNonSslState.showConfirmMessage();
                    }
                    return;
                }

                subscription.userMessageState.showUserMessage(msg, new Runnable() {
                    @Override
                    public void run() {
                        AuthActivity activity = subscription.activity() instanceof AuthActivity ? (AuthActivity) subscription.activity() : null;
                        if (activity != null) {
                            activity.authenticationError(fromLoginActivity);
                        }
                    }
                });
            }
        }

        @Override
        public void show() {
            // Reasons that cannot be shown never reach the UI, so AuthActivity is not notified for
            // them.
            if (errorReason != null && errorReason.canBeShown()) {
                super.show();
            }
        }

        @Override
        public void showImpl() {
            AuthActivity activity = subscription.activity() instanceof AuthActivity ? (AuthActivity) subscription.activity() : null;
            if (activity != null) {
                activity.authenticationError(fromLoginActivity);
            }
        }
    }

    /** This state is used for confirmation dialog where the user elects to run with Non-SSL when
     * SSL is unavailable.
     */
    final class ConfirmNonSslForSslUserState extends ConfirmationState {
        final LoginSubscription subscription;

        ConfirmNonSslForSslUserState(LoginSubscription subscription) {
            super(R.string.DIALOGS_INFO_TITLE, R.string.DIALOGS_WARNING_TITLE, Integer.MAX_VALUE);
            this.subscription = subscription;
        }

        /**
         * Records the user's consent, closes any auth form, logs out with SSL_SWITCH and logs in
         * again with the stored credentials; the logout must come before the new login.
         */
        @Override
        protected void onOk() {
            S.log("Use non SSL connection for SSL user confirmed", true);
            configInstance().nonSSLConnectionAcceptedByUser(true);

            Activity activity = subscription.activity();
            if (activity instanceof AuthActivity) {
                activity.finish();
            }
            LogoutManager.applicationLogOut(LogoutState.SSL_SWITCH);

            Client.instance().login(subscription.userCredentials, UserType.PROD_USER);
        }

        @Override
        protected void onCancel() {}

        public void showConfirmMessage() {
            showMessage(L.getString(R.string.DIALOGS_NO_SSL_FIRST));
        }
    }

    final class ConfirmSslState extends ConfirmationState {
        final LoginSubscription subscription;

        ConfirmSslState(LoginSubscription subscription) {
            super(R.string.DIALOGS_INFO_TITLE, R.string.DIALOGS_WARNING_TITLE, Integer.MAX_VALUE);
            this.subscription = subscription;
        }

        /**
         * Turns SSL on in Config, applies the host-specific SSL setting to Control, then logs out
         * and logs in again with the stored credentials, the same way as the non-SSL confirmation.
         */
        @Override
        protected void onOk() {
            S.log("useSsl confirmed");
            configInstance().useSsl(true);

            ConnectionParams conParams = Client.instance().lookupConnectionParams(UserType.PROD_USER);
            Control.instance().useSsl(configInstance().useSsl(conParams.hostPort()));

            Activity activity = subscription.activity();
            if (activity instanceof AuthActivity) {
                activity.finish();
            }
            LogoutManager.applicationLogOut(LogoutState.SSL_SWITCH);

            Client.instance().login(subscription.userCredentials, UserType.PROD_USER);
        }

        @Override
        protected void onCancel() {}

        public void showConfirmMessage() {
            showMessage(L.getString(R.string.DIALOGS_SUGGEST_SSL));
        }
    }

    class CompetitionState extends ConfirmationState {
        final LoginSubscription subscription;

        CompetitionState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        public void onCompetition(String text) {
            showMessage(text);
        }

        /**
         * Resumes the auth timeout paused by onCompetition and logs in again; cancelling logs out
         * instead.
         */
        @Override
        protected void onOk() {
            Control.instance().connection().authTimeoutMonitor().resume();
            Client.instance().relogin();
        }

        @Override
        protected void onCancel() {
            LogoutManager.applicationLogOut(LogoutState.COMPETITION_CANCELL);
        }
    }

    /**
     * Upgrade dialog for login contexts with an upgrade type. Both buttons close the dialog first;
     * "upgrade now" opens the upgrade URL and quits, and close continues the login for "n" or
     * quits the app for "f".
     */
    class UpgradeState extends SyncMessageState {
        final LoginSubscription subscription;
        private ILoginContext loginContext;
        private final Runnable connectedLoginTask = new Runnable() {
            @Override
            public void run() {
                subscription.handleConnectedLogin();
            }
        };

        private Runnable openUpgradeUrl = new Runnable() {
            @Override
            public void run() {
                onClose().run();
                subscription.openUrlAndQuit(currentContext().upgradeUrl());
            }
        };

        private Runnable closeUpgrade = new Runnable() {
            @Override
            public void run() {
                onClose().run();
                String upgradeType = currentContext().upgradeType();
                // For "n" the login continues on the worker through handleConnectedLogin.
                if ("n".equals(upgradeType)) {
                    AWorker.instance().addTask(connectedLoginTask);
                    return;
                }

                if ("f".equals(upgradeType)) {
                    subscription.quitApp();
                }
            }
        };

        private UpgradeState(LoginSubscription subscription) {
            super();
            this.subscription = subscription;
        }

        protected ILoginContext currentContext() {
            return loginContext;
        }

        protected void setCurrentContext(ILoginContext context) {
            loginContext = context;
        }

        public void onUpgrade(String upgradeMessage, ILoginContext ctx) {
            setCurrentContext(ctx);
            showMessage(upgradeMessage);
        }

        /**
         * Without a bound activity no dialog is created. Type "n" uses the now-and-later title,
         * any other type the plain upgrade title.
         */
        @Override
        protected Dialog createDialog() {
            IconDialog dialog = null;
            if (subscription.activity() != null) {
                int title = "n".equals(currentContext().upgradeType()) ? R.string.DIALOGS_UPGRADE_NOW_AND_LATER_TITLE
                        : R.string.DIALOGS_UPGRADE_TITLE;
                dialog = UIUtil.createOKCancelDialog(subscription.activity(), message(), L.getDrawable(R.drawable.twsbadge),
                        R.string.DIALGOS_OK_UPGRADE_NOW, title, openUpgradeUrl, closeUpgrade);
            }
            return dialog;
        }
    }

    /**
     * Exports the watchlist under an hourglass and then logs out. The runnable given to the base
     * class also calls finishExport.
     */
    class SyncWatchListState extends HourglassState {
        final LoginSubscription subscription;

        public SyncWatchListState(final LoginSubscription subscription) {
            super(true, new Runnable() {
                @Override
                public void run() {
                    subscription.syncWatchListState.finishExport();
                }
            });
            this.subscription = subscription;
        }

        @Override
        protected void doAction() {
            super.doAction();

            // Success and failure both end in finishExport, so a failed export still leads to
            // logout.
            WatchlistSyncHelper.tryRunExport(false, new ResultHandler() {
                @Override
                public void notDoneGuarded() {
                    finishExport();
                }

                @Override
                public void doneGuarded() {
                    finishExport();
                }
            });
        }

        private final Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                clearCurrentState();
                subscription.notifyUI();
            }
        };

        /**
         * Logs out only when clearCurrentState reports true; the worker task then clears the state
         * again and refreshes the UI.
         */
        private void finishExport() {
            if (clearCurrentState()) {
                LogoutManager.applicationLogOut(LogoutState.REGULAR);
                S.log("WatchList Export finished with logout.");
            } else {
                S.log("WatchList Export finished without logout.");
            }
            AWorker.instance().addTask(finishTask);
        }
    }
}
