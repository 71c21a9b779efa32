/*
 * Column value comparators shared as singletons: one orders `String`s and one orders `Double`s by
 * natural order. A value of the wrong type, including null, sorts before a matching one, and two
 * such values compare equal.
 */
package branelia.shared.ui.table.sort;

abstract public class Sorter {
	abstract public int compare(Object o1, Object o2);
	
	public static Sorter STRING_SORTER = new StringSorter();
	public static class StringSorter extends Sorter {
		@Override public int compare(Object o1, Object o2) {
			// Example: "a" against null gives 1, null against "a" gives −1, and null against 5.0
			// gives 0.
			if (o1 instanceof String) {
				if (o2 instanceof String) {
					return ((String)o1).compareTo((String)o2);
				} else {
					return 1;
				}
			} else if (o2 instanceof String) {
				return -1;
			} else {
				return 0;
			}
		}		
	}
	
	public static Sorter DOUBLE_SORTER = new DoubleSorter();
	public static class DoubleSorter extends Sorter {
		@Override public int compare(Object o1, Object o2) {
			if (o1 instanceof Double) {
				if (o2 instanceof Double) {
					// Uses `Double.compareTo`, so NaN sorts after every other value and −0.0 sorts
					// before 0.0.
					return ((Double)o1).compareTo((Double)o2);
				} else {
					return 1;
				}
			} else if (o2 instanceof Double) {
				return -1;
			} else {
				return 0;
			}
		}		
	}
	
}
