/*
 * Shows one quote side as price, separator and size inside a panel found by id, with a fixed
 * label. Each part is a StringSubAdapter, so empty values, colors and backgrounds follow that
 * class's rules.
 */
package branelia.shared.activity.contractdetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

import utils.S;

/** 	Subpanel or container used to represent price and size in a single control by{EXAMPLE: 148.57 x 1,000 }
 *  Visuals depend on platform. */
public class PriceSizeSubAdapter {

	private final View m_panel;
	private final StringSubAdapter m_priceAdapter;
	private final StringSubAdapter m_sizeAdapter;
	private final StringSubAdapter m_xAdapter;

	public PriceSizeSubAdapter(ViewGroup parent, int panelId, int labelId) {
		m_panel = parent.findViewById(panelId);

		// On tablets, price and size use "" as their empty text instead of the tablet default "-",
		// so an empty quote shows blank fields.
		if (BuildId.IS_TABLET) {
			m_priceAdapter = new StringSubAdapter(m_panel, R.id.price, "");
			m_sizeAdapter = new StringSubAdapter(m_panel, R.id.size, "");
		} else {
			m_priceAdapter = new StringSubAdapter(m_panel, R.id.price);
			m_sizeAdapter = new StringSubAdapter(m_panel, R.id.size);
		}
		// The separator's text is left as laid out; only its visibility and colors ever change.
		m_xAdapter = new StringSubAdapter(m_panel, R.id.x, false);
		
        m_sizeAdapter.setText("");
        
        TextView labelView = BaseUIUtil.findTextView(m_panel, R.id.label);
        labelView.setText(labelId);
	}

	public void setPriceSize(String price, String size) {
		m_priceAdapter.setText( price);
		m_sizeAdapter.setText( size);
		// The separator is hidden when both price and size fail S.isNotNull. The panel is laid out
		// again because the text widths may have changed.
		m_xAdapter.setVisibility( S.isNotNull(price) || S.isNotNull(size)
				? View.VISIBLE
				: View.INVISIBLE);
		m_panel.requestLayout();
	}

	public void setBackgroundColor(int mdBgColor) {
		m_priceAdapter.setBackgroundColor(mdBgColor);
		m_sizeAdapter.setBackgroundColor(mdBgColor);
		m_xAdapter.setBackgroundColor(mdBgColor);
	}

	public void setColors(int frgColor) {
		m_priceAdapter.setColor(frgColor);
		m_sizeAdapter.setColor(frgColor);
		m_xAdapter.setColor(frgColor);
	}

	public TextView priceTextView() {
		return m_priceAdapter.textView();
	}
}
