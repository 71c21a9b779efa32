/*
 * Collects a diagnostic bundle and uploads it in the background, driving the dialogs around it
 * through one shared singleton. uploadLog records the screenshot choice and message, can capture
 * the window after a 200 ms delay, and then shows the upload dialog. startUpload shows the
 * progress dialog and launches an UploaderTask, whose background work calls createBundleAndUpload
 * and whose progress and completion come back through progress and uploadCompleted. All state for
 * one upload lives in INSTANCE fields, which uploadCompleted resets afterwards; uploadErrorReport
 * bypasses the dialog and starts uploading at once.
 */
package branelia.shared.log;

import amc.log.MultipartFormOutputStream;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.Preference;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.ui.BaseProgressDialog;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.DateFormatHelper;

import utils.AccessNonGrantedException;
import utils.BaseDeviceInfo;
import utils.IProgressListener;
import utils.S;
import utils.StringUtils;
import utils.TarArchive;

public class Uploader {
	/**
	 * Shared by every static entry point and by the dialog and task that receive it; the private
	 * constructor keeps it the only instance.
	 */
	private static final Uploader INSTANCE = new Uploader();
	
	private boolean m_grabScreenShot;
	private String m_message;
	private Bitmap m_screenShot;
	
	private UploaderTask m_uploaderTask;
	private ProgressDialog m_progressDlg;
	private String m_comment;
	private Runnable m_uploadDoneCallback;

	boolean grabScreenShot() {
		return m_grabScreenShot;
	}

	String message() {
		return m_message;
	}

	Bitmap screenShot() {
		return m_screenShot;
	}

	/**
	 * Cleared by uploadCompleted, so a callback covers one upload and runs only if that upload
	 * ends with OK.
	 */
	private void uploadDoneCallback(Runnable callback) {
		// to be called in UI thread after task was completed
		m_uploadDoneCallback = callback;
	}

	private Uploader() {
		
	}

    private static void extLog( String text) {
    	if( S.extLogEnabled() ) {
    		S.log( text);
    	}
    }
	
	public static void uploadLog(Activity activity, boolean grabScreenShot) {
        uploadLog( activity, grabScreenShot, null);
	}
	
	public static void uploadLog(Activity activity, boolean grabScreenShot, String msg) {
		// Clearing the old screenshot keeps an earlier capture out of this report.
		INSTANCE.m_grabScreenShot = grabScreenShot;
		INSTANCE.m_screenShot = null;
		INSTANCE.m_message = msg;
		
		final Activity stActivity = activity;
		final View decorView = activity.getWindow().getDecorView();
		
		// The keyboard is hidden and the view invalidated, then the capture waits 200 ms so the
		// redraw can happen first; the dialog is shown only after the capture, so it is not in the
		// image.
		if( grabScreenShot && decorView != null) {
			BaseUIUtil.hideVK(activity, decorView.getWindowToken());
			decorView.invalidate();

			Runnable drawScreenShot = new Runnable() {
				@Override
				public void run() {
					decorView.setDrawingCacheEnabled( true);
					// createBitmap copies the cache, which matters because turning the drawing
					// cache off on the next line releases it.
					INSTANCE.m_screenShot = Bitmap.createBitmap( decorView.getDrawingCache());
			        decorView.setDrawingCacheEnabled( false);
			        stActivity.showDialog( SharedDialogId.LOG_UPLOAD);
				}
			};

	        // new Handler() binds to the calling thread's looper, so the capture runs on the
	        // thread that called uploadLog, which must have a looper.
	        new Handler().postDelayed( drawScreenShot, 200);
        }
        else {
    		activity.showDialog( SharedDialogId.LOG_UPLOAD);
        }
	}

	public static void uploadErrorReport( Activity activity, Runnable cb) {
		// Error reports carry a fixed comment and no screenshot and skip the LOG_UPLOAD dialog;
		// the callback runs only if the upload ends with OK.
		INSTANCE.setUploadSettings( "Automated error report", false);
		INSTANCE.uploadDoneCallback( cb);
		INSTANCE.startUpload(activity);
	}
	
	public static LogUploadDialog createDialog(Activity activity) {
		
		return new LogUploadDialog( activity, INSTANCE);
	}

