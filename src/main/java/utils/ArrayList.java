/*
 * Adds List-style names (add, get, remove, addAll, toArray) and a few helpers on top of Vector, so
 * callers of this package use Vector storage with a list-like API.
 */
package utils;

import java.util.Vector;

public class ArrayList extends Vector {

	public ArrayList() {
	}
	
	public ArrayList(int size) {
		super(size);
	}
	
	public ArrayList(ArrayList list) {
		super(list.size());
		addAll(list);
	}
	
	public ArrayList(Object[] array) {
		super(array.length);
		for(int i = 0, size = array.length; i < size; i++)
			addElement(array[i]);
	}
	
	/**
	 * Appends elements one at a time in order; passing this list to itself would loop over a
	 * growing size.
	 */
	public void addAll(ArrayList list) {
		for(int i = 0, size = list.size(); i < size; i++)
			addElement(list.elementAt(i));
	}
	
	public boolean add(Object obj) {
		addElement(obj);
		return true;
	}
	
	/**
	 * Swaps two positions; each index must be within 0..size()-1.
	 */
	public void interchange(int index1, int index2) {
		Object hlp = elementAt(index1);
		setElementAt(elementAt(index2), index1);
		setElementAt(hlp, index2);
	}
	
	public Object get(int index) {
		return elementAt(index);
	}
	
	/**
	 * Removes only the first element equal to obj and reports whether one was found.
	 */
	public boolean remove(Object obj) {
		return removeElement(obj);
	}
	
	/**
	 * Returns the first index whose element the criteria accepts, or -1 when none does.
	 */
	public int indexOf(ICriteria criteria) {
		for(int i = 0; i < size(); i++)
			if(criteria.accept(elementAt(i)))
				return i;
		return -1;
	}
	
	public Object[] toArray() {
		Object[] anArray = new Object[size()]; 
		copyInto(anArray);
		return anArray;
	}

    /**
     * Copies into the caller's array rather than allocating one, so the array must hold at least
     * size() elements.
     */
    public Object[] toArray( Object[] anArray ){
		copyInto(anArray);
		return anArray;
    
    }

    /**
     * Each element is followed by "|", so [a, b] gives "a|b|" and an empty list gives "".
     */
    public synchronized String toString() {
        int size = size(); 
        if(size == 0)
            return "";
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < size(); i++)
            b.append(elementAt(i)).append("|");
        return b.toString();
    }
    
}
