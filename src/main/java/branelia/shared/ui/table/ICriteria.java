/*
 * Redeclares accept from utils.ICriteria so this package has its own criteria type.
 */
package branelia.shared.ui.table;

public interface ICriteria<T> extends utils.ICriteria<T> {
	boolean accept(T item);
	
}
