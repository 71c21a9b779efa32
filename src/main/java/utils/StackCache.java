/*
 * Keeps a fixed number of key/value pairs in two parallel arrays ordered by recency, with index 0
 * the newest. A lookup or put moves its entry to the front, and a new key pushes whatever sits in
 * the last slot off the end; both arrays are always shifted together, so slot i of each belongs to
 * the same entry.
 */
package utils;

public class StackCache {
	
	private int m_size;
	private Object[] m_keys;
	private Object[] m_values;

	public int size() {
	    return m_size; }
	
	public Object[] keys() {
		return m_keys; }
	
	public Object[] values() {
		return m_values; 
	}

	public StackCache( int size) {
		m_size = size;
		m_keys = new Object[size];
		m_values = new Object[size];
	}
	
	public Object get( Object key ) {
		if (key != null) {
			for( int i = 0; i < m_size; ++i ) {
				if (key.equals( m_keys[i])) {
					Object value = m_values[i];
					// Shifts the entries before i down one slot so the found one can take the
					// front: with [A,B,C], get(C) leaves [C,A,B].
					for( int j = i; j >= 1; --j ) {
						m_keys[j] = m_keys[j-1];
						m_values[j] = m_values[j-1];
					}
					m_keys[0] = key;
					m_values[0] = value;
					return value; 
				}
			}
		}
		return null;
	}

	public Object remove( Object key ) {
		if (key != null) {
			for( int i = 0; i < m_size; ++i ) {
				if (key.equals( m_keys[i])) {
					return remove(i);
				}
			}
		}
		return null;
	}
	
	public Object remove( int i ) {
		if (i >= 0 && i < m_size) {
			Object removed = m_values[i];
			for( int j = i; j < m_size-1; ++j ) {
				m_keys[j] = m_keys[j+1];
				m_values[j] = m_values[j+1];
			}
			m_keys[m_size-1] = null;
			m_values[m_size-1] = null;
			return removed;
		}
		return null;
	}
	
	public void put( Object key, Object value ) {
		if (get(key) != null) {
			m_values[0] = value;
		} else {
			// The last entry is overwritten and lost: with size 3 and [A,B,C], put(D) gives
			// [D,A,B].
			for( int i = m_size - 1; i >= 1; --i ) {
				m_keys[i] = m_keys[i-1];
				m_values[i] = m_values[i-1];
			}
			m_keys[0] = key;
			m_values[0] = value;
		}
	}

    public void clear() {
        for( int i = 0; i < m_size; ++i ) {
            m_keys[i] = null;
            m_values[i] = null;
        }
    }
}
