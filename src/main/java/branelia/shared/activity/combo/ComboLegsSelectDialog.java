/*
 * Shows the option legs picked so far for a combo as a bottom-anchored dialog, and keeps its rows,
 * header prompt, estimated premium and expand/zoom controls in step with the legs model. The model
 * and the expanded flag both come from the static subscription(), so every refresh reads them
 * again instead of caching them. The constructor registers a listener on the model, and each
 * selection change runs onSelectedLegsUpdated. That method reconciles rows through updateLegsList,
 * picks the header text, may expand the list, then applies visibility through
 * onExpandedOrCollapsed and refreshes the premium. onStop detaches the listener again, and the
 * zoom controls exist only on non-tablet builds.
 */
package branelia.shared.activity.combo;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import build.BuildId;

import combo.OptionChainSelectedLeg;
import combo.SelectedLegsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.util.BaseUIUtil;

import utils.NumberUtils;
import utils.S;

public class ComboLegsSelectDialog extends OptionChainContextDialog {
	private final ViewGroup m_comboLegsContainer;
	private final View m_rightSideContainer;
	private final TextView m_headerTextView;
	private final ImageView m_hideImageView;
	private final TextView m_comboPremiumTextView;
	/**
	 * Row holders keyed by the leg they show; updateLegsList keeps the key set equal to the
	 * model's current legs, so lookups depend on the legs' equals and hashCode.
	 */
	private final Map<OptionChainSelectedLeg, ComboLegsListViewHolder> m_comboLegsViewHolders = new HashMap<OptionChainSelectedLeg, ComboLegsListViewHolder>();
	private final View m_listViewColumnHeader;
	/**
	 * Null on tablet builds; every use checks m_zoomInZoomOutImageView first, and the container is
	 * only touched when the image is non-null.
	 */
	private final ImageView m_zoomInZoomOutImageView;
	private final ViewGroup m_zoomInZoomOutContainer;
	// Labels
	private final FixedColumnTextView m_rowIdLabel; 

