/*
 * Keeps a process-wide record of certificates the user has accepted for each host, and passes
 * certificate problems on to a single registered listener. The login flow calls saveAccepted after
 * the user accepts the risk, and isAccepted then matches that host and certificate. All state is
 * static; the class cannot be instantiated.
 */
package branelia.shared.app;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SslHandshakeManager {
	private static ISSLHandshakeListener s_listener;

	public static interface ISSLHandshakeListener {
		void certificateProblem(String host, X509Certificate cert, String problemDetails);
	}

	/**
	 * Each host maps to every certificate saved for it; saving the same certificate twice adds it
	 * twice.
	 */
	private static Map<String, List<X509Certificate>> s_accepted = new HashMap<String, List<X509Certificate>>();

	public static void listener( ISSLHandshakeListener listener) {
		s_listener = listener;
	}

	private SslHandshakeManager() { }

	/**
	 * Returns true whether or not a listener is registered; with no listener the problem is only
	 * reported through the return value.
	 */
	public static boolean certificateProblem( String host, X509Certificate cert, String problemDetails) {
		if ( s_listener != null) {
			s_listener.certificateProblem( host, cert, problemDetails);
		}
		return true;
	}

	public static void saveAccepted(String host, X509Certificate cert) {
		List<X509Certificate> list = s_accepted.get( host);
		if ( list == null) {
			list = new ArrayList<X509Certificate>();
			s_accepted.put( host, list);
		}
		list.add( cert);
	}

	/**
	 * Removes every certificate accepted for the host.
	 */
	public static void okCertificate(String host) {
		s_accepted.remove( host);
	}

	/**
	 * Matching uses List.contains, so it depends on the certificate's equals.
	 */
	public static boolean isAccepted(String host, X509Certificate cert) {
		List<X509Certificate> list = s_accepted.get( host);
		return list != null && list.contains( cert);
	}
}
