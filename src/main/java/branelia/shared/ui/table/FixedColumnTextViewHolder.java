/*
 * A view holder base whose constructor configures a FixedColumnTextView cell with the column width
 * percentage and initial text size. It also links the cell to the parent as its width source when
 * the parent implements IMeasurableLayout. The two-argument constructor passes Integer.MAX_VALUE
 * as the percentage.
 */
package branelia.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import utils.S;

public abstract class FixedColumnTextViewHolder extends TextColumnViewHolder {

	public FixedColumnTextViewHolder(View parent, int textFieldId) {
		this( parent, textFieldId, Integer.MAX_VALUE);
	}

	public FixedColumnTextViewHolder(View parent, int textFieldId, int fieldWidthPercentage) {
		super( parent, textFieldId);
		setFixedFieldParams( parent, fieldWidthPercentage, textSize(), textView() );
	}

	/**
	 * Text views of other types are left unchanged, and nothing is set when S.isNull rejects the
	 * percentage.
	 */
	public static void setFixedFieldParams( View parent, int fieldWidthPercentage, float initialTextSize, TextView tv) {
		if (tv instanceof FixedColumnTextView && !S.isNull( fieldWidthPercentage) ) {
			FixedColumnTextView itf = (FixedColumnTextView)tv;
			itf.textSize( initialTextSize );
			itf.fieldWidthPercentage( fieldWidthPercentage);
			if ( parent instanceof IMeasurableLayout) {
				itf.mesurableParent( (IMeasurableLayout)parent);
			}
		}
	}

	/**
	 * A positive width makes FixedColumnTextView.onMeasure ignore percentage sizing; other text
	 * views ignore the call.
	 */
	public void setFixedLayoutWidth( int width) {
		TextView tv = textView();
		if (tv instanceof FixedColumnTextView) {
			FixedColumnTextView itf = (FixedColumnTextView)tv;
			itf.fixedLayoutWidth( width);
			
		}
	}

}
