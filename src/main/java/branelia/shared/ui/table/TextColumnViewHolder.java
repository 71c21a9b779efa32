package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.shared.util.BaseUIUtil;

/**
 * View holder showing the text obtained from the row in a single text view.
 * The text size from the layout is remembered at creation.
 */
public abstract class TextColumnViewHolder extends ViewHolder {
	private final TextView m_textView;
	private final float m_textSize;

	protected TextView textView() {
		return m_textView;
	}
	protected float textSize() {
		return m_textSize;
	}

	/**
	 * The layout's text size is captured once here, so subclasses can read it even after changing
	 * the view's size.
	 */
	public TextColumnViewHolder(View view, int textFieldId) {
		super(view);
		m_textView = BaseUIUtil.findTextView(view, textFieldId);
		m_textSize = textView().getTextSize();
	}

	public void update(BaseTableRow row) {
		m_textView.setText(getText(row));
	}

	abstract protected String getText(BaseTableRow row);
}
