/*
 * Collects a table row's symbol, additional-info and description text views, plus three optional
 * groups of views, all looked up once in the constructor so subclasses can reach them through the
 * protected accessors. The description view gets a fixed column weight based on its own original
 * text size. Each of the three lists holds only the views the row layout actually contains, so a
 * layout lacking some ids just yields a shorter or empty list.
 */
package branelia.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public abstract class BaseContractDetailsViewHolder extends BaseSymbolAddInfoViewHolder {
	/**
	 * Description weight used by the one-argument constructor and passed on to
	 * FixedColumnTextViewHolder.setFixedFieldParams.
	 */
	protected static final int DESCRIPTION_DEFAULT_WEIGHT = 95;

	private static List<Integer> COMBO_EXTRA_FIELDS = Arrays.asList(R.id.ask_price, R.id.ask_label, R.id.bid_price, R.id.bid_label); 
	private static List<Integer> COMBO_HIDDEN_FIELDS = Arrays.asList(R.id.change_percent, R.id.change_price, R.id.volume); 
	/**
	 * Differs from COMBO_HIDDEN_FIELDS only in listing LAST where that list has volume.
	 */
	private static List<Integer> TABLET_COMBO_HIDDEN_FIELDS = Arrays.asList(R.id.change_percent, R.id.change_price, R.id.LAST); 

	private final TextView m_description;
	private final float m_descriptionTextSize;
	private final List<View> m_comboBidAskFields = new ArrayList<View>();
	private final List<View> m_comboHiddenFields = new ArrayList<View>();
	private final List<View> m_tabComboHiddenFields = new ArrayList<View>();

	protected TextView description() {
		return m_description;
	}

	protected float descriptionTextSize() {
		return m_descriptionTextSize;
	}

	protected List<View> comboBidAskFields() {
		return m_comboBidAskFields;
	}

	protected List<View> comboHiddenFields() {
		return m_comboHiddenFields;
	}

	protected List<View> tabComboHiddenFields() {
		return m_tabComboHiddenFields;
	}

	public BaseContractDetailsViewHolder(View view) {
		this(view, R.id.SYMBOL, R.id.ADD_INFO, R.id.DESCRIPTION, DESCRIPTION_DEFAULT_WEIGHT);
	}

	public BaseContractDetailsViewHolder(View view, int descWeight) {
		this(view, R.id.SYMBOL, R.id.ADD_INFO, R.id.DESCRIPTION, descWeight);
	}

	public BaseContractDetailsViewHolder(View view, int symbolRes, int addInfoRes, int descRes, int descWeight) {
		super(view, symbolRes, addInfoRes);
		m_description = (TextView)BaseUIUtil.findDeepView(view, descRes);
		// The size is read before setFixedFieldParams runs and is passed to it, so it is the size
		// the layout declared.
		m_descriptionTextSize = m_description.getTextSize();
		FixedColumnTextViewHolder.setFixedFieldParams(view, descWeight, m_descriptionTextSize, m_description);

		// These lookups use view.findViewById rather than findDeepView and skip null results, so
		// missing ids are tolerated. Each list keeps the order of its id list.
		for (Integer id : COMBO_EXTRA_FIELDS) {
			View comboView = view.findViewById(id);
			if (comboView != null) {
				m_comboBidAskFields.add(comboView);
			}
		}
		for (Integer id : COMBO_HIDDEN_FIELDS) {
			View comboView = view.findViewById(id);
			if (comboView != null) {
				m_comboHiddenFields.add(comboView);
			}
		}
		for (Integer id : TABLET_COMBO_HIDDEN_FIELDS) {
			View comboView = view.findViewById(id);
			if (comboView != null) {
				m_tabComboHiddenFields.add(comboView);
			}
		}
	}
}
