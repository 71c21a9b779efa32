/*
 * Builds a TLS socket factory whose trust manager checks a server's chain for one host in two
 * ways: against the platform's default trust store, and by matching the host against the names in
 * the leaf certificate. Failures from both checks go into one error list. If the list is not
 * empty, the handshake goes on only when SslHandshakeManager has accepted that certificate;
 * otherwise the certificate is reported to it as good. Host names come from DNS and IP subject
 * alternative names plus every CN value, each turned into a case-insensitive wildcard regex.
 */
package branelia.shared.app;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

public class HostnameVerifier {
    /**
     * Type tags that getSubjectAlternativeNames puts first in each entry for a DNS name and an IP
     * address; only these two kinds count as host names.
     */
    private static final int DNSNAME = 2;
    private static final int IPADDRESS = 7;
    private static final String COMMON_NAME_PREFIX = "CN=";

    /**
     * When true, a certificate that passes every check still goes to throwIfNotAccepted with an
     * empty error list, so the handshake fails unless SslHandshakeManager already accepted it for
     * this host.
     */
    public static boolean s_simulateBadCertificate = false;

    private HostnameVerifier() {
    }

    public static class HostnameVerificationException extends CertificateException {
        private final X509Certificate m_certificate;
        private final List<String> m_errors;

        public X509Certificate certificate()    { return m_certificate; }
        /**
         * Numbers the errors only when there is more than one: errors A and B give "1. A" and "2.
         * B" on separate lines, one error gives just its text, and none gives an empty string.
         */
        @Override
        public String getMessage() {
            List<String> messages = new ArrayList<>(m_errors);

            StringBuilder sb = new StringBuilder();

            int errosCounet = 0;
            for (String warn : messages) {
                if (sb.length() > 0)
                    sb.append("\n");

                if (messages.size() > 1)
                    sb.append(++errosCounet).append(". ");

                sb.append(warn);
            }

            return sb.toString();
        }

        public HostnameVerificationException(X509Certificate certificate, List<String> errors) {
            m_certificate = certificate;
            m_errors = errors;
        }
    }

    /**
     * The trust manager captures the hostname, so each factory checks only that host; any failure
     * while building the TLS context is rethrown as an IOException naming the cause.
     */
    public static SocketFactory sslSocketFactory(final String hostname) throws IOException {
        try {
            X509TrustManager tm = new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() { return null; }
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    boolean isLocalhost = hostname.equals("10.0.2.2"); // localhost is not a valid reference from within VM-sdk

                    List<String> errors = new ArrayList<>();

                    // For that emulator host the default trust check is skipped, but the hostname
                    // match below still runs.
                    if (!isLocalhost) {
                        try {
                            checkDefaultServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            S.err(e);
                            errors.add(e.getMessage());
                        }
                    }

                    X509Certificate certificate = chain[0];
                    if (!doesCertificateHostnameMatch(certificate, hostname)) {
                        S.log("certificate does not match hostname=" + hostname);
                        errors.add(L.getString(R.string.HOSTNAME_DOES_NOT_MATCH));    
                    }

                    // Either kind of failure, or the simulation flag, leaves the decision to
                    // throwIfNotAccepted; only a fully clean check reports the certificate as
                    // good.
                    if (!errors.isEmpty()) {
                        throwIfNotAccepted(hostname, certificate, errors);
                    } else if (s_simulateBadCertificate) { 
                        throwIfNotAccepted(hostname, certificate, errors);
                    } else {
                        S.log("got valid certificate for hostname=" + hostname);
                        SslHandshakeManager.okCertificate(hostname);
                    }
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { }
                // Throws with the gathered errors unless SslHandshakeManager accepts this
                // certificate for the host, in which case the handshake simply continues.
                protected void throwIfNotAccepted(String hostName, X509Certificate certificate, List<String> errors) throws HostnameVerificationException {
                    if (!SslHandshakeManager.isAccepted(hostName, certificate)) {
                        throw new HostnameVerificationException(certificate, errors);
                    } else {
                        S.log("Bad certificate, but accepted by user for hostName=" + hostName);
                    }
                }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{ tm }, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IOException("Unable to initialize SSL Factory: " + e);
        }
    }

    /**
     * A null KeyStore makes the factory use the platform's default trusted certificates. The first
     * X509TrustManager decides: success returns at once, failure is rethrown with the cause's
     * message when there is one, so later managers are never asked.
     */
    private static void checkDefaultServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            TrustManager[] trustManagers = factory.getTrustManagers();
            if (trustManagers == null)
                throw new CertificateException("Missing trust manager");

