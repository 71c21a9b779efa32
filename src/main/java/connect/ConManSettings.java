/*
 * Splits a "host:port" peer string at its first colon, e.g. "example:8080" gives host "example"
 * and port 8080. A null peer or one without a colon leaves the host null and the port 0. When the
 * port does not parse, the host is kept, the port stays 0 and the error is logged.
 */
package connect;

import utils.S;

public class ConManSettings {
    private final String m_peer;
    private final String m_host;
    private final int m_port;

    public String host() {
        return m_host;
    }

    public int port() {
        return m_port;
    }

    public ConManSettings(String peer) {
        m_peer = peer;
        int idx;
        String host = null;
        int remotePort = 0;

        if (m_peer != null) {
            idx = m_peer.indexOf(':');
            if (idx != -1) {
                try {
                    host = m_peer.substring(0, idx);
                    remotePort = Integer.parseInt(m_peer.substring(idx + 1));
                }
                catch (Exception e) {
                    S.err("Error parsing values from jts.ini file:" + m_peer, e);
                }
            }
        }

        m_host = host;
        m_port = remotePort;
    }
}
