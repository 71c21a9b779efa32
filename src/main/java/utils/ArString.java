/*
 * Gives utils.ArrayList String-typed access: getString casts an element, addString appends one,
 * and toStrArray copies all elements into a new array.
 */
package utils;

/**
 * An ArrayList of Strings.
 */
public class ArString extends ArrayList {

	public ArString() {
	}

	public ArString(int size) {
		super(size);
	}

	public ArString(String[] items) {
		super(items);
	}

	public String getString(int index) {
		return (String) elementAt(index);
	}

	public void addString(String s) {
		addElement(s);
	}

	public String[] toStrArray() {
		String[] array = new String[size()];
		copyInto(array);
		return array;
	}
}
