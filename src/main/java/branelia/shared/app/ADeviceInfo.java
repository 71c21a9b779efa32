/*
 * Supplies Android-specific device and build information to the shared base class: build ids, a
 * device identifier, phone and network details, and persisted MAC and UID values. initInstance
 * must run once before instance() is used; it captures ANDROID_ID, the line number and the
 * ConnectivityManager, while other values are read from Config or system services on each call.
 * The MAC and UID are generated only when Config has no usable value, then written back so later
 * calls return the same value. The static helpers log environment and heap statistics, and each
 * memory report shows deltas against the previous report held in s_memStat.
 */
package branelia.shared.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import build.BuildId;

import chart.DateFormatter;

import control.Control;

import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.util.DateFormatHelper;

import utils.BaseDeviceInfo;
import utils.BigInteger;
import utils.S;
import utils.StringUtils;

public class ADeviceInfo extends BaseDeviceInfo {
	/**
	 * Divisor for byte-to-MB conversion: 3145728 bytes / 1048576 gives 3.00 MB.
	 */
	public static final double MB_IN_BYTES = 1024.*1024.;
	private static final String DEVICE_PREFIX = BuildId.IS_TABLET ? "ax-" : "a-"; //separate Android tablet and Android phone in terms of global user statistics
	private static final String EMULATOR_BUILD_ID = "100.b-9999";
	private static final String DEVELOPMENT_BUILD_ID = "9999.a-9999";
	/**
	 * Baseline for the deltas in MemStat output, starting from the snapshot taken at class load
	 * and replaced by logMemory after each report.
	 */
	private static MemStat s_memStat = new MemStat();
	public static boolean s_logMemory;
	private String m_imei;
	private String m_phoneNumber;
	private ConnectivityManager m_cManager;
	private String m_localAddress;
	private boolean m_isDevelopmentVersion; // flag, which indicates that application version is for development, so different display of version is needed
	
	private static Application application() {
		return SharedFactory.getTwsApp().instance();
	}

	/**
	 * The literal passed to setDevelopmentVersion matches neither development id, so the flag
	 * starts false until buildIdMightChanged checks the stored version.
	 */
	private ADeviceInfo(String imei, String phoneNumber, ConnectivityManager cManager) {
		setDevelopmentVersion("700.a-625");
		m_imei = imei;
		m_phoneNumber = phoneNumber;
		m_cManager = cManager;
	}

	// re-evaluates the development flag, since the stored build version might have changed
	public static void buildIdMightChanged() {
		// Requires initInstance to have run, since the stored instance is cast to ADeviceInfo.
		ADeviceInfo instance = (ADeviceInfo)instance();
		instance.setDevelopmentVersion(instance.buildVer());
	}
	
	private void setDevelopmentVersion(String version) {
		// True only for an exact match with one of the two ids, e.g. "9999.a-9999"; any other
		// value clears it.
		m_isDevelopmentVersion = S.equals(version, EMULATOR_BUILD_ID) || S.equals(version, DEVELOPMENT_BUILD_ID);
	}

	@Override
	public String realBuildId() {
		// Unlike buildId, this ignores the version stored in Config and returns the fixed literal
		// for non-development builds.
		return m_isDevelopmentVersion ? DEVELOPMENT_BUILD_ID : "700.a-625";
	}
	
	@Override
	public String buildId() {
		return m_isDevelopmentVersion ? DEVELOPMENT_BUILD_ID : buildVer();
	}
	
	private String buildVer() {
		String buildVer = Config.INSTANCE.buildVer();
		// Falls back to the same literal the constructor uses when Config holds no version.
		return S.isNotNull(buildVer) ? buildVer : "700.a-625";
	}
	
	@Override
	public String deviceIdentifier() {
		String deviceVer = Config.INSTANCE.deviceVer();
		// With no stored device version on a phone build whose model is "XYZ", the result is
		// "a-XYZ"; a tablet build gives "ax-XYZ".
		return StringUtils.concatAll(DEVICE_PREFIX, S.isNotNull(deviceVer) ? deviceVer : Build.MODEL);
	}
	
	@Override
	public String getImei() {
		// m_imei holds the ANDROID_ID read in initInstance, not a telephony IMEI.
		return S.isNotNull(m_imei) ? m_imei : "IMEI_UNKNOWN";
	}
	
	@Override
	public String phoneNumber() {
		return m_phoneNumber;
	}

	@Override
	public String getNetworkName() {
		TelephonyManager manager = (TelephonyManager)application().getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}
	
