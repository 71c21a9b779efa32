/*
 * Holds a host name, raw address bytes and a port, and compares them by value. equals and hashCode
 * both use the array contents, host and port, so equal objects hash alike. toString prints each
 * address byte as an unsigned number.
 */
package connect;

import utils.ArrayUtils;
import utils.S;

public class CoreInetAddress {

	private final byte[] m_address;
	private final String m_host;
	private final int m_port;

	public byte[] address() {
		return m_address;
	}

	public String host() {
		return m_host;
	}

	public int port() {
		return m_port;
	}

	public CoreInetAddress(String host, byte[] address) {
		// The port defaults to 0.
		this(host, address, 0);
	}

	public CoreInetAddress(String host, byte[] address, int port) {
		m_address = address;
		m_host = host;
		m_port = port;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + hashCode(m_address);
		result = prime * result + ((m_host == null) ? 0 : m_host.hashCode());
		result = prime * result + m_port;
		return result;
	}

	/**
	 * Same 31-based fold as the object hash, applied to each signed byte; a null array gives 0.
	 */
	private static int hashCode(byte[] array) {
		if (array == null) {
			return 0;
		}
		final int prime = 31;
		int result = 1;
		for (int i = 0; i < array.length; i++) {
			result = prime * result + array[i];
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = true;
		if (this != obj) {
			if (obj == null || getClass() != obj.getClass()) {
				equal = false;
			} else {
				final CoreInetAddress other = (CoreInetAddress) obj;
				// Address bytes are compared first; host and port are checked only when the bytes
				// match.
				if (!ArrayUtils.equals(m_address, other.m_address)) {
					equal = false;
				} else if (m_port != other.m_port || !S.equals(m_host, other.m_host)) {
					equal = false;
				}
			}
		}

		return equal;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(m_host);
		if (!S.isNull(m_port)) {
			b.append(':').append(m_port);
		}
		if (m_address != null) {
			b.append('(');
			for (int i = 0; i < m_address.length; i++) {
				// Masking with 255 prints bytes as 0 to 255, so the byte -64 prints as 192.
				b.append(m_address[i] & 255);
				if (i < m_address.length - 1) {
					b.append('.');
				}
			}
			b.append(')');
		}
		return b.toString();
	}
}
