package dumper;

/**
 * This interface allows applications to use EventQueueMonitor.
 * It hides implementation details.
 */

public interface IEventQueueInvoker {
    /**
     * @return true if Event Queue Thread exists.
     */
    boolean hasEventThread();

    /**
     * Schedules the specified runnable as a task for Event Thread.
     *
     * @param runnable to schedule
     */
    void invokeLater(Runnable runnable);

    /**
     * @return true if debug mode is on.
     */
    boolean isDebug();

    /**
     * Uploads log file automatically, if needed,
     * or forces upload.
     *
     * @param forceUpload to force upload
     * @param silent      to suppress messages
     */
    void uploadLog(boolean forceUpload, boolean silent);
}
