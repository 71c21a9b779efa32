/*
 * Builds the orders window header: a caption, a type toggle button and a filter button, with both
 * clicks passed to the IOrdersActivity. The constructor runs init right after super. init finds
 * both buttons by id in the activity, so the header layout must already be in the activity's
 * views. The caption can later be prefixed with a filter symbol.
 */
package branelia.shared.activity.liveorders;

import android.view.View;
import android.widget.Button;

import branelia.shared.R;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.i18n.L;

import utils.S;

public class OrdersHeaderAdapter extends WindowHeaderAdapter {
	private Button m_typeSelector;
	private Button m_filter;
	
	@Override
	protected int layoutResId() { return R.layout.orders_window_header_layout; }

	public OrdersHeaderAdapter(final IOrdersActivity ordersActivity) {
		super(ordersActivity.activity(), false, null);
		
		init( ordersActivity );
	}

	public void setTypeHeader(CharSequence header) {
		m_typeSelector.setText(header);
	}

	private void init(final IOrdersActivity ordersActivity) {
		setCaption( L.getString( R.string.ORDERS ) );
				
		// The view to the right of the label is the type toggle. Its text is re-read from the
		// activity after every toggle.
		m_typeSelector = (Button) ordersActivity.activity().findViewById(R.id.header_to_right_of_label);
		m_typeSelector.setText(ordersActivity.ordersTypeToggleText());
		m_typeSelector.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ordersActivity.onOrdersTypeToggle();
				m_typeSelector.setText(ordersActivity.ordersTypeToggleText()); // the type has changed on the table, so update the text
			}
		});
		
		// The label view itself acts as the filter trigger.
		m_filter = (Button) ordersActivity.activity().findViewById(R.id.header_label);
		m_filter.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ordersActivity.onOrderFilter();
			}
		
		});

		
	}

	public void updateCaptionByFilter(String filterSymbol) {
		StringBuilder sb = new StringBuilder();
		// A symbol such as "XYZ" makes "XYZ " followed by the orders caption. If S.isNull reports
		// the symbol absent, only the caption is shown.
		if (!S.isNull(filterSymbol)) {
			sb.append(filterSymbol).append(" ");
		}
		sb.append(L.getString(R.string.ORDERS));
		
		setCaption( sb.toString() );
	}
	
	
}