	@Override
	public boolean haveCoverage() {
		// Queried on every call, so it reflects the current active network; no active network
		// counts as no coverage.
		final NetworkInfo info = m_cManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public String ipAddress() {
		// Returns only what localAddress last stored, and null until then.
		return m_localAddress;
	}
	
	@Override
	public boolean isDevelopmentVersion() {
		return m_isDevelopmentVersion;
	}

	@Override
	public void localAddress(String localAddress) {
		m_localAddress = localAddress;
	}
	
	@Override
	public String location() {
		return "Unknown";
	}

	@Override
	public void logRadioInfo() {
		final NetworkInfo info = m_cManager.getActiveNetworkInfo();
		if (info == null)
			S.log("RadioInfo: no active network", true);
		else {
			StringBuilder sb = new StringBuilder("RadioInfo:");
			// Despite its label, this field holds the operator name from getNetworkName rather
			// than the NetworkInfo type.
			sb.append("Network type:").append(getNetworkName()).append(";");
			sb.append("subtype:").append(info.getSubtypeName()).append(";");
			sb.append("state:").append(info.getState()).append(";");  
			sb.append("extra:").append(info.getExtraInfo()).append(";");
			sb.append("failure reason:").append(info.getReason()).append(";");
			sb.append("roaming:").append(info.isRoaming()).append(";");
			S.log(sb.toString(), true);
		}
	}
	
	@Override
	public String osVersion() {
		String osVer = Config.INSTANCE.osVer();
		// A stored OS version in Config overrides the platform release string.
		return S.isNotNull(osVer) ? osVer : Build.VERSION.RELEASE;
	}

	public static void initInstance(Application app) {
		// This id becomes m_imei and is read again by fallbackUid.
		final String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		final ConnectivityManager cManager = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
		String phoneNumber = null;
		try {
			// The service is looked up through application() rather than the app argument; a
			// SecurityException leaves the number null.
			final TelephonyManager manager = (TelephonyManager)application().getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = manager.getLine1Number();
		} catch (SecurityException sex) {
			// Do nothing
		}
		instance(new ADeviceInfo(androidId, phoneNumber, cManager));
	}
	
	/**
	 * Every instance() call below needs initInstance to have run first.
	 */
	public static void logEnvParams() {
		final Date date = new Date();
		
		S.log("Started on " + DateFormatter.FORMAT_YEAR_MONTH_DAY.format(date) + " " + DateFormatter.FORMAT_HOUR_MINUTE.format(date), true);
		final TimeZone tz = TimeZone.getDefault(); 
		final int nOffset = DateFormatHelper.timeZoneOffset();
		S.log("Default timezone: " + tz.getID() + ", daylight=" + tz.useDaylightTime() + ", Offset=" + nOffset, true);

		S.log("Build version " + instance().buildId(), true);
		S.log("Version 1.0.625", true); 
		S.log("Platform = " + S.notNull(System.getProperty("os.name")) + " " + S.notNull(System.getProperty("os.arch")), true);
		S.log("Device = " + instance().deviceIdentifier() + ", isSimulator=" + instance().isDevelopmentVersion() + 
				", IMEI=" + S.notNull(instance().getImei()) + ", IP=" + S.notNull(instance().ipAddress()), true);
		S.log("OS = " + instance().osVersion(), true);		
		S.log("White-labeled TWS = " + Control.whiteLabeled(), true);
		
		// Also resets the memory baseline, so the next report's deltas are measured from this
		// point.
		logMemory("env");
	}

	/** Diagnostic info about memory (max; heap / used / free) JRE Heap Size = maxMemory; Java heap = totalMemory; we display used / free on Java heap */
	public static String logMemory(String key) {
		// The snapshot is taken here, and s_memStat is replaced only after both log and
		// toastString have read the old baseline; swapping it earlier would make every delta zero.
		final MemStat memStat = new MemStat();
		memStat.log(key);
		
		final String toastString = memStat.toastString();
		s_memStat = memStat;
		return toastString;
	}

	@Override
	public String macAddress() {
		String savedMac = Config.INSTANCE.mac();
		// Once a MAC is stored, Wi-Fi is not queried again.
		if (S.isNull(savedMac)) {
			try {
				final WifiManager wm = (WifiManager)application().getSystemService(Context.WIFI_SERVICE);
				savedMac = wm.getConnectionInfo().getMacAddress();
				// normalizeMAC receives a fallbackUid value along with the reported address.
				savedMac = normalizeMAC(savedMac, fallbackUid());
			} catch (Exception e) {
				S.err("error getting mac address: " + e, e);
				// Any failure still yields a value normalized from the fallback, so something is
				// always stored.
				savedMac = normalizeMAC(null, fallbackUid());	
			}
			// Stored so later calls skip the lookup and return the same value.
			Config.INSTANCE.mac(savedMac);
		}
		return savedMac;
	}
	@Override
	public String uid() {
		String savedUID = Config.INSTANCE.uid();
		// A stored "1234567" (7 characters) is regenerated, while "12345678" is kept.
		if (S.isNull(savedUID) || savedUID.length() < 8) { // we don't accept too short UIDs here
			savedUID = normalizeUid(savedUID, fallbackUid());
			Config.INSTANCE.uid(savedUID);
		}
		return savedUID;
	}

	/** derived from the device's android_id, so on a given device the same value is returned, on different devices - different;
	 * falls back to a random value if android_id is missing or unusable */
	private long fallbackUid() {
		Application app = application();
		final String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		Long resultLong = null;
		// Null, the literal text "null" and one specific fixed id are treated as unusable and skip
		// parsing.
		if (!S.isNull(androidId) && !"null".equalsIgnoreCase(androidId) && !"9774d56d682e549c".equalsIgnoreCase(androidId)) {
			try {
				// also know that android_id could be 64 bit - so we are OK
				final BigInteger bInt = new BigInteger(androidId, 16);
				resultLong = new Long(bInt.longValue());
			} catch (Exception e) {
				S.err("Failed to parse fallbackUID:" + androidId);
			}
		}
		if (resultLong == null) {
			// Seeded from the current time, so this branch gives a new value on each call.
			Random r = new Random(System.currentTimeMillis());
			resultLong = new Long(r.nextLong());
		}
		return resultLong;
	}
	
	/**
	 * Snapshot of Java heap (totalMemory, freeMemory) and native heap figures taken in the
	 * constructor; both report methods compute deltas against s_memStat.
	 */
	private static class MemStat {
		private long m_heapSize;
		private long m_heapRemaining;
		private long m_nativeHeapSize;
		private long m_nativeHeapAllocated;
		private long m_nativeHeapFree;
		
		public MemStat() {
			final Runtime runtime = Runtime.getRuntime();
			m_heapSize = runtime.totalMemory();
			m_heapRemaining = runtime.freeMemory();

			m_nativeHeapSize = android.os.Debug.getNativeHeapSize();
			m_nativeHeapAllocated = android.os.Debug.getNativeHeapAllocatedSize();
			m_nativeHeapFree = android.os.Debug.getNativeHeapFreeSize();
		}
		
		public String toastString() {
			// Max memory is read at format time rather than stored in the snapshot, so it has no
			// delta.
			final long maxMemory = Runtime.getRuntime().maxMemory();
			final long used = m_heapSize - m_heapRemaining;
			// Example: old heap 20 MB with 5 MB free (used 15), new heap 24 MB with 6 MB free
			// (used 18) prints heap=24.00 (+4.00), used=18.00 (+3.00), free=6.00 (+1.00).
			final long usedOld = s_memStat.m_heapSize - s_memStat.m_heapRemaining;
			return String.format("Memory: max=%.2f MB, heap=%.2f (%+.2f) MB, used=%.2f (%+.2f) MB; free=%.2f (%+.2f) MB",
					maxMemory / MB_IN_BYTES,
					m_heapSize / MB_IN_BYTES,
					(m_heapSize - s_memStat.m_heapSize) / MB_IN_BYTES,
					used / MB_IN_BYTES,
					(used - usedOld) / MB_IN_BYTES,
					m_heapRemaining / MB_IN_BYTES,
					(m_heapRemaining - s_memStat.m_heapRemaining) / MB_IN_BYTES);
		}
		
		public void log(String key) {
			final long maxMemory = Runtime.getRuntime().maxMemory();
			final long used = m_heapSize - m_heapRemaining;
			final long usedOld = s_memStat.m_heapSize - s_memStat.m_heapRemaining;
			// Same Java-heap figures as toastString, tagged with key, plus native heap size,
			// allocated and free with their deltas.
			S.log(String.format("Memory(%s): max=%.2f MB, heap=%.2f (%+.2f) MB, used=%.2f (%+.2f) MB; free=%.2f (%+.2f) MB; " + 
					"Native: size=%.2f (%+.2f) MB, used=%.2f (%+.2f) MB, free=%.2f (%+.2f) MB",
					key,
					maxMemory / MB_IN_BYTES,
					m_heapSize / MB_IN_BYTES,
					(m_heapSize - s_memStat.m_heapSize) / MB_IN_BYTES,
					used / MB_IN_BYTES,
					(used - usedOld) / MB_IN_BYTES,
					m_heapRemaining / MB_IN_BYTES,
					(m_heapRemaining - s_memStat.m_heapRemaining) / MB_IN_BYTES,
					m_nativeHeapSize / MB_IN_BYTES,
					(m_nativeHeapSize - s_memStat.m_nativeHeapSize) / MB_IN_BYTES,
					m_nativeHeapAllocated / MB_IN_BYTES,
					(m_nativeHeapAllocated - s_memStat.m_nativeHeapAllocated) / MB_IN_BYTES,
					m_nativeHeapFree / MB_IN_BYTES,
					(m_nativeHeapFree - s_memStat.m_nativeHeapFree) / MB_IN_BYTES), true);
		}
	}
}
