/*
 * Shows one text per row in either the normal or the auxiliary text view, chosen by the row's
 * auxiliary flag, and hides the other view. The text comes from the extractor and is fitted to a
 * width limit before it is set.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public class SingleColumnViewHolder extends ViewHolder {
	private final TextColumnViewHolder m_dataHolder;
	private final TextColumnViewHolder m_auxHolder;

	final private IColumnTextExtractor m_extractor;
	private final int MAX_WIDTH; 
	
	public SingleColumnViewHolder(View parent, final IColumnTextExtractor extractor, int widthWeight) {
		super( parent );
		// The limit is display width times the weight percentage, doubled, with integer division
		// done before the doubling. For example, 1080px at weight 90 gives 1080*90/100 = 972, then
		// 1944.
		MAX_WIDTH = BaseUIUtil.getDisplayDimension().widthPixels * widthWeight / 100 * 2;
		m_extractor = extractor;
		
		// These holders only supply text views and text sizes. Their getText is not used, because
		// update takes its text from the extractor.
		m_dataHolder = new TextColumnViewHolder(parent, R.id.row_text) {
			@Override protected String getText(BaseTableRow tableRow) {
				return null;
			}
		};
		
		m_auxHolder = new TextColumnViewHolder(parent, R.id.auxiliary_row_text) {
			@Override protected String getText(BaseTableRow tableRow) {
				return null;
			}
		};
	}

	@Override public void update(final BaseTableRow tableRow) {
		final TextColumnViewHolder holder = tableRow.auxiliary() ? m_auxHolder : m_dataHolder;
		final TextColumnViewHolder hideHolder = tableRow.auxiliary() ? m_dataHolder : m_auxHolder;
		
		hideHolder.textView().setVisibility( View.GONE );
		holder.textView().setVisibility( View.VISIBLE );
		
		final String text = getText( tableRow ); 
		// The paint is reset to the holder's base text size before adjustText, so every fit starts
		// from the same size.
		holder.textView().getPaint().setTextSize( holder.textSize() );
		BaseUIUtil.adjustText( holder.textView(), text, MAX_WIDTH );

		holder.textView().setText( text );
	}

	private String getText(final BaseTableRow tableRow) {
		return m_extractor.getText( tableRow );
	}
}
