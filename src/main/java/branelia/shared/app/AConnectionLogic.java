/*
 * Adapts the shared connection logic to this app. Persisted values come from Config: last login
 * host and time, ping time, redirect host and the SSL choice. User and farm state goes through the
 * shared client, and host lookup and reachability checks use plain Java sockets. initInstance
 * builds the instance from the hot backup setting. createSslOrPlainSocket is shared with the
 * connection wrapper, and parsePrinciple turns a comma separated name into a key/value map.
 */
package branelia.shared.app;

import connect.ConnectionLogic;
import connect.ConnectionParams;
import connect.CoreInetAddress;

import control.AllowedFeatures;
import control.Control;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;

import utils.IntCodeText;
import utils.S;

public class AConnectionLogic extends ConnectionLogic {

	/**
	 * Connect timeout for ping, in milliseconds.
	 */
	private static final int PING_TIMEOUT = 5000;

	@Override protected String configLastLoginHost() { return Config.INSTANCE.lastLoginHost(); }
	@Override protected void configLastLoginHost(String lastLoginHost) {
		Config.INSTANCE.lastLoginHost(lastLoginHost);
	}

	@Override protected String redirectHost(String defaultHost) {
		return Config.INSTANCE.redirectHost(defaultHost);
	}

	protected AConnectionLogic(boolean hotBackupEnabled) {
		super(hotBackupEnabled, ADeviceInfo.instance().haveCoverage());
	}

	@Override protected long getLastLoginTime() {
		return Config.INSTANCE.lastLoginTime();
	}

	@Override protected boolean isPaidUser() {
		return SharedFactory.getClient().isPaidUser();
	}

	@Override
	protected CoreInetAddress resolveHost(String host) {
		CoreInetAddress coreInetAddress;
		try {
			InetAddress inetAddress = InetAddress.getByName(host);
			// The port is given as 0; only the host name and the raw address bytes are carried.
			coreInetAddress = inetAddress != null ? new CoreInetAddress(inetAddress.getHostName(), inetAddress.getAddress(), 0) : null;
		} catch (UnknownHostException ex) {
			S.log("Host not found(ex):" + host, true);
			coreInetAddress = null;
		}
		return coreInetAddress;
	}

	@Override
	protected boolean ping(IntCodeText farmHosts) {
		// Starts true and is cleared only by an IOException from socket creation or connect. The
		// result therefore tells whether a connect to the host and port built from farmHosts
		// completed within PING_TIMEOUT.
		boolean pingSuccess = true;

		Socket pingSocket = null;
		ConnectionParams pingParams = new ConnectionParams("PingParams"
				, farmHosts.text(), farmHosts.code());

		try {
			pingSocket = createSslOrPlainSocket(pingParams);
			pingSocket.connect(
				new InetSocketAddress(pingParams.host(), pingParams.port()), PING_TIMEOUT);
		} catch (IOException ex) {
			pingSuccess = false;
		} finally {
			// The socket is closed in every case, because a ping only tests reachability and keeps
			// nothing open.
			if (pingSocket != null) {
				try { pingSocket.close(); } catch (IOException ignored) {}
			}
		}
		return pingSuccess;
	}

	@Override
	protected long lastPingTime() {
		return Config.INSTANCE.lastPingTime();
	}

	@Override
	protected void pingCompleted() {
		Config.INSTANCE.lastPingTime(System.currentTimeMillis());
	}

	@Override
	protected void resetCustomFarm(String farmUsed) {
		SharedFactory.getClient().serverName(farmUsed);
	}

	@Override
	protected boolean customFarmUsed(String farmUsed) {
		return SharedFactory.getClient().customFarmUsed(farmUsed);
	}

	@Override
	protected boolean useSslInConfig(String hostPort) {
		return Config.INSTANCE.useSsl(hostPort);
	}

	@Override
	public void notifyProgress(String progressText, String progressMessage, long serverTime) {
		SharedFactory.getClient().beginCountdown(progressText, progressMessage, serverTime);
	}

	public static void initInstance() {
		boolean hotBackupAllowed = Config.INSTANCE.allowHotBackup();
		// The same Config value both sets the HOT_BACKUP feature flag and is passed to the
		// constructor.
		if (hotBackupAllowed)
			Control.instance().allowedFeatures().setFlag(AllowedFeatures.HOT_BACKUP);
		instance(new AConnectionLogic(hotBackupAllowed));
	}

	public static Socket createSslOrPlainSocket(ConnectionParams params) throws IOException {
		Socket socket;
		// Both kinds of socket are returned unconnected; callers connect them afterwards, as ping
		// and openSocket do.
		if (!params.isSsl()) {
			if (S.extLogEnabled())
				S.log("using plain socket", true);
			socket = new Socket();
		} else
			socket = sslSocketFactory(params.host()).createSocket();
		return socket;
	}

	private static SocketFactory sslSocketFactory(String host) {
		SocketFactory socketFactory;
		try {
			socketFactory = HostnameVerifier.sslSocketFactory(host);
		} catch (IOException ex) {
			S.err("unable to create custom sslSocketFactory (will use default SSLSocketFactory): " + ex, ex);
			socketFactory = SSLSocketFactory.getDefault();
		}
		return socketFactory;
	}

	public static Map<String, String> parsePrinciple(String principle) {
		Map<String, String> map = new HashMap<String, String>();
		// The -1 limit keeps trailing empty fields. A piece without '=' is taken as the rest of
		// the previous value, whose comma was split away. For CN=foo, O="Bar, Inc" the pieces are
		// CN=foo, O="Bar and Inc". The last two join to O="Bar Inc", giving CN -> foo and O -> Bar
		// Inc. Only one following piece is joined per step.
		String[] elements = principle.split(",", -1);
		for (int i=0; i<elements.length; i++) {
			String element = elements[i];
			if (i<(elements.length-1)) {
				String nextElement = elements[i+1];
				if (nextElement.indexOf("=") < 0) { // no equals sign: must be appended
					element += nextElement;
					i++;
				}
			}

			int equalSignIndex = element.indexOf("=");
			String key = element.substring(0, equalSignIndex);
			String value = element.substring(equalSignIndex+1);

			key = trim(key);
			value = trim(value);
			// A later duplicate key replaces the earlier value.
			map.put(key, value);
		}
		return map;
	}

	private static String trim(String s) {
		// Quotes become spaces, so trim drops those at the ends, while inner quotes remain as
		// spaces.
		s = s.replace('"', ' ');
		return s.trim();
	}
}
