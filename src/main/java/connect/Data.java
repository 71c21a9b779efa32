/*
 * Growable byte buffer with a fill length, used to collect bytes read from a stream. putBytes and
 * putByte are synchronized and append; shift drops consumed bytes from the front. getTypeLen finds
 * the end of a leading field pair marked by '\001' separators.
 */
package connect;

public class Data {

	private int m_length;
	private byte[] m_data;

	public Data() {
		m_length = 0;
		m_data = new byte[256];
	}

	/**
	 * The array is used as it is, not copied, and len counts as bytes already filled.
	 */
	public Data(byte[] array, int len) {
		m_length = 0;
		m_data = array;
		m_length = len;
	}

	public byte[] data() {
		return m_data;
	}

	public int lenght() {
		return m_length;
	}

	/**
	 * notifyAll wakes threads blocked in waitUnlessInterrupted.
	 */
	public synchronized void putBytes(byte[] buf, int len) {
		// A new length of 1100 on a 1024-byte array grows it to 1320, that is 1.2 times the needed
		// length.
		int newl = len + m_length;
		if (newl > m_data.length) {
			grow(newl);
		}
		System.arraycopy(buf, 0, m_data, m_length, len);
		m_length = newl;
		notifyAll();

	}

	public synchronized void putByte(byte[] c) {
		int newl = m_length + 1;
		if (newl > m_data.length) {
			grow(newl);
		}
		System.arraycopy(c, 0, m_data, m_length, 1);
		m_length = newl;
	}

	private void grow(int l) {
		int newl = (int) (l * 1.2);
		byte[] newdata = new byte[newl];
		System.arraycopy(m_data, 0, newdata, 0, m_data.length);
		m_data = newdata;
	}

	/**
	 * The method is not synchronized, so the caller must already hold this object's monitor for
	 * wait() to be allowed; on interrupt, the flag is set again and false is returned.
	 */
	public boolean waitUnlessInterrupted() {
		try {
			wait();
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void clear() {
		m_length = 0;
	}

	// length up to and including the second SOH separator, 0 if not found
	public int getTypeLen() {
		int count = 0;
		for (int i = 0; i < m_length; i++) {
			if (m_data[i] == '\001') {
				count++;
			}
			if (count == 2) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Moves the bytes left over after the first n to the front; n must not exceed the current
	 * length.
	 */
	public void shift(int n) {
		if (n != 0) {
			System.arraycopy(m_data, n, m_data, 0, m_length - n);
			m_length -= n;
		}
	}
}
