/*
 * Adapts HttpURLConnection to the shared BaseHttpConnection API. The factory from initFactory
 * stores the URL, method, headers and flags, and the real connection is opened by the first call
 * to a stream or response method and then reused, so every setting is applied before any I/O.
 * close disconnects and clears it, so a later call opens a new connection with the same settings.
 * Only one network configuration exists.
 */
package branelia.shared.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import uploader.BaseHttpConnection;

public class AHttpConnection extends BaseHttpConnection {
	private final String m_url;
	private final String m_requestMethod;
	private final Hashtable<String, String> m_requestProperties;
	private final boolean m_doInput;
	private final boolean m_doOutput;
	private HttpURLConnection m_connection;
	/**
	 * Starts true so switchToNextNetConfig reports one configuration and then false.
	 */
	private boolean m_hasMoreNetConfigs = true;
	
	/**
	 * The parameter order here and in the factory is doOutput before doInput.
	 */
	private AHttpConnection(String url, String requestMethod, Hashtable<String, String> requestProperties, boolean doOutput, boolean doInput)
			throws IOException {
		m_url = url;
		m_requestMethod = requestMethod;
		m_requestProperties = requestProperties;
		
		m_doInput = doInput;
		m_doOutput = doOutput;
	}
	
	public static void initFactory() {
		initFactory(new IConnectionFactory() {
			@Override
			public BaseHttpConnection instance(String url, String requestMethod, Hashtable requestProperties, boolean doOutput, boolean doInput) throws IOException {
				return new AHttpConnection(url, requestMethod, requestProperties, doOutput, doInput); 
			}
			
		});
	}

	@Override
	public void close() throws IOException {
		if (m_connection != null) {
			m_connection.disconnect();
			m_connection = null;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return getConnection().getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return getConnection().getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return getConnection().getResponseCode();
	}
 
	@Override
	public String getResponseMessage() throws IOException {
		return getConnection().getResponseMessage();
	}
	
	@Override
	public int getContentLength() throws IOException {
		return getConnection().getContentLength();
	}

	@Override
	public boolean switchToNextNetConfig() {
		// The first call returns true and every later call returns false.
		boolean ret = m_hasMoreNetConfigs;
		m_hasMoreNetConfigs = false; // only a single net config is available
		return ret;
	}
	
	/** Lazily opens and configures the connection */
	private HttpURLConnection getConnection() throws IOException  {
		if (m_connection == null) {
			URL url = new URL(m_url);
			m_connection = (HttpURLConnection)url.openConnection();
			// A null method keeps the HttpURLConnection default, GET.
			if (m_requestMethod != null) 
				m_connection.setRequestMethod(m_requestMethod);
			if (null != m_requestProperties) {
				Enumeration<String> keys = m_requestProperties.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = m_requestProperties.get(key);
					m_connection.setRequestProperty(key, value);
				}
				
			}
			
			// Flags are set only when true; a false flag leaves the HttpURLConnection default in
			// place, where input is on and output off.
			if (m_doInput) m_connection.setDoInput(true);
			if (m_doOutput) m_connection.setDoOutput(true);
		}
		return m_connection;
	}
}