	public static ProgressDialog createProgressDialog(Activity activity) {
		
		ProgressDialog progressDlg = new BaseProgressDialog(activity);
		progressDlg.setMessage( L.getString( R.string.UPLOADING_LOG_FILE));
		progressDlg.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
		// Cancelling the progress dialog cancels the running task through interrupt.
		progressDlg.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					INSTANCE.interrupt();	
				}
			}
		);
		
		// Kept so progress and uploadCompleted can update and close this dialog; uploadCompleted
		// sets it back to null.
		INSTANCE.m_progressDlg = progressDlg;
		return progressDlg;
	}

	void setUploadSettings(String comment, boolean attachScreenShot) {
		m_comment = comment;
		
		// A declined screenshot is dropped, so createBundleAndUpload leaves Screenshot.png out of
		// the archive.
		if(! attachScreenShot) {
			m_screenShot = null;
		}
	}
	
	void startUpload(Activity activity) {
		// A new task is made for each upload, since an AsyncTask can be executed only once.
		m_uploaderTask = new UploaderTask(); 
		activity.showDialog( SharedDialogId.LOG_UPLOAD_PROGRESS);
		m_uploaderTask.execute( this);
	}
	
	private void interrupt() {
		// cancel(true) returns false if the task has already finished; a cancelled AsyncTask does
		// not call onPostExecute, so the interrupted result is reported here and completion is
		// handled once.
		if( m_uploaderTask.cancel(true) ) {
			uploadCompleted( UploaderTask.Result.INTERRUPTED);
		}
	}
	
	void progress(int p) {
		if( m_progressDlg != null && m_progressDlg.isShowing() ) {
			m_progressDlg.setProgress(p);
		}
	}
	
	void uploadCompleted(UploaderTask.Result resut) {
		// The toast and the done-callback happen only while a progress dialog is registered;
		// without one the callback is cleared without running.
		if( m_progressDlg != null) {
			m_progressDlg.setProgress( 0);
			
			// removeDialog also drops the activity's saved instance, so the next upload builds a
			// new progress dialog.
			if( m_progressDlg.getOwnerActivity() != null) {
				m_progressDlg.getOwnerActivity().removeDialog( SharedDialogId.LOG_UPLOAD_PROGRESS);
			}
			else {
				S.err( "uploadCompleted: can not obtain parent window for the progress dialog");
				m_progressDlg.dismiss();
			}

			// FAILED keeps this error text; only OK and INTERRUPTED choose another message.
			int messageId = R.string.ERROR_UPLOADING_LOG_FILE;
			switch( resut) {
				case OK: messageId = R.string.LOG_FILE_WAS_UPLOADED; break;
				case INTERRUPTED: messageId = R.string.LOG_FILE_UPLOADING_INTERRUPTED; break;
			}
			
			Toast.makeText( m_progressDlg.getContext(), messageId, Toast.LENGTH_SHORT).show();
			
			if( resut == UploaderTask.Result.OK && m_uploadDoneCallback != null) {
				m_uploadDoneCallback.run();
			}
			
			m_progressDlg = null;
		}
		
		m_uploaderTask = null;
		// Recycling frees the bitmap memory at once, and the reference is then cleared so nothing
		// touches the recycled bitmap.
		if( m_screenShot != null ) {
			m_screenShot.recycle();
		}
		
		m_screenShot = null;
		m_uploadDoneCallback = null;
	}

	/// returns true if bundle was uploaded successfuly
	boolean createBundleAndUpload( IProgressListener listener) throws Exception {
	
		// Builds the whole tar in memory, in this order: Screenshot.png if present, comment.txt,
		// Android.log, then the app log from ALog. It uploads those bytes under a name made from
		// the tag, "_Error_Report" and the ".tar.gz.zip" suffix. It returns true only when the
		// upload call returns normally; a null comment, an archive error or an IOException is
		// logged and gives false.
		boolean isUploaded = false;
		String username = getUsernameForUpload();
		boolean isPublicNetwork = Config.INSTANCE.isPublicNetwork();
		extLog( StringUtils.concatAll( "uploading log with screenshot=", String.valueOf(m_screenShot != null),
				"(username=", username, ") isPublicNetwork=", String.valueOf( isPublicNetwork))); 
		
		String compressedFileName = DateFormatHelper.composeFileName( ALogImplementation.TAG + "_Error_Report", ".tar.gz.zip");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TarArchive tar = new TarArchive( baos);
		
		try {
			if( m_screenShot != null) {
				addScreenShot(tar);
			}

			tar.addToArchive( m_comment.getBytes(), "comment.txt");
			addSystemLog(tar);
			
			ALog alog = (ALog) ALog.instance();
			alog.addLogFile( tar);
			
			tar.closeArchive();

			// The archive is closed before the buffer is read, so whatever it writes on close is
			// in the bytes sent.
			byte[] bytesToSend = baos.toByteArray();
			extLog( StringUtils.concatAll( "Uploading: tar achive size = ", Integer.toString( bytesToSend.length)));

			InputStream in = new ByteArrayInputStream( bytesToSend);

			String url = null;
			if( isPublicNetwork) {
				url = "https://upload.example/cgi-bin/error.pl";
			}
			else {
				url = "https://upload.example/cgi-bin/error.pl";
			}
			
			try {
				extLog( "Uloading log bundle to " + url);
				// The listener is the UploaderTask, which turns the reported progress into dialog
				// updates.
				MultipartFormOutputStream.uploadStreamToIB( url, username, 
					in, 
					compressedFileName,
					isPublicNetwork, listener);
				extLog( "Log bundle was successfully uploaded to " + url);
				isUploaded = true;
			} catch (InterruptedIOException e) {
				// An interruption is rethrown so the outer handler logs it as an interruption, not
				// as an upload error; the result stays false either way.
				throw e;
			} catch (IOException e) {
				S.err( "Error when uploading log bundle to " + url, e);
			}

		} catch (InterruptedIOException e) {
			S.log( "Uploading log bundle interrupted", true);
		} catch (Exception e) {
			S.err( "Uploading log bundle failed", e);
		}
		
		return isUploaded;
	}

	/**
	 * Tries the configured name, then the phone number (null when access is not granted), then the
	 * IMEI, then "Unknown". Spaces then become underscores and "+" is removed, so "+1 555" becomes
	 * "1_555".
	 */
	private String getUsernameForUpload() {
		String username = Config.INSTANCE.username();
		
		if( S.isNull( username) ) {
			BaseDeviceInfo deviceInfo = BaseDeviceInfo.instance();

			try {				
				username = deviceInfo.phoneNumber();
			} catch (AccessNonGrantedException ee) {
				username = null;
			} 

			if( S.isNull( username) ) {
				username = deviceInfo.getImei();
				
				if( S.isNull( username) ) {
					username = "Unknown";
				}
			}
		}
		
		// correct names: replace spaces with underscores
		username = StringUtils.replace( username, " ", "_");
		
		// and remove + signs
		username = StringUtils.replace( username, "+", "");
		
		return username;
	}

	private static void addSystemLog(TarArchive tar) throws IOException {
		// -d dumps the current log buffer and exits, so the read loop ends, and -v time adds a
		// timestamp to each line; the finally closes the reader and destroys the process even when
		// reading fails.
		Process process = Runtime.getRuntime().exec("logcat -d -v time");
		BufferedReader bufferedReader = new BufferedReader(
		new InputStreamReader(process.getInputStream()));
		StringBuilder log = new StringBuilder();

		try {
			for (String line; (line = bufferedReader.readLine()) != null;)
				log.append(line).append('\n');
		} finally {
			bufferedReader.close();
			process.destroy();
		}
		
		// getBytes uses the platform default charset.
		tar.addToArchive( log.toString().getBytes(), "Android.log");
	}

	private void addScreenShot(TarArchive tar) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value 90 has no effect.
		m_screenShot.compress( Bitmap.CompressFormat.PNG, 90, baos);
		tar.addToArchive( baos.toByteArray(), "Screenshot.png");
	}
	
	public static void installPreferenceClickListener(Preference pref, final Activity activity, final boolean grabScreenShot) {
		if (pref != null) {
			// A null preference is ignored; returning true marks the click as handled.
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					uploadLog(activity, grabScreenShot);
					return true;
				}
			});
		}
	}
}
