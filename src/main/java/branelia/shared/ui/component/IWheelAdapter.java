/*
 * Contract a wheel uses to read labels, the row count, the widest label, and to get or set the
 * selection.
 */
package branelia.shared.ui.component;

public interface IWheelAdapter {
    
    public int     currentItem();
    public void    currentItem(int index);
    public String  getItem(int index);
    public int     getItemsCount();
    public int     getMaximumLength();
}
