/*
 * Reports the last measure specs a layout received; FixedColumnTextView derives its width from the
 * width spec.
 */
package branelia.shared.ui.table;

public interface IMeasurableLayout {
	int lastWidthMeasureSpec();
	int lastHeightMeasureSpec();
}
