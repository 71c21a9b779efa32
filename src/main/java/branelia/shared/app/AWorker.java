/*
 * Holds one BaseWorker singleton: initInstance creates and inits it once and reports a repeated
 * call without replacing it, while destroy calls finishAllTasks, stops it and clears it so a later
 * initInstance can create a new one.
 */
package branelia.shared.app;

import utils.BaseWorker;
import utils.S;

public class AWorker extends BaseWorker {
	private static AWorker s_instance;
	
	public static AWorker instance() {
		return s_instance;
	}
	
	private AWorker() {
		super(" WorkerThread");
	}

	public static void initInstance() {
		if (instance() != null) {
			S.err("Worker sub-system is already initialized!");
		} else {
			s_instance = new AWorker();
			s_instance.init();
		}
	}
	
	public void addTask(Runnable task) {
		registerTask(task);
	}
	
	public void finishAllTasks() {
		flush();
	}
	
	public static void destroy() {
		if (s_instance != null) {
			s_instance.finishAllTasks();
			s_instance.stopWork();
			s_instance = null;
		}
	}
 
	@Override
	protected void onError(Thread thread, Throwable err) {
		// Worker errors go to the process-wide default uncaught exception handler.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, err);
	}
}
