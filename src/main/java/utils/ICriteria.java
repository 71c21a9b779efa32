package utils;

/**
 * Predicate over items; returns true when the item is accepted (see ArrayList.indexOf).
 */
public interface ICriteria<T> {
	boolean accept(T item);

}
