package branelia.shared.ui.component;

/**
 * Wheel scrolled listener interface.
 * <p>The events are fired as soon as the view is about to be scrolled and when it is done scrolling.
 * <p>Some logic in application can need the scrolling status. 
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollStarts(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollEnds(WheelView wheel);
}
