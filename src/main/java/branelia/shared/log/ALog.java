/*
 * Android logger built on utils.Log that hands all writing to an ALogImplementation and can add
 * the log file to a tar archive. When the file is larger than MAX_LOGFILE_SIZE, ProxyFileStream
 * supplies only its first and last halves joined by a separator, which bounds the size of the
 * archived entry. Archiving runs under outMutex(): it calls close(), copies the file, and reopens
 * the stream in append mode in a finally block.
 */
package branelia.shared.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.BaseFileStream;
import utils.Log;
import utils.LogImplementation;
import utils.S;
import utils.TarArchive;

public class ALog extends Log {
	// Constants
	private static final int MAX_LOGFILE_SIZE = 2097152;
	/**
	 * 2097152 bytes is 2 MiB, so each half kept from an oversized file is 1048576 bytes.
	 */
	private static final int HALF_MAX_LOGFILE_SIZE = MAX_LOGFILE_SIZE / 2;
	/**
	 * Inserted between the two halves, so its byte length adds to the declared size of the
	 * archived entry.
	 */
	private static final byte[] CONTENT_SEPARATOR = "\n\n\n...\n// Skipping content due to large size\n...\n\n\n".getBytes();

	private final ALogImplementation m_logImpl = new ALogImplementation(); 

	@Override
	protected LogImplementation impl() {
		return m_logImpl;
	}

	/**
	 * Installs the singleton once. A second call logs an error and keeps the existing instance.
	 */
	public static void initInstance() {
		if( instance() != null) {
			S.err("Logging sub-system is already initialized!");
			return;
		}
		
		instance( new ALog());
	}

	/**
	 * Returns false when an IOException occurs while reading or archiving the file. With no known
	 * file location it adds nothing and returns true.
	 */
	boolean addLogFile( TarArchive tar) throws IOException {
		boolean ok = true;
		
		if( m_logImpl.logFileLocation() != null) {
			synchronized( outMutex()) {				
				BaseFileStream fileStream = null;
				try {
					close();

					fileStream = BaseFileStream.instance( m_logImpl.logFileLocation() );
					// Example: a 3 MB file exceeds 2097152, so it goes through ProxyFileStream
					// with a declared size of 2097152 plus the separator length. A 1 MB file is
					// archived unchanged.
					if( fileStream.size() > MAX_LOGFILE_SIZE) {
						ProxyFileStream proxyFileStream = new ProxyFileStream( m_logImpl.logFileLocation() );
						tar.addToArchive( proxyFileStream, proxyFileStream.fileSize(), ALogImplementation.LOG_FILE_NAME);
					}
					else {
						tar.addToArchive( fileStream, ALogImplementation.LOG_FILE_NAME);
					}
				}
				catch( IOException e) {
					err( L.getString(R.string.LOG_FILE_READING_ERROR), e);
					ok = false;
				}
				finally {
					if (fileStream != null) {
						fileStream.close();
					}
					// Reopens in append mode even after a failure, so logging resumes and earlier
					// content is kept.
					m_logImpl.openStream(true);
				}
			}
		}
		return ok;
	}

	/**
	 * Stream over a log file that, for files larger than MAX_LOGFILE_SIZE, yields only the first and
	 * the last HALF_MAX_LOGFILE_SIZE bytes with CONTENT_SEPARATOR between them
	 */
	private static class ProxyFileStream extends InputStream {

		/**
		 * The states advance in this order, and each one moves on once m_readSize passes a bound.
		 */
		private static final int READ_FIRST_HALF = 1;
		private static final int READ_SEPARATOR = 2;
		private static final int READ_SECOND_HALF = 3;
		private static final int READ_END = 4;
		
		private final RandomAccessFile m_file;
		/**
		 * Captured once at open, so growth of the file after that point is not seen by the size
		 * checks.
		 */
		private final long m_fileLength;
		/**
		 * Counts the bytes returned so far, separator bytes included. It picks the separator index
		 * and triggers each state change.
		 */
		private int m_readSize = 0;
		private int m_state = READ_FIRST_HALF;
		
		public ProxyFileStream(String fileName) throws IOException {
			m_file = new RandomAccessFile( fileName, "r");
			m_fileLength = m_file.length();
			m_file.seek( 0);
		}

		/**
		 * The two halves plus the separator. This matches the bytes actually read only when the
		 * file length exceeds MAX_LOGFILE_SIZE.
		 */
		public int fileSize() {
			return MAX_LOGFILE_SIZE + CONTENT_SEPARATOR.length;
		}

		@Override
		public int read() throws IOException {
			int ret = -1;
			
			// A file at or below the limit is passed through byte by byte, without any state
			// tracking.
			if ( m_fileLength <= MAX_LOGFILE_SIZE) {
				ret = m_file.read();
			}
			else {
				if (m_state ==  READ_END) {
					return ret;
				}
				else if (m_state == READ_FIRST_HALF && m_readSize >= HALF_MAX_LOGFILE_SIZE) {
					m_state = READ_SEPARATOR;
				}
				else if (m_state == READ_SEPARATOR && m_readSize >= (HALF_MAX_LOGFILE_SIZE + CONTENT_SEPARATOR.length)) {
					m_state = READ_SECOND_HALF;
					m_file.seek( m_fileLength - HALF_MAX_LOGFILE_SIZE);
				}
				
				switch (m_state) {
					case READ_FIRST_HALF:
						ret = m_file.read();
						break;
						
					case READ_SEPARATOR:
						// The separator text is ASCII, so these bytes are non-negative and never
						// look like end of stream.
						ret = CONTENT_SEPARATOR[m_readSize - HALF_MAX_LOGFILE_SIZE];
						break;
						
					case READ_SECOND_HALF:
						ret = m_file.read();
						break;
						
					default:
						break;
				}
				
				// Reaching end of file moves the state to READ_END, after which each call returns
				// -1 without touching the file.
				if (ret < 0) {
					m_state = READ_END;
				}
				
				m_readSize++;
			}
			
			return ret;
		}
	}
	
	@Override
	protected void onError( Thread thread, Throwable err) {
		// Passes logging errors to the process-wide default uncaught exception handler, as if the
		// given thread had thrown them.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException( thread, err);
	}
}
