/*
 * A FixedColumnTextView that draws prices with PriceRenderer's table-cell rendering and passes
 * along the inherited m_pips value.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TableCellTextView extends FixedColumnTextView {

	public TableCellTextView(Context context) {
		super(context);
	}

	public TableCellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableCellTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void renderPrice(Canvas canvas) {
		PriceRenderer.renderPriceForCell( this, canvas, m_pips );
	}

}
