/*
 * Finds the symbol and additional-info text views anywhere inside a row view, records their
 * original text sizes, and registers both with AdjustableTextView using those sizes. Subclasses
 * read the views and the symbol size through the accessors.
 */
package branelia.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public abstract class BaseSymbolAddInfoViewHolder extends ViewHolder {
	private final TextView m_symbol;
	private final float m_symbolTextSize;
	private final TextView m_addInfo;
	

	protected TextView symbol() {
		return m_symbol;
	}

	protected TextView addInfo() {
		return m_addInfo;
	}

	protected float symbolTextSize() {
		return m_symbolTextSize;
	}

	public BaseSymbolAddInfoViewHolder(View view) {
		this(view, R.id.SYMBOL, R.id.ADD_INFO);
	}

	public BaseSymbolAddInfoViewHolder(View view, int symbolRes, int addInfoRes) {
		super(view);
		// Both ids must resolve to TextView instances, since the result is cast and its
		// getTextSize is called at once.
		m_symbol = (TextView)BaseUIUtil.findDeepView(view, symbolRes);
		m_symbolTextSize = m_symbol.getTextSize();
		
		m_addInfo = (TextView)BaseUIUtil.findDeepView(view, addInfoRes);
		float addInfoTextSize = m_addInfo.getTextSize();

		// Each view is registered with the size it had before any adjustment.
		AdjustableTextView.setAdjustableTextParams(view, addInfoTextSize, m_addInfo);
		AdjustableTextView.setAdjustableTextParams(view, m_symbolTextSize, m_symbol);
	}
}
