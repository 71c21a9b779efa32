/*
 * Sorting service configured through CoreSettings, with one overload for a general collection
 * object and one for a Vector.
 */
package utils;

import java.util.Vector;

public interface ICollectionSorter {

    public void sort(Object vector, IComparator comparator);


    public void sort(Vector vector, IComparator comparator);
}
