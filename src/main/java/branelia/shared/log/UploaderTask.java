/*
 * Runs an Uploader's bundle-and-upload work off the UI thread and reports its progress and final
 * result back to that Uploader on the UI thread.
 */
package branelia.shared.log;

import android.os.AsyncTask;

import utils.IProgressListener;
import utils.S;

class UploaderTask extends AsyncTask<Uploader, Integer, UploaderTask.Result> implements IProgressListener {

	enum Result {OK, FAILED, INTERRUPTED};
	
	private Uploader m_uploader;

	@Override
	protected Result doInBackground(Uploader... params) {
		m_uploader = params[0];
		
		Result res;
		
		try {
			// Any throwable becomes FAILED, so a result is always delivered.
			res = m_uploader.createBundleAndUpload( this) ?  Result.OK :  Result.FAILED;
		}
		catch(Throwable e) {
			S.err( "uploadBitmapaAndLogToIB failed", e);
			res = Result.FAILED;
		}
		
		return res;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		m_uploader.progress( values[0]);
	}

	@Override
	protected void onPostExecute(Result result) {
		m_uploader.uploadCompleted( isCancelled() ? Result.INTERRUPTED : result);
	}

	@Override
	public void progress(int p) {
		// Scales listener progress by ten for the dialog, so 7 becomes 70.
		publishProgress(p*10);
	}
}
