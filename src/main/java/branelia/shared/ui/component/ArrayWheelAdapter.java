/*
 * A wheel adapter over a fixed array that reports each item's toString text and the longest text
 * length. It also offers a binary search by double value for callers that mark the array as sorted
 * Price items.
 */
package branelia.shared.ui.component;

import control.Price;

import java.util.Arrays;
import java.util.Comparator;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {
	
	private static final int DEFAULT_LENGTH = -1;
	
	private final T[] m_items;
	private final int m_length;
	private boolean m_sorted;
	
	public void sorted(boolean sorted) {
		m_sorted = sorted;
	}
	
	/**
	 * Constructor 
	 * @param items the so-called adapter items
	 */
	public ArrayWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}
	
	/**
	 * Constructor
	 * @param items the so-called adapter items
	 * @param length the wheel length (symbol number)
	 */
	public ArrayWheelAdapter(T[] items, final int length) {
		this.m_items = items;
		// -1 asks for the width to be computed as the longest toString length over all items.
		// Example: "1.5" and "10.25" give 5, and an empty array gives 0.
		m_length = (length != DEFAULT_LENGTH) ? length : calcRealLength();
	}

	private int calcRealLength() {		
		int ret = 0;
		for( int i = 0; i < getItemsCount(); i++) {
			ret = Math.max( ret, getItem( i).length() );
		}
		return ret;
	}

	public String getItem(final int index) {
		// Out-of-range indexes return null instead of throwing.
		return (index >= 0 && index < m_items.length) ? m_items[index].toString(): null;
	}

	public int getItemsCount() {
		return m_items.length;
	}

	public int getMaximumLength() {
		return m_length;
	}
	
	public int search(final Double d) {
		if (!m_sorted) {
			throw new IllegalStateException("Search on non-sorted ArrayWheelAdapter is not implemented");
		}
		
		// The comparator handles the Double key on either side, because binarySearch may pass it
		// first or second. Every item must be a Price, ascending by value. The result is the found
		// index, or -(insertion point) - 1.
		return Arrays.binarySearch( m_items, d, new Comparator<Object>() {
			public int compare(Object e1, Object e2) {
				return ((e1 instanceof Double) ? Double.compare((Double)e1, ((Price)e2).value()) : Double.compare(((Price)e1).value(), (Double)e2));
			}
		});
	}
}
