/*
 * Holds an immutable description of a server endpoint: display name, host, port, redirect flag,
 * last login time and whether to use SSL. Constructors that leave out the SSL flag read it from
 * Control at construction time. createConnectionParams builds the endpoint from defaults, an
 * optional custom farm string and an optional redirect, and the redirect takes priority for host
 * and port.
 */
package connect;

import control.Control;

import utils.S;

public class ConnectionParams {

	public static final String ISERVER_NAME = "iserver";

	/**
	 * Fixed port 7778, unlike the other presets, which use ConnectionLogic.SERVER_PORT.
	 */
	public static final ConnectionParams LOCALHOST = new ConnectionParams("Localhost", "localhost", 7778, false);

	public static final ConnectionParams PROD_USER = new ConnectionParams(ISERVER_NAME, "gw1.gateway.example", ConnectionLogic.SERVER_PORT, false);
	public static final ConnectionParams FREE_USER = new ConnectionParams(ISERVER_NAME, "gw1.gateway.example", ConnectionLogic.SERVER_PORT, false);
	public static final ConnectionParams DEMO_USER = new ConnectionParams(ISERVER_NAME, "gw1.gateway.example", ConnectionLogic.SERVER_PORT, false);

	public static final ConnectionParams[] PEERS = new ConnectionParams[] { 
		LOCALHOST, PROD_USER, FREE_USER, DEMO_USER 
	};

	public static final String[] SERVER_NAMES = new String[] {
		"iserver",
		"ifarmg100x01",
		"ifarmg101x01",
		"ifarmg102x01",
		"ifarmc100x01",
		"ifarmc101x01",
		"ifarmc102x01",
		"iserver-qa", 
		"iserver-dst", 
		"iserver-yg",
		"iserver-pt", 
		"iserver-pt1",
		"iserver-nightly" 
	};

	private final String m_name;
	private final String m_host;
	private final int m_port;
	private final boolean m_redirected;
	private final long m_lastLoginTime;
	private final boolean m_useSsl;

	public String name() {
		return m_name;
	}

	public String host() {
		return m_host;
	}

	public int port() {
		return m_port;
	}

	public boolean redirected() {
		return m_redirected;
	}

	public long lastLoginTime() {
		return m_lastLoginTime;
	}

	public boolean isSsl() {
		return m_useSsl;
	}

	public String hostPort() {
		return m_host + ":" + m_port;
	}

	/**
	 * SSL setting comes from Control.instance() when this runs, so Control must already be
	 * available.
	 */
	public ConnectionParams(String name, String host, int port) {
		this(name, host, port, Control.instance().useSsl());
	}

	/**
	 * Not redirected, with a lastLoginTime of Long.MAX_VALUE.
	 */
	public ConnectionParams(String name, String host, int port, boolean useSsl) {
		this(name, host, port, false, Long.MAX_VALUE, useSsl);
	}

	/**
	 * Like the three-argument form, this reads SSL from Control.
	 */
	public ConnectionParams(String name, String host, int port, boolean redirected, long lastLoginTime) {
		this(name, host, port, redirected, lastLoginTime, Control.instance().useSsl());
	}

	public ConnectionParams(String name, String host, int port, boolean redirected, long lastLoginTime, boolean useSsl) {
		m_name = name;
		m_host = host;
		m_port = port;
		m_redirected = redirected;
		m_lastLoginTime = lastLoginTime;
		m_useSsl = useSsl;
	}

	public String baseUrl() {
		return "socket://" + m_host + ':' + m_port + (isSsl() ? "(SSL)" : "");
	}

	@Override
	public String toString() {
		return m_name + (m_redirected ? "(redirected)" : "") + " [" + baseUrl() + "]";
	}

	/**
	 * With neither a custom farm nor a redirect, the defaults are copied and SSL comes from
	 * Control. Otherwise SSL also comes from Control.
	 */
	public static ConnectionParams createConnectionParams(ConnectionParams defaultParams, String customFarm,
			String redirectHost, long lastLoginTime) {
		ConnectionParams params;
		if (S.isNull(customFarm) && S.isNull(redirectHost)) {
			params = new ConnectionParams(defaultParams.name(), defaultParams.host(), defaultParams.port());
		} else {
			String farm = defaultParams.name();
			String host = defaultParams.host();
			int port = defaultParams.port();

			String fromRedirectMsg = redirectHost;
			ConManSettings redirectConMan = new ConManSettings(fromRedirectMsg);
			// A redirect counts only when the parsed settings give both a host and a port;
			// otherwise the default or custom host and port stay.
			boolean redirect = !S.isNull(redirectConMan.host()) && !S.isNull(redirectConMan.port());

			if (S.isNull(customFarm)) {
				// Without a custom farm, defaults named like LOCALHOST take the PROD_USER name
				// unless the redirect host equals that name.
				String localHostFarm = LOCALHOST.name();
				if (!S.equals(redirectConMan.host(), localHostFarm)
						&& S.equals(localHostFarm, defaultParams.name())) {
					farm = PROD_USER.name();
				}
			} else {
				// format: farm[@host:port[;suffix]]
				String input = customFarm;
				int hostIndex = input.indexOf('@');
				// An '@' at index 0 is not taken as a separator, so the whole input becomes the
				// farm name and the default host and port stay.
				if (hostIndex > 0) {
					farm = input.substring(0, hostIndex);
					{
						String hostAndPort = input.substring(hostIndex + 1);
						int portIndex = hostAndPort.indexOf(':');
						// "farmA@h1:4000;x" gives farm farmA, host h1, port 4000. "farmA@h1" keeps
						// the default host and port. A port that is not a number throws
						// NumberFormatException.
						if (portIndex > 0) {
							host = hostAndPort.substring(0, portIndex);
							{
								String portAndSufix = hostAndPort.substring(portIndex + 1);
								int sufixIndex = portAndSufix.indexOf(';');
								if (sufixIndex > 0) {
									port = Integer.valueOf(portAndSufix.substring(0, sufixIndex));
								} else {
									port = Integer.valueOf(portAndSufix);
								}
							}
						}
					}
				} else {
					farm = input;
				}
			}

			if (redirect) {
				host = redirectConMan.host();
				port = redirectConMan.port();
			}

			// The five-argument constructor takes SSL from Control, as in the branch above.
			params = new ConnectionParams(farm, host, port, redirect, lastLoginTime);
		}
		return params;
	}
}
