/*
 * Writes log entries both to Android logcat under TAG and to a private file in the app's files
 * directory. Each level method builds a line with formMessage and sends it to logcat. write() then
 * adds a timestamp and flushes the line to the file stream. The stream is opened in append mode at
 * construction, truncated on reset, and dropped after the first write failure, after which only
 * logcat gets output.
 */
package branelia.shared.log;

import android.content.Context;
import android.util.Log;

import build.BuildId;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import branelia.shared.app.ADeviceInfo;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.util.DateFormatHelper;

import utils.LogImplementation;

public class ALogImplementation extends LogImplementation {
	/**
	 * Tablet builds use a different tag and file name.
	 */
	public static final String TAG = BuildId.IS_TABLET ? "atTws" : "aTws";
	public static final String LOG_FILE_NAME = BuildId.IS_TABLET ? "atTws.log" : "aTws.log";

	/**
	 * Set from the files directory before the file is opened, so it stays set even when opening
	 * fails and the stream is null.
	 */
	private String m_logFileLocation;
	private FileOutputStream m_outputStream;
	/**
	 * Both flags start enabled and keep that value until applyConfig finds a Config.
	 */
	private boolean m_debugLogEnabled = true;
	private boolean m_extLogEnabled = true;

	/**
	 * Opens the file at once, so SharedFactory must already have its factory installed. An
	 * exception from an unset factory is not caught here.
	 */
	ALogImplementation() {
		openStream( true);
	}

	@Override
	protected boolean debugEnabledImpl() {
		return m_debugLogEnabled;
	}

	@Override
	protected boolean extLogEnabledImpl() {
		return m_extLogEnabled;
	}
	
	public String logFileLocation() {
		return m_logFileLocation;
	}
	
	private static String errorDetails( Throwable err) {		
		return Log.getStackTraceString( err);
	}

	public void openStream( boolean append) {
		// Cleared first, then set again by openInternalFile once the files directory is known.
		m_logFileLocation = null;
		// Replaces the field without closing the previous stream, which is why resetImpl calls
		// closeStream first.
		m_outputStream = openInternalFile( append);
	}

	private FileOutputStream openInternalFile( boolean append) {
		FileOutputStream stream;
		
		try {
			final Context context = SharedFactory.getTwsApp().instance().getApplicationContext();
			m_logFileLocation = context.getFilesDir().getAbsolutePath() + "/" + LOG_FILE_NAME;
			Log.i(TAG, "Log file name: " + m_logFileLocation);
			// MODE_APPEND keeps prior content. Without it the file is truncated, which is how
			// resetImpl starts a fresh log.
			stream = context.openFileOutput(LOG_FILE_NAME, Context.MODE_PRIVATE | (append ? Context.MODE_APPEND : 0));
		} catch(FileNotFoundException e) {
			// Only FileNotFoundException is caught here, and the logger then runs with no file
			// stream.
			Log.e(TAG, "Exception when opening internal log file", e);
			e.printStackTrace();
			stream = null;
		}
		return stream;
	}

	private void closeStream() {
		if (m_outputStream != null) {
			try {
				m_outputStream.close();
			} catch (Throwable e) {
				// A close failure is only reported to logcat, and the field is cleared in either
				// case.
				Log.e(TAG, "Exception when closing the log stream", e);
			}
			m_outputStream = null;
		}
	}
	
	@Override
	protected void applyConfig() {
		Config config = Config.INSTANCE;
		// Called before Config exists, it keeps the current flags.
		if( config == null) {
			Log.e( TAG, "applyConfig(): Config system is not initialized yet");
			return;
		}

		m_debugLogEnabled = config.isDebug();
		m_extLogEnabled = config.extendedLog();
	}
	

	@Override
	protected void closeImpl( String ident) {
		closeStream();
	}

