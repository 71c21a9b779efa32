package utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Sorts in place with the IComparator; the sort is stable, so equal elements keep their order.
 */
public class DefaultSorter implements ICollectionSorter {

    public void sort(Object vector, IComparator comparator) {
        // Only Lists can be sorted; anything else is left as it is.
        if (vector instanceof List)
            sortList((List) vector, comparator);
    }

    public void sort(Vector vector, IComparator comparator) {
        sortList(vector, comparator);
    }

    private static void sortList(List list, final IComparator comparator) {
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return comparator.compare(o1, o2);
            }
        });
    }
}
