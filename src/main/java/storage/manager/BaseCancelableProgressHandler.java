/*
 * Keeps a running progress total for a cancelable operation and passes progress and failure
 * reports to the subclass hooks onProgressInt and onFailureInt. incrementProgress adds to the
 * stored total and reports it. relativeProgress reports a share of a range on top of the total
 * without storing it. onProgress and onFailure drop reports once cancel has set the flag, until
 * reset clears it. incrementProgress and relativeProgress call the hook directly and do not check
 * the flag.
 */
package storage.manager;

public abstract class BaseCancelableProgressHandler {
	
	public static final int DEFAULT_WATCHLIST_SIZE = 512;
	public static final int RANGE_NETWORK_OPERATION_START = 30;
	public static final int RANGE_NETWORK_OPERATION_PROGRESS = 25;
	public static final int RANGE_RESPONSE_RECEIVED = 15;
	public static final int RANGE_FINAL_PROCESSING = 5;
	public static final int RANGE_SIGN_REQUEST_SENT = 15;
	public static final int RANGE_INITIAL = 10;
	
	private int m_progress;	
	private volatile boolean m_canceled;
	/**
	 * Read by cancel on whichever thread cancels; volatile so a listener set on another thread is
	 * seen.
	 */
	private volatile Runnable m_cancelListener;
	
	public int progress() {
		return m_progress;
	}
	
	protected Runnable cancelListener() {
		return m_cancelListener;
	}
	
	protected void cancelListener(Runnable listener) {
		m_cancelListener = listener;
	}
	
	/**
	 * The flag is set before the listener runs, so reports made through onProgress or onFailure
	 * from inside the listener are already dropped.
	 */
	public void cancel() {
		m_canceled = true;
		m_progress = 0;
		if (m_cancelListener != null) {
			m_cancelListener.run();
		}
	}

	protected boolean isCanceled() {
		return m_canceled;
	}
	
	void incrementProgress(int val) {
		m_progress += val;
		onProgressInt(m_progress);
	}

	/**
	 * Adds range * pos / total to the stored progress using integer math and stores nothing; for
	 * example, stored 40, range 25, pos 5, total 10 reports 40 + 125 / 10 = 52.
	 */
	public void relativeProgress(int pos, int total, int range) {			
		// A non-positive total would divide by zero, so it falls back to DEFAULT_WATCHLIST_SIZE.
		if (total <= 0) {
			//default value -> (say) watchlist size
			total = DEFAULT_WATCHLIST_SIZE;
		}
		// Raising total to pos caps the added share at the full range, so pos 600 of 512 adds
		// exactly range.
		if (pos > total) {
			total = pos;
		}
		int progress = m_progress + (range * pos / total);
		onProgressInt(progress);
	}
	
	/**
	 * Clears the canceled flag so the same handler can be reused; the cancel listener is kept.
	 */
	public void reset() {
		m_progress = 0;
		m_canceled = false;
	}
	
	public final void onProgress(final int progress) {
		if (!isCanceled()) {
			onProgressInt(progress);
		}
	}
	
	public final void onFailure(final String msg) {
		if (!isCanceled()) {
			onFailureInt(msg);
		}
	}
	
	protected abstract void onProgressInt(int progress);
	
	protected abstract void onFailureInt(String msg);
}
