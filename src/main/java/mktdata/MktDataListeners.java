/*
 * Keeps record listeners grouped by market-data field number, plus a bit mask of the fields that
 * have at least one listener. add and remove walk every field in MktDataField.ALL_FIELDS, use the
 * listener's own flags to choose the field lists it joins or leaves, and keep m_flags in step with
 * which lists are non-empty. notifyListeners walks the same fields for a given mask and calls each
 * matching listener once per record, then passes the record's availability to the control's
 * availability listener.
 */
package mktdata;

import control.Control;
import control.IMarketDataAvailabilityListener;
import control.IRecordListener;
import control.Record;

import utils.ArrayList;
import utils.Log;
import utils.S;

public class MktDataListeners {
    private long m_flags;
    /**
     * Indexed by field number and sized MktDataField.MAX_MKT_DATA_FIELDS_NUM; it is created on the
     * first add, and a null slot means that field has no listeners.
     */
    private ArrayList[] m_listeners;

    public long flags() {
        return m_flags;
    }

    public long add(IRecordListener listener) {
        long flags = listener.flags();
        int len = MktDataField.ALL_FIELDS.size();
        for (int i = 0; i < len; i++) {
            MktDataField mdf = (MktDataField) MktDataField.ALL_FIELDS.get(i);
            long flag = mdf.flag();
            if ((flags & flag) != 0) {
                int number = mdf.number();
                ArrayList flagListeners = getListeners(number);
                if (flagListeners == null)
                    m_flags |= flag;
                addListener(number, listener);
            }
        }
        return m_flags;
    }

    private void addListener(int number, IRecordListener listener) {
        if (m_listeners == null)
            m_listeners = new ArrayList[MktDataField.MAX_MKT_DATA_FIELDS_NUM];
        ArrayList listeners = m_listeners[number];
        if (listeners == null) {
            listeners = new ArrayList();
            m_listeners[number] = listeners;
        }
        // A duplicate is reported but still appended; the notified list in notifyListeners keeps
        // it from being called twice in one notification.
        if (listeners.contains(listener))
            S.warning("Listener already in list: " + listener);
        listeners.add(listener);
    }

    private ArrayList getListeners(int number) {
        return m_listeners == null ? null : m_listeners[number];
    }

    /**
     * Uses the listener's current flags, so it leaves only the lists for the fields those flags
     * name. A list emptied here clears its flag and its slot, and the whole array is dropped once
     * the mask reaches zero.
     */
    public long remove(IRecordListener listener) {
        long flags = listener.flags();
        int len = MktDataField.ALL_FIELDS.size();
        for (int i = 0; i < len; i++) {
            MktDataField mdf = (MktDataField) MktDataField.ALL_FIELDS.get(i);
            long flag = mdf.flag();
            if ((flags & flag) != 0) {
                int number = mdf.number();
                ArrayList flagListeners = getListeners(number);
                if (flagListeners != null) {
                    flagListeners.remove(listener);
                    if (flagListeners.isEmpty()) {
                        m_flags &= ~flag;
                        m_listeners[number] = null;
                    }
                }
            }
        }
        if (m_flags == 0)
            m_listeners = null;
        return m_flags;
    }

    public boolean isEmpty() {
        return m_flags == 0;
    }

    public void notifyListeners(Record record) {
        notifyListeners(m_flags, record);
    }

    public void notifyListeners(long flags, Record record) {
        ArrayList notified = null;
        int len = MktDataField.ALL_FIELDS.size();
        IMarketDataAvailabilityListener mktListener = Control.instance().marketDataAvailabilityListener();
        for (int i = 0; i < len; i++) {
            MktDataField mdf = (MktDataField) MktDataField.ALL_FIELDS.get(i);
            long flag = mdf.flag();
            if ((flags & flag) != 0) {
                int number = mdf.number();
                ArrayList listeners = getListeners(number);
                if (listeners != null) {
                    // Iterates a copy so that a listener may add or remove listeners inside its
                    // callback without disturbing this loop.
                    ArrayList flagListeners = new ArrayList();
                    flagListeners.addAll(listeners);
                    int num = flagListeners.size();
                    for (int j = 0; j < num; j++) {
                        IRecordListener listener = (IRecordListener) flagListeners.get(j);
                        // notified spans every field in this call, so a listener registered under
                        // several matched fields gets onRecordChanged only once.
                        if (notified == null)
                            notified = new ArrayList();
                        if (!notified.contains(listener)) {
                            notified.add(listener);
                            // Each listener has its own try, so an exception from one is reported
                            // and the rest still run. When onRecordChanged throws, the
                            // availability update for that listener is skipped.
                            try {
                                listener.onRecordChanged(record);
                                if (mktListener != null)
                                    mktListener.onUpdated(record.mktDataAvailability());
                            } catch (Exception e) {
                                S.err("notify error: " + Log.errorDetails(e) + ", listener: " + listener + ", record: " + record, e);
                            }
                        }
                    }
                }
            }
        }
    }
}
