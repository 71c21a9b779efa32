/*
 * Presents a window of 2*mid+1 rows centred on the underlying adapter's selected item, wrapping
 * indices so the list seems endless. The window always reports mid as its own selection. Selecting
 * another row shifts the underlying selection, which re-centres the window.
 */
package branelia.shared.ui.component;

public class CyclicWheelAdapter extends AbstractWheelAdapter {
    final private int m_mid; 
    final private IWheelAdapter m_underlying;
    final private int m_size;
    
    public IWheelAdapter underlying() { return m_underlying; }
    
    
    public CyclicWheelAdapter(int mid, IWheelAdapter underlying) {
        m_mid        = mid;
        m_underlying = underlying;
        m_size       = mid * 2 + 1;
    }
    
    @Override
    public String getItem(int i) {
        return m_underlying.getItem(getUnderlyingIndex(i - m_mid));
    }
    
    /**
     * Wraps only once. Example: with 10 items, current 8 and offset +3, 11 becomes 1. The current
     * index plus the offset must therefore stay within one length either side of the range.
     */
    private int getUnderlyingIndex(int i) {
        int ret = m_underlying.currentItem() + i;
        if (ret >= m_underlying.getItemsCount()) {
            ret-= m_underlying.getItemsCount();
        } else if (ret < 0) {
            ret+= m_underlying.getItemsCount(); 
        }
        return ret;
    }
    
    
    /* Actual size */
    @Override
    public int getItemsCount() { return m_size; }
    
    
    /* Maximum length of underlying adapter */
    @Override
    public int getMaximumLength() { return m_underlying.getMaximumLength(); }    

    @Override
    public void currentItem(int currentItem) { m_underlying.currentItem(getUnderlyingIndex(currentItem - m_mid)); }
    
    @Override
    public int currentItem() { return m_mid; }
}
