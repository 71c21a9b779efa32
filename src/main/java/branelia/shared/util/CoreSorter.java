/*
 * Sorts Lists with Collections.sort, adapting the project's IComparator to java.util.Comparator so
 * that equal elements keep their order.
 */
package branelia.shared.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import utils.ICollectionSorter;
import utils.IComparator;

public class CoreSorter implements ICollectionSorter {
    
    @SuppressWarnings("unchecked")
    @Override
    public void sort(Vector v, IComparator c) {
        Collections.sort(v, wrapComparator(c));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sort(Object collection, IComparator c) {
        // Any argument that is not a java.util.List is left untouched without error.
        if (collection instanceof java.util.List)
            Collections.sort((java.util.List) collection, wrapComparator(c));
    }
    
    /**
     * Each compare call is passed straight to c.
     */
    protected Comparator wrapComparator(final IComparator c) {
        return new java.util.Comparator () {
            @Override
            public int compare(Object o1, Object o2) {
                return c.compare(o1, o2);
            }
            
        };
    }

}
