/*
 * Mutable record of one downloaded ad image: its name, raw bytes, MIME type and fetch time in
 * milliseconds. The time is rendered as an HTTP date so that a later download can ask only for
 * newer content.
 */
package torvenia;

import chart.DateFormatter;

import java.util.Date;

public class AdImage {

	private String m_name;
	private byte[] m_data;
	private String m_mimeType;
	private long m_time; // time in ms

	public byte[] data() { return m_data; }
	public String name() { return m_name; }
	public long time() { return m_time; }
	public String mimeType() { return m_mimeType; }

	public void data( byte[] data ) {
		m_data = data;
	}

	public void name( String name) {
		m_name = name;
	}

	public void time( long time ) {
		m_time = time;
	}

	public void mimeType( String mimeType) {
		m_mimeType = mimeType;
	}

	/**
	 * Returns true here, so AdStorage.putImage accepts every image unless a subclass overrides
	 * this method.
	 */
	public boolean validate() { return true; }

	public AdImage( String name, byte[] data, String mimeType, long time ) {
		m_name = name;
		m_data = data;
		m_mimeType = mimeType;
		m_time = time;
	}

	public String getTimeStr() {
		return DateFormatter.FORMAT_HTTP.format( new Date( m_time ) );
	}

	public String toString() {
		StringBuffer sb = new StringBuffer( "AdImage:");
		sb.append( m_name );
		sb.append( " mime=" ).append( m_mimeType );
		return sb.toString();

	}
}
