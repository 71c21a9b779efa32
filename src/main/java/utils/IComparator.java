/*
 * Comparison callback that collection sorters use to order elements.
 */
package utils;

public interface IComparator {

    public int compare( Object o1, Object o2 );


    public boolean equals( Object o );
}
