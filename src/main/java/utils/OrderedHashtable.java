package utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A map that remembers key order: the Vector keeps keys in the order they were first put, and the
 * Hashtable holds the values.
 */
public class OrderedHashtable {
    private final Vector m_keysOrdered = new Vector();
    private final Hashtable m_data = new Hashtable();

    public synchronized Object put(Object key, Object value) {
        // Putting an existing key replaces its value but keeps its original position.
        if (m_keysOrdered.indexOf(key) == -1) {
            m_keysOrdered.addElement(key);
        }
        return m_data.put(key, value);
    }

    public synchronized Object remove(Object key) {
        m_keysOrdered.removeElement(key);
        return m_data.remove(key);
    }


    public synchronized void clear() {
        m_keysOrdered.removeAllElements();
        m_data.clear();
    }

    public synchronized Enumeration keys() {
        return m_keysOrdered.elements();
    }

    /**
     * size and get are not synchronized, unlike the methods that change the map.
     */
    public int size() {
        return m_keysOrdered.size();
    }

    public Object get(Object key) {
        return m_data.get(key);
    }
}
