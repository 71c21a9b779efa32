/*
 * Scrolls to a row position; NULL is an instance that does nothing, for callers that have no
 * scroll target.
 */
package branelia.shared.ui.table;

public interface IScrollable {

	void scrollTo( int position);
	
	public static final IScrollable NULL = new IScrollable() {
		@Override public void scrollTo(int position) {
		}
	};
	
}
