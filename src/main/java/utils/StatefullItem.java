package utils;

/**
 * start() and stop() each run at most once, guarded by the STARTED and DONE bits.
 */
public abstract class StatefullItem extends SynchronizedBitmask {
    private final static int DONE = 2;
    private final static int STARTED = 1;

    private StatefullItemsQueue  m_queue;

    void queue( StatefullItemsQueue queue) {
        m_queue = queue;
    }

    /**
     * Starts the item if it has not been started yet.
     */
    public void startIfNecessary() {
        if (setAndReturn(STARTED)) 
            start();
    }

    /**
     * Stops the item if it has not been stopped yet and notifies our queue via done().
     */
    public void stopIfNecessary() {
        if (setAndReturn(DONE)) {
            stop();
            // The queue is told only after stop() returns, so it can start the next item.
            if (m_queue != null)
                m_queue.done( this);
        }
    }

    protected abstract void stop();

    protected abstract void start();

}
