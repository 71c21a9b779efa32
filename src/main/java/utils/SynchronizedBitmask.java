/*
 * Thread-safe bit set in one long: bits are ORed in, tested as a group and cleared, each step
 * under m_lock, which lock() hands to subclasses. setAndReturn and unsetAndReturn test and change
 * the bits in one locked step, so for a given change only one caller sees true.
 */
package utils;

public class SynchronizedBitmask {

    private long m_state;

    private final Object m_lock = new Object();

    protected Object lock() { 
        return m_lock; 
    }
    
    public void setState( long state) {
        synchronized (m_lock) {
            m_state |= state;
        }
    }
    
    public boolean isStateSet( long state) {
        synchronized (m_lock) {
            return (m_state & state) == state;
        }
    }

    public boolean isClear() {
        synchronized (m_lock) {
            return m_state == 0;
        }
    }

    /**
     * Returns true if the state was set => the caller should apply the appropriate logic related to
     * the state setting in this case. 
     */
    public boolean setAndReturn( long state) {
        synchronized (m_lock) {
            // The nested synchronized calls take the same monitor again, which Java allows.
            boolean set = !isStateSet( state);
            if ( set) {
                setState( state);
            }
            return set;
        }
    }

    public boolean unsetAndReturn( long state) {
        synchronized (m_lock) {
            boolean set = isStateSet( state);
            if ( set) {
                m_state &= ~state;
            }
            return set;
        }
    }

    public void clear() {
        synchronized (m_lock) {
            m_state = 0;
        }
    }
}
