/*
 * Holds a current item index, starting at zero, that wheel adapters can read and set.
 */
package branelia.shared.ui.component;

public abstract class AbstractWheelAdapter implements IWheelAdapter {
	
	private int m_currentItem = 0;
	
	public int currentItem() {
		return m_currentItem;
	}
	
	public void currentItem( int currentItem) {
		m_currentItem = currentItem;
	}
}
