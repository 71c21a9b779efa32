/*
 * Provides the single full-width column that renders an order row, and picks the view holder by
 * build and layout style. A tablet build gets the tablet holder; otherwise an old layout style
 * gets the basic holder and a newer style gets the advanced one. All three share the update path
 * in ViewHolderImpl, which colors the status view, sets the symbol, listing exchange and
 * side-colored description, and then indents child orders. Subclasses vary this by overriding
 * setupSymbol, setupStatusColor or maxDescriptionWidth. The advanced holder also shows the fill
 * and the last or bid/ask price, unless its style contains config columns, in which case it hides
 * most of those views.
 */
package branelia.shared.activity.liveorders;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import build.BuildId;

import contract.ConidEx;

import orders.OrderDataRecord;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.AdjustableTextView;
import branelia.shared.ui.table.BaseContractDetailsViewHolder;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.IMeasurableLayout;
import branelia.shared.ui.table.LayoutType;
import branelia.shared.ui.table.PriceRenderer;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class LiveOrderColumn extends Column {
	private final LayoutType.LAYOUT_STYLE m_layoutStyle;
	
	public LiveOrderColumn(LayoutType.LAYOUT_STYLE layoutStyle) {
		// The column takes the whole weight of 100 and has an empty title, and -1 is passed in
		// place of a cell resource id.
		super(100, Gravity.LEFT, -1, "");  
		m_layoutStyle = layoutStyle;
	}
	
	@Override
	public ViewHolder createViewHolder(View view) {
		if (BuildId.IS_TABLET) {
			return new ViewHolderTabletImpl(view);
		} else {
			return m_layoutStyle.isOld() 
				? new ViewHolderImpl(view) 
				: new ViewHolderAdvImpl(view, m_layoutStyle);
		}
	}

	private static class ViewHolderTabletImpl extends ViewHolderImpl {
		private final TextView m_contractDetails;
		
		public ViewHolderTabletImpl(final View view) {
			super(view);

			m_contractDetails = (TextView) view.findViewById(R.id.text_contract_details);

			final FixedColumnTextView desc = (FixedColumnTextView) view.findViewById(R.id.text_description);
			// The description keeps its current text size and gets 52 percent of the field, which
			// matches the 0.52 factor used in maxDescriptionWidth.
			desc.textSize(desc.getTextSize());
			desc.fieldWidthPercentage(52);

			final ViewParent parent = desc.getParent();
			// A measurable parent is attached only when the description's parent implements
			// IMeasurableLayout.
			if (parent instanceof IMeasurableLayout) {
				desc.mesurableParent((IMeasurableLayout) parent);
			}
		}
		
		@Override
		protected int maxDescriptionWidth() {
			final int width = (int) SharedFactory.getUIUtil().leftPaneWidth();

			final ITabMainProvider tabMainProvider = SharedFactory.getTabMainProvider(SharedFactory.topMostActivity());

			int liveOrdersWidth;
			if (tabMainProvider != null && 
					(liveOrdersWidth = tabMainProvider.getAlraFenLiveOrdersWidth()) > 0) {
				return (int) (liveOrdersWidth * 0.52);
			}
			else {
				return (int) (width * 0.52);
			}
		}

		@Override
		protected void setupSymbol(BaseOrderRow orderRow) {

			final String description1OrSymbol = orderRow.getDescriptionPart1OrSymbol();
			symbol().setText(description1OrSymbol);

			String description2 = orderRow.getDescriptionPart2();

			// The second description part is shown and fitted only when present. Unlike in the
			// advanced holder, its view width is also pinned to the maximum.
			if (S.isNotNull(description2)) {				
				m_contractDetails.setText(description2);
				BaseUIUtil.adjustText(m_contractDetails, description2, m_maxDescriptionWidth);
				m_contractDetails.setVisibility(View.VISIBLE);
				m_contractDetails.setWidth(m_maxDescriptionWidth);
			}
			else {
				m_contractDetails.setVisibility(View.GONE);
			}
		}
	}

	private static class ViewHolderAdvImpl extends ViewHolderImpl {
		
		private final TextView m_contractDetails;
		private final TextView m_fill;
		private final AdjustableTextView m_last;
		private final TextView m_labelLast;
		private final TextView m_labelFill;
		private final TextView m_description;
		
		/**
		 * The style is read both at construction and on every update to decide between
		 * config-column mode and full mode.
		 */
		LayoutType.LAYOUT_STYLE m_layoutStyle;
		
		public ViewHolderAdvImpl(final View view, LayoutType.LAYOUT_STYLE layoutStyle) {
			super(view);
			m_layoutStyle = layoutStyle;
			m_contractDetails = (TextView) view.findViewById(R.id.text_contract_details);
			m_fill = ((TextView) view.findViewById(R.id.text_fill));
			m_last = ((AdjustableTextView) view.findViewById(R.id.text_last));
			m_labelLast = ((TextView) view.findViewById(R.id.label_last));
			m_labelFill = ((TextView) view.findViewById(R.id.label_fill));
			m_description = ((TextView) view.findViewById(R.id.DESCRIPTION));

			// In config-column mode the last price, its label, the fill, the top row and the
			// description are hidden for good. The fill label is turned black because it then
			// carries the short order details.
			if (m_layoutStyle.containsConfigColumns()) {
				m_last.setVisibility(View.GONE);
				m_labelLast.setVisibility(View.GONE);
				
				m_fill.setVisibility(View.GONE);
				
				view.findViewById(R.id.order_row_top).setVisibility(View.GONE);
				
				m_description.setVisibility(View.GONE);
				
				m_labelFill.setTextColor(TwsColor.BLACK);
			}
			
			final FixedColumnTextView desc = (FixedColumnTextView) view.findViewById(R.id.text_description);
			desc.textSize(desc.getTextSize());
			// Here the description takes the whole field, unlike the 52 percent used on tablet.
			desc.fieldWidthPercentage(100);

			final ViewParent parent = desc.getParent();
			if (parent instanceof IMeasurableLayout) {
				desc.mesurableParent((IMeasurableLayout) parent);
			}
		}
		
	    @Override
	    protected void setupSymbol(BaseOrderRow orderRow) {
	        
	        final String description1OrSymbol = orderRow.getDescriptionPart1OrSymbol();
	        symbol().setText(description1OrSymbol);
	        
	        String description2 = orderRow.getDescriptionPart2();

			// The company name is used as a fallback only when there is no second description
			// part, the config enables company names and the row is a LiveOrderRow.
			if (S.isNull(description2) && Config.INSTANCE.showCompanyName()) {
				if (orderRow instanceof LiveOrderRow) {
					description2 = ((LiveOrderRow)orderRow).companyName();		
				}
			}
			
	        if (S.isNotNull(description2)) {				
				m_contractDetails.setText(description2);
				BaseUIUtil.adjustText(m_contractDetails, description2, m_maxDescriptionWidth);
				m_contractDetails.setVisibility(View.VISIBLE);
			}
			else {
				m_contractDetails.setVisibility(View.GONE);
			}
	    }		
		
        @Override
        protected void setupStatusColor(BaseOrderRow orderRow) {
            // This replaces the base coloring with the two-argument setColor call, passing true.
            status().setColor(orderRow.getBgColor(), true);
        }
		
        @Override
        public void update(final BaseTableRow row) {
            // The cast is not guarded, so only BaseOrderRow rows may be passed here.
            BaseOrderRow orderRow = (BaseOrderRow)row;
            
			if (m_layoutStyle.containsConfigColumns()) {
				// In config-column mode the base update is skipped, so the listing exchange and
				// the description are not refreshed; only the fill label, status, symbol and child
				// gap change.
				m_labelFill.setText(orderRow.getOrderDetailsShort());
				setupStatusColor(orderRow);
				
				setupSymbol(orderRow);
				
				m_childOrderShiftViewHolder.update(orderRow);
			} else {
				
            super.update(row);
            OrderDataRecord record = orderRow.record();

			m_fill.setText(orderRow.getFillString());
			
			// A combo contract shows a bid/ask label and value instead of the last price.
			final ConidEx conidExch = record.conidExchObj();
			final boolean isCombo = conidExch != null && conidExch.isCombo();

			if (isCombo) {
				StringBuilder sb = new StringBuilder(L.getString(R.string.BID));
				sb.append("/").append(L.getString(R.string.ASK)).append(":");
				m_labelLast.setText(sb.toString());
			}
			else {
				m_labelLast.setText(L.getString(R.string.LAST_LABEL));
			}
			
			final StringBuilder sbToLast = new StringBuilder();
			if (isCombo) {
				final String bid = record.bidPrice();
				final String ask = record.askPrice();
				// For example, a bid of "1.25" with a missing ask gives "1.25/--".
				sbToLast.append(S.isNull(bid) ? "--" : bid).append("/").append(S.isNull(ask) ? "--" : ask);
			}
			else {
				sbToLast.append(S.notNull(record.lastPrice()));
			}
			
			final boolean halted = record.halted();

			final String lastPrice =sbToLast.toString(); 
			// The pips come from the composed price string and the record's rendering hint, and
			// are set before the text.
			final int pips = PriceRenderer.pips(lastPrice, record.priceRenderingHint());
			m_last.pips(pips);

			// A halted contract gets fixed halted colors. Otherwise BaseUIUtil picks the text
			// color from the market data availability string.
			if (halted) {
				m_last.setTextColor(TwsColor.HALTED_CONTRACT_FG); 
				m_last.setText(sbToLast.toString());
			} else {
				final String color = record.mktDataAvailability();
				BaseUIUtil.setLastPriceAndTextColor(color, sbToLast.toString(), m_last, DEFAULT_FG_COLOR);
			}
				
			// The background is set on every update, so a row that is no longer halted returns to
			// the default color.
			final int bgColor = halted ? TwsColor.HALTED_CONTRACT_BG : DEFAULT_BG_COLOR;
			m_last.setBackgroundColor(bgColor);	
			
		}
		}
	}
		
	/**
	 * Basic holder whose update fills the status, symbol, listing exchange, description and child
	 * gap; the tablet and advanced holders build on it.
	 */
	private static class ViewHolderImpl extends BaseContractDetailsViewHolder {

		private final StatusView m_status; 

		/**
		 * This initializer runs after the BaseContractDetailsViewHolder constructor and before the
		 * constructor body below. It dispatches to any subclass override of maxDescriptionWidth.
		 */
		protected final int  m_maxDescriptionWidth = maxDescriptionWidth();
		protected final ChildOrderShiftViewHolder m_childOrderShiftViewHolder;
		

        public ViewHolderImpl(final View view) {
            super(
                	view, 
                	R.id.text_symbol, 
                	R.id.text_add_info, 
                	R.id.text_description, 
                	BuildId.IS_TABLET ? 60 : 90);

            addInfo().setTextColor(TwsColor.GRAY);
            
            m_status = (StatusView)view.findViewById(R.id.view_status);
            
            m_childOrderShiftViewHolder = new ChildOrderShiftViewHolder(view);
		}

		protected StatusView status() {
			return m_status;
		}
		
		protected int maxDescriptionWidth() {
			// For example, a 1080 px wide display gives 972.
			return (int)(BaseUIUtil.getDisplayDimension().widthPixels * 0.9);
		}

        @Override
        public void update(final BaseTableRow row) {
            // Rows that are not order rows leave the views unchanged.
            if (row instanceof BaseOrderRow) {
                
                BaseOrderRow orderRow = (BaseOrderRow)row;
                
				setupStatusColor(orderRow);
                
                setupSymbol(orderRow);
				
				final OrderDataRecord record = orderRow.record();
				
				final String listingExchange = record.listingExchange();
				final TextView addInfo = addInfo();
				// The listing exchange view is hidden whenever S.isNotNull rejects the value.
				if (S.isNotNull(listingExchange)) {					
					addInfo.setVisibility(View.VISIBLE);
					addInfo.setText(listingExchange);
				}
				else {
					addInfo.setVisibility(View.GONE);
				}
				
                // set description of an order
                final String description = orderRow.getDescription();
                // A null description is shown as empty text and colored by the order's side.
                description().setText(description != null ? description : "");
                final int sideColor = TwsColor.getInstance().getColorBySide(record.side());
                description().setTextColor(sideColor);
                
				// The child gap is updated last, after the row's content views are set.
				m_childOrderShiftViewHolder.update(orderRow);
            }
        }
        
		protected void setupStatusColor(BaseOrderRow orderRow) {
			m_status.setColor(orderRow.getBgColor());
		}
		
        protected void setupSymbol(BaseOrderRow orderRow) {
			final String symbolStr = orderRow.getSymbolString();
			// The paint size is reset to symbolTextSize before the text is set, so each row starts
			// from the same size before adjustText fits it to m_maxDescriptionWidth.
			symbol().getPaint().setTextSize(symbolTextSize());
			symbol().setText(symbolStr);
			BaseUIUtil.adjustText(symbol(), symbolStr, m_maxDescriptionWidth);
        }
	}
}