            for (TrustManager tm : trustManagers) {
                if (!(tm instanceof X509TrustManager))
                    continue;

                try {
                    ((X509TrustManager)tm).checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    S.err("checkServerTrusted error: " + e);
                    throw new CertificateException("Invalid certificate:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
                }
            }
        } catch (final KeyStoreException e) {
            throw new CertificateException("SSL KeyStore invalid", e);
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException("SSL server trust problem", e);
        }
    }

    /**
     * Stops at the first certificate name whose pattern matches; with no names, as for a non-X.509
     * certificate, the result is false.
     */
    private static boolean doesCertificateHostnameMatch(Certificate certificate, final String hostname) {
        boolean isMatch = false;
        for (String san : getCertficateHostnameList(certificate)) {
            S.log("Checking " + hostname + " against " + san);
            if (verifyHostname(san, hostname)) {
                isMatch = true;
                break;
            }
        }

        return isMatch;
    }

    public static boolean verifyHostname(String certificateHostname, String hostname) {
        return S.isNotNull(certificateHostname) && createPatternFromCertificateHostname(certificateHostname).matcher(hostname).matches();
    }

    private static Pattern createPatternFromCertificateHostname(String search) {
        // Wraps each run of literal characters in \Q and \E so characters such as + or ( in a name
        // match themselves; m_quoted records whether a \Q is still open.
        class RegexQuotedStringBuilder {
            private static final String END_QUOTE = "\\E";
            private static final String START_QUOTE = "\\Q";

            private StringBuilder m_patternStr = new StringBuilder();
            private boolean m_quoted = false;

            public void	appendMetachars(String metachars) {
                if (m_quoted) {
                    m_patternStr.append(END_QUOTE);
                    m_quoted = false;
                }

                m_patternStr.append(metachars);
            }

            public void appendChar(char ch) {
                if (!m_quoted) {
                    m_patternStr.append(START_QUOTE);
                    m_quoted = true;
                }

                m_patternStr.append(ch);
            }

            @Override
            public String toString() {
                String result = m_patternStr.toString();
                if (m_quoted)
                    result += END_QUOTE;

                return result;
            }
        }

        /*
          '*' matches any characters within a single label,
          '?' matches a single character other than a dot, everything else is matched literally
        */
        RegexQuotedStringBuilder patternStr = new RegexQuotedStringBuilder();
        // For ?a.example.com the loop builds [^.]\Qa\E\.\Qexample\E\.\Qcom\E, which matches
        // xa.example.com but not a.example.com.
        for (char ch : search.toCharArray()) {
            switch (ch) {
            case '*':
                patternStr.appendMetachars("[^.]*");
                break;
            case '?':
                patternStr.appendMetachars("[^.]");
                break;
            case '.':
                patternStr.appendMetachars("\\.");
                break;
            default:
                patternStr.appendChar(ch);
                break;
            }
        }

        return Pattern.compile(patternStr.toString(), Pattern.CASE_INSENSITIVE);
    }


    /**
     * A HashSet keeps a name found both as a SAN and as a CN only once, and the array order is not
     * defined; anything that is not an X509Certificate gives an empty array.
     */
    public static String[] getCertficateHostnameList(final Certificate c) {
        HashSet<String> result = new HashSet<String>();
        if (c instanceof X509Certificate) {
            X509Certificate cert = (X509Certificate) c;
            addSubjectAlternateNames(result, cert);
            addCNNames(result, cert);

            S.log("getCertficateHostnameList: " + result);
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Each SAN entry holds an Integer type first and the value second; other types and non-String
     * values are skipped. If the extension cannot be parsed, the error is logged and no SAN names
     * are added.
     */
    private static void addSubjectAlternateNames(Collection<String> names, X509Certificate cert) {
        try {
            Collection<List<?>> sanList = cert.getSubjectAlternativeNames();
            if (sanList != null) {
                for (List<?> sanValues : sanList) {
                    if (sanValues.size() >= 2) {

                        Object firstValue = sanValues.get(0);
                        Object secondValue = sanValues.get(1);

                        if (firstValue instanceof Integer && secondValue instanceof String) {
                            int type = (Integer) firstValue;
                            if ((type == DNSNAME) || (type == IPADDRESS)) {
                                names.add(secondValue.toString());
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
            S.err("Certificate has an invalid SAN", e);
        }
    }

    private static void addCNNames(Collection<String> cnList, X509Certificate cert) {
        Principal subjectDN = cert.getSubjectX500Principal();
        if (subjectDN != null) {
            String name = subjectDN.getName();
            if (name != null)
                parseName(cnList, name);
        }
    }

    /**
     * Takes the text after each CN= up to the next comma not preceded by a backslash, turns \,
     * into a comma, then splits on commas and trims: CN=a.example.com,O=Org adds a.example.com,
     * while CN=x\,y adds x and y.
     */
    private static void parseName(Collection<String> cnList, String name) {
        int position = 0;

        while (position != -1) {
            position = name.indexOf(COMMON_NAME_PREFIX, position);
            if (position == -1) {
                break;
            }

            int comma = position;
            // The found comma lies at least three characters after position, so comma - 1 stays
            // inside the string; an escaped comma moves the search one past it.
            while ((comma = name.indexOf(",", comma)) != -1 && name.charAt(comma - 1) == '\\') {
                comma++;
            }

            String[] subNames = name.substring(position + COMMON_NAME_PREFIX.length(), comma == -1 ? name.length() : comma)
                .trim().replace("\\,", ",").split(",");

            for (int i = 0; i < subNames.length; i++) {
                subNames[i] = subNames[i].trim();
            }

            cnList.addAll(Arrays.asList(subNames));
            // Resuming from the comma finds the next CN=; when no comma was left, comma is -1 and
            // the loop ends.
            position = comma;
        }
    }
}
