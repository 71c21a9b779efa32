/*
 * Provides one process-wide background worker, with a named thread, for cloud storage tasks.
 * instance creates it lazily with double-checked locking, so concurrent first calls still build
 * only one. addTask hands runnables to BaseWorker's registerTask, and uncaught errors from the
 * worker thread are logged through onError.
 */
package storage.manager;

import utils.BaseWorker;
import utils.S;

public class CloudStorageTaskWorker extends BaseWorker {
	
	//--------------------------------
	
	private static volatile CloudStorageTaskWorker s_instance;

	/**
	 * The unsynchronized first check avoids locking once the instance exists; the second check
	 * inside the lock stops two racing threads from each creating one.
	 */
	public static CloudStorageTaskWorker instance() {
		if (s_instance != null) {
			return s_instance;
		}
		synchronized (CloudStorageTaskWorker.class) {
			if (s_instance == null) {
				s_instance = new CloudStorageTaskWorker();
			}
		}
		return s_instance;
	}
	
	private CloudStorageTaskWorker() {
		super("CloudStorageWorkerThread");
		init();
	}
	
	//--------------------------------
	
	public void addTask(Runnable task) {
		registerTask(task);
	}
	
	//--------------------------------

	@Override
	protected void onError(Thread thd, Throwable th) {
		S.err("Cloud Worker craashed", th);	
	}

}