	@Override
	protected void resetImpl( String ident) {
		// Reopening without append truncates the file. The forced lines that follow start it with
		// a reset marker, the last network config, build flags, device info and connection
		// details.
		closeStream();
		openStream( false);
		logImpl( "silent reset done", true, ident, System.currentTimeMillis());
		logImpl( "lastSuccessfulNetConfig: " + Config.INSTANCE.lastSuccessNetConfig(), true, ident, System.currentTimeMillis());
		StringBuilder buf = new StringBuilder();
		buf.append( "Version type:").append( "NORMAL").append( ";");
		buf.append( "White-labeled:").append( "FALSE").append( ";");
		buf.append( "ProbLab:").append( "TRUE").append( ";");
		logImpl( buf.toString(), true, ident, System.currentTimeMillis());
		
		ADeviceInfo.logEnvParams();
		SharedFactory.getClient().logConnectionDetails();
	}

	@Override
	protected void errImpl( String msg, Throwable err, String ident, long ts) {
		String fullMsg = formMessage( "ERR ", msg, ident, ts);
		Log.e( TAG, fullMsg, err);
		write( fullMsg, ts);
		// The stack trace is written with nowMs -1, so it gets no timestamp prefix.
		write( errorDetails( err), -1);
	}	

	@Override
	protected void errImpl( String msg, String ident, long ts) {
		String fullMsg = formMessage( "ERR ", msg, ident, ts);
		Log.e( TAG, fullMsg);
		write( fullMsg, ts);
	}	

	@Override
	protected void errImpl( Exception exc, String ident, long ts) {
		// This overload sends the stack trace text as the message, so logcat receives no separate
		// throwable.
		String fullMsg = formMessage( "ERR ", errorDetails( exc), ident, ts);
		Log.e( TAG, fullMsg);
		write( fullMsg, ts);
	}	

	@Override
	protected void warningImpl( String msg, String ident, long ts) {
		msg = formMessage( "WARN ", msg, ident, ts);
		Log.w( TAG, msg);
		write( msg, ts);
	}
	
	@Override
	protected void logImpl( String msg, boolean force, String ident, long nowMs) {
		// Forced lines bypass the extended-log flag. Unforced lines are dropped when that flag is
		// off.
		if (!extLogEnabledImpl() && !force) {
			return;
		}

		msg = formMessage( null, msg, ident, nowMs);
		Log.i( TAG, msg);
		write( msg, nowMs);
	}

	@Override
	protected void debugImpl( String msg) {
		// Debug lines skip formMessage, so they carry no level prefix or ident. The file line
		// still gets a timestamp.
		Log.d( TAG, msg);
		write( msg, System.currentTimeMillis() );
	}
	

	void extLogImpl( String msg) {
		if( !extLogEnabledImpl() ) {
			return;
		}
		Thread currentThread = Thread.currentThread();
		long ts = System.currentTimeMillis();
		// Calls the three-argument logImpl of the base class, with the current thread's name as
		// ident.
		logImpl( msg, currentThread.getName(), ts );
	}	

	private String formMessage( String levelIndicator, String msg, String ident, long nowMs) {
		// Example: level "ERR ", ident "main" and msg "x" give "ERR [main]: x", while a null level
		// gives "[main]: x". nowMs is not used here.
		StringBuilder buf = levelIndicator != null ? new StringBuilder( levelIndicator) : new StringBuilder();
		buf.append( '[').append( ident).append( "]: ");
		buf.append( msg);
		return buf.toString();
	}	

	private void write( String msg, long nowMs ) {
		// After a write failure the stream is null, and file output stops until openStream runs
		// again.
		if (m_outputStream == null) {
			return;
		}

		try {
			StringBuilder buf = new StringBuilder();
			if (nowMs != -1) {
				buf.append( '[').append( DateFormatHelper.getTimeInLogFormat( nowMs)).append( "] ");
			}
			buf.append( msg).append( '\n');
			m_outputStream.write( buf.toString().getBytes());
			// Flushing after every line keeps the file current even if the process dies.
			m_outputStream.flush();
		}
		catch( Throwable e) {
			Log.e( TAG, "Exception when writing to the log stream; further logging to the stream is disabled", e);
			closeStream();
		}
	}
}
