/*
 * Runs queued items one at a time. addAndStart appends an item, and check starts the head item
 * only while its state is still clear. When the head stops it calls done, which removes it and
 * calls check to start the next one. The list is guarded by m_lock, but start itself runs outside
 * the lock.
 */
package utils;

public class StatefullItemsQueue  {

    private final ArrayList m_queue = new ArrayList();
    private final Object m_lock = new Object();

    public void addAndStart( StatefullItem twoStateQueueItem) {
        synchronized (m_lock ) {
            if (m_queue.indexOf( twoStateQueueItem) != -1) {
                S.err( "Attempt to add duplicate to StatefullItemsQueue !:" + twoStateQueueItem);
            } else {
                twoStateQueueItem.queue( this);
                m_queue.add( twoStateQueueItem);
            }
        }
        check();
    }

    public void check() {
        StatefullItem twoStateQueueItem;
        synchronized (m_lock ) {
            twoStateQueueItem = (StatefullItem) (m_queue.size() > 0  ? m_queue.get( 0) : null);
            if (twoStateQueueItem != null && ! twoStateQueueItem.isClear()) twoStateQueueItem = null;
        }
        if ( twoStateQueueItem != null )
            twoStateQueueItem.startIfNecessary();
    }

    public void done( StatefullItem twoStateQueueItem) {
        synchronized (m_lock ) {
            int index = m_queue.indexOf( twoStateQueueItem);
            // A done item that is not at the head is logged and still removed.
            if (index != 0) S.err( "Done StatefullItemsQueue item index!==0. index="+index +" "+ twoStateQueueItem);
            m_queue.remove( twoStateQueueItem);
        }
        check();
    }


    public void clear() {
        synchronized (m_lock) {
            // Items are dropped without being stopped.
            m_queue.removeAllElements();
            S.log("StatefullItemsQueue cleared!");
        }
    }
}
