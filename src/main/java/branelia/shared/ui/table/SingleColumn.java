/*
 * Column with one left-aligned text cell whose text comes from an IColumnTextExtractor. The fixed
 * weight of 90 sets both the column width and the holder's text width limit.
 */
package branelia.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class SingleColumn extends Column {
	private static final int WIDTH_WEIGHT = 90;
	
	final private IColumnTextExtractor m_dataExtractor;

	/** @param titleResId string from localizable strings file. */
	public SingleColumn(int titleResId, IColumnTextExtractor dataExtractor) {
		this( L.getString( titleResId ), dataExtractor );
	}
	
	public SingleColumn(String title, IColumnTextExtractor dataExtractor) {
		super( WIDTH_WEIGHT, Gravity.LEFT, R.id.column_0, title );
		m_dataExtractor = dataExtractor;
	}
	
	@Override public ViewHolder createViewHolder(View parent) {
		return new SingleColumnViewHolder( parent, m_dataExtractor, WIDTH_WEIGHT );//width is limited by a constant
	}
}