	private final View.OnClickListener m_hideExpandListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onExpandCollapse();
		}
	};

	/**
	 * Done asks the subscription to finish placing the combo; with no subscription the tap does
	 * nothing.
	 */
	private final View.OnClickListener m_comboDoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IOptionChainSubscription subscription = subscription();
			if (subscription != null) {
				subscription.finishComboPlacing();
			}
		}
	};
	
	private final View.OnClickListener m_zoomInZoomOutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			zoomInOrOut();
		}
	};
	
	private final SelectedLegsModel.IDialogListener m_legsSelectionListener = new SelectedLegsModel.IDialogListener() {
		// Starts at the leg count when the dialog is created, so the list auto-expands only when
		// the leg count grows: 1 to 2 expands, 2 to 1 does not.
		private int m_prevLegsQty = legsSelectionModel() != null ? legsSelectionModel().legs().size() : 0;
		
		@Override
		public void onSelectionChanged() {
			SelectedLegsModel model = legsSelectionModel();
			final int legsQty = model != null? model.legs().size() : 0;
			onSelectedLegsUpdated(legsQty > m_prevLegsQty);
			// The count is stored after the refresh so the next change is compared against this
			// one.
			m_prevLegsQty = legsQty;
		}
	};

	public ComboLegsSelectDialog(Context context) {
		super(context, R.style.ComboLegsSelectDialog);
		ViewGroup containerView = containerView();
		m_comboLegsContainer = (ViewGroup)containerView.findViewById(R.id.combo_legs_list);
		m_rightSideContainer = containerView.findViewById(R.id.right_side_container);
		m_headerTextView = (TextView)containerView.findViewById(R.id.add_combo_legs_header);
		m_hideImageView = (ImageView)containerView.findViewById(R.id.colapse_expand_legs);
		m_comboPremiumTextView = (TextView)containerView.findViewById(R.id.combo_est_premium_value);
		m_listViewColumnHeader = containerView.findViewById(R.id.combo_legs_list_header);
		
		if (BuildId.IS_TABLET) {
			m_zoomInZoomOutImageView = null;
			m_zoomInZoomOutContainer = null;
		} else {
			m_zoomInZoomOutImageView = (ImageView)containerView.findViewById(R.id.zoom_in_zoom_out_image);
			m_zoomInZoomOutContainer = (ViewGroup)containerView.findViewById(R.id.zoom_in_zoom_out_container);
		}

		Window win = getWindow();
		
		WindowManager.LayoutParams params = win.getAttributes();
		// Plain assignment replaces any flags the window already had; FLAG_NOT_TOUCH_MODAL passes
		// touches outside the dialog to the window behind it, and FLAG_FULLSCREEN hides the status
		// bar while the dialog shows.
		params.flags = WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		{ // To be able to touch on the activity view that is under the dialog
			params.gravity = Gravity.BOTTOM;
			if (!BuildId.IS_TABLET) {
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
			}
			View decorView = win.getDecorView();
			Rect decorPadRect = new Rect();
			// Only when the window background reports padding is the decor view padding set to it,
			// trimmed by a few pixels on the left, top and right; the bottom keeps the full value.
			if (decorView.getBackground().getPadding(decorPadRect)) {
				decorView.setPadding(decorPadRect.left - 3, decorPadRect.top - 2, decorPadRect.right - 2, decorPadRect.bottom);
			}
		}

		FixedColumnTextView bboLabel = (FixedColumnTextView)containerView.findViewById(R.id.legs_bbo_label);

		m_hideImageView.setOnClickListener(m_hideExpandListener);
		if (m_zoomInZoomOutImageView != null) {
			m_zoomInZoomOutImageView.setOnClickListener(m_zoomInZoomOutListener);
			if (bboLabel != null) {
				bboLabel.setOnClickListener(m_zoomInZoomOutListener);
			}
		}
		View doneButon = containerView.findViewById(R.id.combo_legs_done_button);
		doneButon.setOnClickListener(m_comboDoneListener);
		
		final SelectedLegsModel model = legsSelectionModel();
		if (model != null) {
			// Registered before the first refresh; onStop clears it again by setting null.
			model.dialogListener(m_legsSelectionListener);
		}
		 
		// Runs before m_rowIdLabel is assigned below, so installIncreaseClickableArea sees it as
		// null on this first pass; false keeps the initial build from changing the expanded state.
		onSelectedLegsUpdated(false); // create legs
		
		m_rowIdLabel = (FixedColumnTextView)containerView.findViewById(R.id.legs_row_id_label);
		FixedColumnTextView expiryLabel = (FixedColumnTextView)containerView.findViewById(R.id.legs_expiry_label);
		FixedColumnTextView strikeLabel = (FixedColumnTextView)containerView.findViewById(R.id.legs_strike_label);
		FixedColumnTextView putCallLabel = (FixedColumnTextView)containerView.findViewById(R.id.legs_put_call_label);
		m_rowIdLabel.fieldWidthPercentage(ComboLegsListViewHolder.ROW_ID_WIDTH);
		expiryLabel.fieldWidthPercentage(ComboLegsListViewHolder.ROW_EXPIRY_WIDTH);
		strikeLabel.fieldWidthPercentage(ComboLegsListViewHolder.ROW_STRIKE_WIDTH);
		putCallLabel.fieldWidthPercentage(ComboLegsListViewHolder.ROW_CALL_PUT_WIDTH);
		bboLabel.fieldWidthPercentage(ComboLegsListViewHolder.ROW_BBO_WIDTH);
	}	
	
	@Override
	int containerViewResourceId() {
		return R.layout.combo_legs_select_dlg;
	}
	
	/**
	 * Returns null when no subscription is available; every caller handles that by skipping its
	 * update or using an empty leg list.
	 */
	private static SelectedLegsModel legsSelectionModel() {
		IOptionChainSubscription subscribtion = subscription();
		return subscribtion != null ? subscription().legsSelectionModel() : null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In combo builder mode, back first switches the subscription's mode; the default key
		// handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IOptionChainSubscription subscribtion = subscription();
			if (subscribtion != null && subscribtion.isInComboBuilderMode()) {
				subscribtion.changeMode();
			}
		}  
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Widens the touch target of the collapse/expand icon using the header, the left side
	 * container and the row-id and buy/sell labels, and on phones widens the zoom icon within its
	 * container. It is run again after rows are added or removed, after each expand/collapse
	 * refresh and after a zoom toggle.
	 */
	private void installIncreaseClickableArea() {
		ViewGroup containerView = containerView();
		View parentContainer = containerView.findViewById(R.id.left_side_container);
		BaseUIUtil.increaseClickableAreaToClosest(m_hideImageView, m_headerTextView, 1f, 0f, 1f, 0.2f);
		BaseUIUtil.increaseClickableArea(m_hideImageView, parentContainer, -10, -10, 0, 0);
		
		if (m_rowIdLabel != null) {
			BaseUIUtil.increaseClickableArea(m_hideImageView, m_rowIdLabel, 0, 0, 5, 0);
		}
		
		View buySellLabel = containerView.findViewById(R.id.legs_buy_sell_label);
		if (buySellLabel != null) {
			BaseUIUtil.increaseClickableArea(m_hideImageView, buySellLabel, 0, 0, 5, 0);
		}
		if (m_zoomInZoomOutImageView != null) {
			BaseUIUtil.increaseClickableArea(m_zoomInZoomOutImageView, m_zoomInZoomOutContainer, 0, -10, 5, 10);
		}
	}
	
	private void onSelectedLegsUpdated(boolean expandIfNeeded) {
		SelectedLegsModel model = legsSelectionModel();
		List<OptionChainSelectedLeg> legs = model != null ? model.legs(): null;
		if (legs != null) {
			updateLegsList(legs);
			
			String headerText;
			int legsQty = legs.size();
			// Header prompt by leg count: 0 asks to tap options, 1 asks for a second leg, 2 and 3
			// ask for the third or fourth leg or Done, and 4 or more ask only for Done. For
			// example, 3 legs gives ADD_XND_LEG_OR_TAP_DONE filled with FOURTH.
			if (legsQty == 0) {
				headerText = L.getString(R.string.TAP_OPTIONS_ABOVE_TO_SELECT_TO_SELECT_LEGS);
			} else if (legsQty == 1) {
				headerText = L.getString(R.string.ADD_2ND_LEG);
			} else if (legsQty == 2) {
				headerText = L.getString(R.string.ADD_XND_LEG_OR_TAP_DONE, L.getString(R.string.THIRD));
			} else if (legsQty == 3) {
				headerText = L.getString(R.string.ADD_XND_LEG_OR_TAP_DONE, L.getString(R.string.FOURTH));
			} else {
				headerText = L.getString(R.string.TAP_DONE);
			}
			m_headerTextView.setText(headerText);
			
			// Growth can only open the list; nothing here collapses it, and an already expanded
			// list is not set again.
			if (expandIfNeeded) {
				IOptionChainSubscription subscribtion = subscription();
				if (subscribtion != null
					&& !subscribtion.comboBuilderExpanded()) {
					subscribtion.comboBuilderExpanded(expandIfNeeded);
				}
			}
			// Visibility is reapplied on every refresh, not only when expansion changed, because
			// it also depends on the leg count.
			onExpandedOrCollapsed();
			updateComboPremium();
		}
	}
	
	private void updateLegsList(List<OptionChainSelectedLeg> legs) {
		boolean rowsChanged = false;
		// Stale keys are collected first and removed in a second loop, since removing from the map
		// while iterating its key set would make the iterator throw
		// ConcurrentModificationException.
		java.util.List<OptionChainSelectedLeg> removeLegs = new ArrayList<OptionChainSelectedLeg>();
		Iterator<OptionChainSelectedLeg> iterator = m_comboLegsViewHolders.keySet().iterator();
		while (iterator.hasNext()) {
			OptionChainSelectedLeg holderKey = iterator.next();	
			if (!legs.contains(holderKey)) {
				removeLegs.add(holderKey);
			}
		}
		iterator = removeLegs.iterator();
		while (iterator.hasNext()) {
			OptionChainSelectedLeg optionChainSelectedLeg = iterator.next();
			ComboLegsListViewHolder holder = m_comboLegsViewHolders.remove(optionChainSelectedLeg);
			// Each removed holder is destroyed and its row detached from the container.
			holder.destroy();
			m_comboLegsContainer.removeView(holder.rowContainer());
			rowsChanged = true;
		}
		
		int position = 0;
		iterator = legs.iterator();
		while (iterator.hasNext()) {
			OptionChainSelectedLeg nextleg = iterator.next();

			// Find ComboLegsListViewHolder assigned to the leg
			ComboLegsListViewHolder holder = m_comboLegsViewHolders.get(nextleg);
			// A new leg gets a freshly inflated row appended at the end of the container; existing
			// rows keep their place.
			if (holder == null) {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				View rowContainer = inflater.inflate(R.layout.combo_legs_row, null);
				holder = new ComboLegsListViewHolder(rowContainer, this);
				m_comboLegsViewHolders.put(nextleg, holder);
				
				m_comboLegsContainer.addView(rowContainer);
				rowsChanged = true;
			}
			
			// Every holder, new or old, is updated with its leg and that leg's index in the
			// model's list, so the third leg gets position 2.
			holder.update(nextleg, position++);
		}
		
		// Touch areas are reinstalled only when a row was added or removed.
		if (rowsChanged) {
			installIncreaseClickableArea();
		}
	}
	
	void updateComboPremium() {
		SelectedLegsModel model = legsSelectionModel();
		if (model != null) {
			final double premium = model.comboPremium();
			// Shows the premium with two decimals, or "-" when S.isNull reports it unset.
			m_comboPremiumTextView.setText(!S.isNull(premium) ? NumberUtils.toString(premium, 2) : "-");
		}
	}

	/**
	 * The expanded flag lives in the subscription, not in this dialog, so toggling writes it there
	 * and then redraws.
	 */
	private void onExpandCollapse() {
		IOptionChainSubscription subscribtion = subscription();
		if (subscribtion != null) {
			subscribtion.comboBuilderExpanded(!subscribtion.comboBuilderExpanded());
			onExpandedOrCollapsed();
		}
	}
	
	private void onExpandedOrCollapsed() {
		IOptionChainSubscription subscribtion = subscription();
		if (subscribtion != null) {
			SelectedLegsModel model = legsSelectionModel();
			java.util.List<OptionChainSelectedLeg> legs = model != null ? model.legs() : Collections.<OptionChainSelectedLeg> emptyList(); 
		
			boolean expanded = subscribtion.comboBuilderExpanded();
			// With one leg and the list expanded, the rows and column header show but the right
			// side stays hidden, since it needs at least two legs; with no legs everything,
			// including the toggle icon, is hidden.
			int legsListVisibility = expanded && legs.size() > 0 ? View.VISIBLE : View.GONE;
			m_comboLegsContainer.setVisibility(legsListVisibility);
			m_listViewColumnHeader.setVisibility(legsListVisibility);
			m_rightSideContainer.setVisibility(expanded && legs.size() > 1 ? View.VISIBLE : View.GONE);
			m_hideImageView.setVisibility(legs.size() > 0 ? View.VISIBLE : View.GONE);
			installIncreaseClickableArea();
			
			// The icon shows hide while the list is open with legs, and add otherwise, including
			// the collapsed case.
			m_hideImageView.setImageResource(expanded && legs.size() > 0 ? R.drawable.hide : R.drawable.add);
								
			// Zoom controls exist only on phones, so this null check skips them on tablets.
			if (m_zoomInZoomOutImageView != null) {
				onZoomInOrOut();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Row views are removed on stop; then, if the model has a combo dialog listener, it is
		// told the dialog height is now 0.
		m_comboLegsContainer.removeAllViewsInLayout();
		
		final SelectedLegsModel model = legsSelectionModel();
		if (model != null) {
			SelectedLegsModel.IComboDialogListener listener = model.comboDialogListener();
			if (listener != null) {
				listener.onDialogHIghtChanged(0);
			}
			// Also need to clear the dialog listener from the model
			model.dialogListener(null);
		}
	}


	/**
	 * Flips the persisted magnified flag in Config and updates the zoom icon. It then runs
	 * updateLegsList again, so every existing holder's update is called with the new flag in
	 * place. Touch areas are reinstalled explicitly, because updateLegsList only does that when
	 * rows change, and a zoom toggle changes none.
	 */
	private void zoomInOrOut() {
		final Config config = Config.INSTANCE;
		config.comboDialogMagnified(!config.comboDialogMagnified());
		onZoomInOrOut();
		SelectedLegsModel model = legsSelectionModel();
		java.util.List<OptionChainSelectedLeg> legs = model != null ? model.legs() : null;
		if (legs != null) {
			updateLegsList(legs);
		}
		installIncreaseClickableArea();
	}
	
	/**
	 * The zoom container follows the same rule as the legs list: it shows only while expanded with
	 * at least one leg. The icon is zoom_out when magnified and zoom_in otherwise. Callers check
	 * that m_zoomInZoomOutImageView is non-null first, because both views are null on tablets.
	 */
	private void onZoomInOrOut() {
		IOptionChainSubscription subscribtion = subscription();
		if (subscribtion != null) {
			SelectedLegsModel model = legsSelectionModel();
			java.util.List<OptionChainSelectedLeg> legs = model != null ? model.legs() : Collections.<OptionChainSelectedLeg> emptyList();

			final Config config = Config.INSTANCE;
			boolean magnified = config.comboDialogMagnified();
			int maginifyImageVisible = subscribtion.comboBuilderExpanded() && legs.size() > 0 ? View.VISIBLE : View.GONE;
			m_zoomInZoomOutContainer.setVisibility(maginifyImageVisible);
			m_zoomInZoomOutImageView.setImageResource(magnified ? R.drawable.zoom_out : R.drawable.zoom_in);		
		}
	}
}
