/*
 * Opens plain files by path for the shared BaseFileStream API; initFactory registers a factory
 * that wraps each requested file name, and each stream call opens a new Java stream on that file.
 */
package branelia.shared.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utils.BaseFileStream;

public class AFileStream extends BaseFileStream {
	private final File m_file;

	private AFileStream(String fileName) {
		m_file = new File(fileName);
	}

	public static void initFactory() {
		initFactory(new IFileStreamFactory() {
			@Override
			public BaseFileStream instance(String fileName) throws IOException {
				return new AFileStream(fileName);
			}
		} );
	}

	/**
	 * Nothing to release here because streams are opened per call, so callers close the streams
	 * they get.
	 */
	@Override
	public void close() throws IOException {}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(m_file);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// An existing file is truncated by FileOutputStream.
		if (!m_file.exists())
			m_file.createNewFile();
		return new FileOutputStream(m_file);
	}

	@Override
	public long lastModified() {
		return m_file.lastModified();
	}

	@Override
	public long size() throws IOException {
		return m_file.length();
	}
}
