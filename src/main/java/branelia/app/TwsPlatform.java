package branelia.app;

import amc.encryption.MD5DigestWrapper;
import amc.encryption.SHA1DigestWrapper;

import android.content.Intent;
import android.os.Process;
import android.util.Log;

import build.BuildId;

import connect.ConnectionLogic;

import java.util.Timer;
import java.util.TimerTask;

import branelia.shared.app.ACompressor;
import branelia.shared.app.AConnectionLogic;
import branelia.shared.app.AConnectionWrapper;
import branelia.shared.app.ADecompressor;
import branelia.shared.app.ADeviceInfo;
import branelia.shared.app.AFileStream;
import branelia.shared.app.AFormatter;
import branelia.shared.app.AHttpConnection;
import branelia.shared.app.AWorker;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.app.BaseTwsPlatform;
import branelia.shared.log.ALog;
import branelia.shared.log.ALogImplementation;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.PersistentStorage;
import branelia.shared.storage.AS3XMLParser;
import branelia.shared.torvenia.ATorveNia;
import branelia.ui.table.LayoutManager;

import utils.S;

/**
 * Application platform: installs the Android implementations of the core services, ticks the
 * timed managers (auto logout, auto unsubscribe) and tears the data layer down on exit.
 * Activities wait for the PLATFORM_READY broadcast sent when initPlatform() is done.
 */
public class TwsPlatform extends BaseTwsPlatform {
	private static final String PLATFORM_READY = "branelia.app.service.PLATFORM_READY";
	/**
	 * TimedManager timeouts are whole seconds (30 s drop, 45 s unsubscribe, minutes for logout).
	 */
	private static final long TICK_PERIOD_MS = 1000L;

	/**
	 * Set when initPlatform starts; initialized() turns true only after all services are up.
	 */
	private static TwsPlatform s_instance;
	private static volatile boolean s_initialized;

	private final AutoLogoutMgr m_autoLogoutMgr = new AutoLogoutMgr();
	private final SubscriptionMgr m_subscriptionMgr = new SubscriptionMgr();
	private final Timer m_ticker = new Timer("TimedManagersTicker", true);

	public static TwsPlatform instance() { return s_instance; }
	public static boolean initialized() { return s_initialized; }

	public static void initPlatform() {
		s_instance = new TwsPlatform();
		s_instance.init();
	}

	public AutoLogoutMgr autoLogoutMgr() { return m_autoLogoutMgr; }

	private void init() {
		TwsApp app = TwsApp.instance();
		try {
			ALog.initInstance();
			ADeviceInfo.initInstance(app);
			ADeviceInfo.logEnvParams();
			AFormatter.initInstance();
			AWorker.initInstance();
			PersistentStorage.initInstance(app);
			initUpgradeState();
			LayoutManager.initInstance();
			AConnectionWrapper.initFactory();
			ADecompressor.initFactory();
			ACompressor.initInstance();
			AHttpConnection.initFactory();
			AFileStream.initFactory();
			AS3XMLParser.initFactory();
			MD5DigestWrapper.initFactory();
			SHA1DigestWrapper.initFactory();
			AConmanSSLChecker.init();
			AConnectionLogic.initInstance();
			// fills the per-user-type host lists that ConnectionLogic reads when no FARM host is set
			ConnectionLogic.instance().startDnsResolution();
			initRowsHolderCreator();
		} catch (Exception e) {
			Log.e(ALogImplementation.TAG, INIT_ERROR + e, e);
		}
		TwsUncaughtExceptionHandler.platform(this);
		m_ticker.schedule(new TimerTask() {
			@Override public void run() {
				m_autoLogoutMgr.onTick();
				m_subscriptionMgr.onTick();
			}
		}, TICK_PERIOD_MS, TICK_PERIOD_MS);
		s_initialized = true;
		app.sendBroadcast(new Intent(PLATFORM_READY));
	}

	/**
	 * No stored version is a new install, another version an upgrade. The feature intros apply the
	 * state once (FeatureIntroStorage.checkUpgrade); this version is stored for the next start.
	 */
	private static void initUpgradeState() {
		String stored = Config.INSTANCE.getStr(Config.VERSION);
		UpgradeState state = stored == null ? UpgradeState.NEW_USER
				: stored.equals(BuildId.VERSION_ID) ? UpgradeState.NORMAL : UpgradeState.UPGRADE;
		upgradeState(state);
		if (state != UpgradeState.NORMAL) {
			Config.INSTANCE.lastUpgradeState(state.name());
			Config.INSTANCE.version(BuildId.VERSION_ID);
		}
	}

	public void onPause() {
		m_autoLogoutMgr.onPause();
		m_subscriptionMgr.onPause();
	}

	public void onResume() {
		m_autoLogoutMgr.onResume();
		m_subscriptionMgr.onResume();
	}

	public void destroyApp(boolean logout) {
		destroyApp(logout, true);
	}

	/**
	 * Stops the ticks and the data layer threads. With exitProcess false the caller ends the
	 * process itself (the crash handler schedules a restart first).
	 */
	public void destroyApp(boolean logout, boolean exitProcess) {
		S.log("destroyApp logout=" + logout + " exitProcess=" + exitProcess, true);
		m_ticker.cancel();
		if (logout) {
			Client.instance().logoutAndDisconnect();
		}
		ATorveNia.destroyAll();
		AWorker.destroy();
		PersistentStorage.destroy();
		utils.Log.destroy();
		s_initialized = false;
		s_instance = null;
		if (exitProcess) {
			Process.killProcess(Process.myPid());
		}
	}
}
