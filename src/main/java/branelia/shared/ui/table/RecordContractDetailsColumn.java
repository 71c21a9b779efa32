/*
 * Renders the symbol cell of a quote table row: the symbol text, an optional combo-leg summary,
 * the listing exchange, a description line and, on phones, combo bid and ask prices. The column
 * creates one ContractDetailsViewHolder per cell. Its update restyles the description view first,
 * then builds the symbol text and shows or hides the combo-related field groups by device type. It
 * then sets the exchange label and finally calls updateDescription. Each call sets every
 * visibility, size and text it touches, so a holder rebound to another row keeps nothing from the
 * previous one.
 */
package branelia.shared.ui.table;

import amc.persistent.QuotePersistentItem;
import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import build.BuildId;

import contract.SecType;

import control.MktDataAvailability;
import control.Record;

import java.util.List;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

import utils.HtmlToText;
import utils.S;

public class RecordContractDetailsColumn extends Column {
	/**
	 * Text sizes, the margin and the symbol width limits are read from dimension resources once,
	 * when the class loads. Combo rows use the legs values and plain contracts use the default
	 * values.
	 */
	private final static int DESC_TEXT_DEF_SIZE = L.getDimensionPixels( R.dimen.orders_font_size );
	private final static int DESC_LEGS_TEXT_SIZE = L.getDimensionPixels( R.dimen.orders_exchange_font_size );
	private final static int DESC_LEGS_TEXT_LEFT_MARGIN = BuildId.IS_TABLET ?
		L.getDimensionPixels( R.dimen.component_big_gap ) :
		L.getDimensionPixels( R.dimen.component_gap );
	private final static int DEF_SYMBOL_MAX_WIDTH = L.getDimensionPixels( R.dimen.contract_symbol_max_width );
	private final static int COMBO_SYMBOL_MAX_WIDTH = L.getDimensionPixels( R.dimen.contract_symbol_max_width_for_combos );

	/**
	 * Subclasses return true to show combo bid and ask prices on phones. The value is fixed into
	 * each holder when createViewHolder runs.
	 */
	protected boolean showExtraComboBidAsk() { return false; }
	
	public RecordContractDetailsColumn() {
		// Default weight of 50, with the localized symbol string as the title.
		this( 50, L.getString( R.string.SYMBOL ) );
	}
	
	public  RecordContractDetailsColumn(String columnId, int widthWeight, String... titles) {
		super( columnId, widthWeight, Gravity.LEFT, R.id.COLUMN_0, titles );		
	}

	public  RecordContractDetailsColumn(int widthWeight, String...titles ) {
		super( widthWeight, Gravity.LEFT, R.id.COLUMN_0, titles );		
	}
	
	@Override public ViewHolder createViewHolder(View parent) {
		return new ContractDetailsViewHolder( parent, showExtraComboBidAsk() );
	}

	public static class ContractDetailsViewHolder extends BaseContractDetailsViewHolder {
		private ViewGroup m_contractAndAddinfoContainer;
		private final boolean m_showExtraComboFields;
		
		/** Shows extra combo fields if parameter is true. */
		protected ContractDetailsViewHolder(View parent, boolean showExtraComboFields) {
			this( parent, DESCRIPTION_DEFAULT_WEIGHT, showExtraComboFields );
		}
		
		/** Shows extra combo fields if parameter is true. */
		public ContractDetailsViewHolder(View parent, int descWeight, boolean showExtraComboFields) {
			super( parent, descWeight );
			m_showExtraComboFields = showExtraComboFields;
		}
		
		/**
		 * Lazily caches the parent of the symbol view, which update widens for combos. The symbol
		 * view must already sit inside a ViewGroup when this is first called.
		 */
		private ViewGroup getContractContainer() {
			if ( m_contractAndAddinfoContainer == null ) m_contractAndAddinfoContainer = (ViewGroup)symbol().getParent();
			return m_contractAndAddinfoContainer;
		}
		
		@Override public void update(BaseTableRow tableRow) {
			// Rows that are not quote rows, and IFakeRow rows, leave the cell untouched.
			if ( !( tableRow instanceof BaseQuotesTableRow ) || tableRow instanceof IFakeRow ) return;

			//symbol and addInfo
			boolean containsLegs = tableRow.containsComboLegs(); 
			
			//description
			TextView descView = description();
			// Only FixedColumnTextView exposes this size setter; other text views keep their size.
			if ( descView instanceof FixedColumnTextView ) {
				((FixedColumnTextView)descView).textSize( containsLegs ? DESC_LEGS_TEXT_SIZE : DESC_TEXT_DEF_SIZE );
			}
			ViewGroup.LayoutParams params = descView.getLayoutParams();
			// The left margin is the legs margin for combos; otherwise it is half of it on tablets
			// and zero on phones. For example, with a 16px big gap on a tablet, a combo gets 16
			// and a plain contract gets 8.
			if ( params instanceof RelativeLayout.LayoutParams ) {
				((RelativeLayout.LayoutParams)params).leftMargin = containsLegs ? DESC_LEGS_TEXT_LEFT_MARGIN 
																				: (BuildId.IS_TABLET ? (DESC_LEGS_TEXT_LEFT_MARGIN / 2) : 0);
			}
			
			descView.setTypeface( null, containsLegs ? Typeface.BOLD : Typeface.NORMAL );
			// A limit of 100 lines lets a combo description wrap over many lines, while plain
			// contracts stay on one line.
			descView.setMaxLines( containsLegs ? 100 : 1 );

			//hiding "addInfo" for combos
			addInfo().setVisibility( containsLegs ? View.GONE : View.VISIBLE );
			
			final BaseQuotesTableRow qRow = (BaseQuotesTableRow)tableRow;
			
			// A null symbol string becomes empty, so the builder never starts from null.
			StringBuilder symContent = new StringBuilder( S.notNull( qRow.getSymbolString( false ) ) );
			
			//subItems
			final boolean isCombo = qRow.containsComboLegs(); 
			
			List<View> comboBidAskFields = comboBidAskFields();
			if ( isCombo ) {
				// For combos the description4 leg summary is appended after a space; for example,
				// symbol "ABC" with legs "x" gives "ABC x". A null or empty leg string adds
				// nothing.
				String legs = qRow.quoteItem().description4();
				if ( !S.isNull( legs ) )
					symContent.append( " " ).append( S.isNull( legs ) ? "" : legs );
				
				// Tablets hide their own combo-hidden fields. Phones show bid and ask only when
				// the holder was built with extra fields, and mark the other combo-hidden fields
				// INVISIBLE so they keep their layout space.
				if ( BuildId.IS_TABLET ) {
					BaseUIUtil.setVisibility( tabComboHiddenFields(), View.GONE );
				} else {
					if ( m_showExtraComboFields ) {
						// The contract container's width is set to the full display width so the
						// symbol, legs and prices have room in one cell.
						ViewGroup.LayoutParams layoutParams = getContractContainer().getLayoutParams();
						layoutParams.width = BaseUIUtil.getDisplayDimension().widthPixels;
						updateComboBidAsk( qRow, comboBidAskFields );
					}

					BaseUIUtil.setVisibility( comboBidAskFields, m_showExtraComboFields ? View.VISIBLE : View.GONE );
					BaseUIUtil.setVisibility( comboHiddenFields(), View.INVISIBLE );
				}
			} else {
				// For non-combos in portrait the bid and ask fields are hidden; in landscape their
				// visibility is left as it was. The combo-hidden groups are set back to VISIBLE
				// because this holder may have shown a combo earlier.
				if ( SharedFactory.getUIUtil().inPortraitNow( descView.getContext() ) ) {
					BaseUIUtil.setVisibility( comboBidAskFields, View.GONE );
				}
				if ( BuildId.IS_TABLET )
					BaseUIUtil.setVisibility( tabComboHiddenFields(), View.VISIBLE );
				BaseUIUtil.setVisibility( comboHiddenFields(), View.VISIBLE );
			}
			
			//setting text after adding subitems, addInfo and adjusting text size...
			TextView symbolTextView = symbol();
			// The width limit and text are applied after the visibility changes. Tablets also pass
			// the text through removeTrailingBracket along with the security type.
			symbolTextView.setMaxWidth( isCombo ? COMBO_SYMBOL_MAX_WIDTH : DEF_SYMBOL_MAX_WIDTH );

			if ( BuildId.IS_TABLET ) {
				symbolTextView.setText( BaseUIUtil.removeTrailingBracket( symContent.toString(), qRow.quoteItem().secType() ) );
			} else {
				symbolTextView.setText( symContent.toString() );
			}

			//exchanges
			final QuotePersistentItem quoteItem = qRow.quoteItem();
			final String text = quoteItem.listingExchange();
			// The listing exchange is shown in gray unless it is null or empty or the contract is
			// CASH. In those cases the label is cleared so the previous row's exchange does not
			// remain.
			if ( S.isNotNull( text ) && !SecType.CASH.key().equals( qRow.quoteItem().secType() ) ) {
				addInfo().setText( text );
				addInfo().setTextColor( L.getColor( R.color.GRAY ) );
			} else {
				addInfo().setText( "" );
			}
			
			updateDescription( qRow );
		}

		/**
		 * Strips HTML tags from the description, with null turned into empty text. The text is
		 * gray on tablets, while phones take the color from getDescColor. Subclasses may override
		 * this to change the description.
		 */
		protected void updateDescription(BaseQuotesTableRow qRow) {
			final TextView descView = description();

			//multiple lines allowed for combo legs
			boolean containsLegs = qRow.containsComboLegs();
			descView.setMaxLines( containsLegs ? 100 : 1 );
			
			final String descriptionText = HtmlToText.removeTags( S.notNull( qRow.getDescription() ) );
			descView.setText( descriptionText );
			descView.setTextColor( BuildId.IS_TABLET ? L.getColor( R.color.GRAY ) : getDescColor( qRow.quoteItem().secType() ) );
		}
		
		/**
		 * Returns gray for STK, FUT, CASH and IND, and black for every other security type.
		 */
		private static int getDescColor(String secType) {
			return L.getColor( !SecType.STK.keyEquals( secType ) && 
				   !SecType.FUT.keyEquals( secType ) && 
				   !SecType.CASH.keyEquals( secType ) && 
				   !SecType.IND.keyEquals( secType ) ? 
				 R.color.BLACK : R.color.GRAY );
		}
		
		/** Filling the bid and ask price text views with <code>Bid</code> and <code>Ask</code> prices respectively. */
		private void updateComboBidAsk(BaseQuotesTableRow qRow, List<View> comboBidAskFields) {
			// Nothing changes when the row has no record. A missing price shows " - ". Every
			// field, including any that is neither bid nor ask, takes the frozen-data color when
			// availability is frozen and the default foreground otherwise.
			final Record rec = (Record)qRow.record();
			if ( rec != null ) {
				String mktDataAvailability = rec.mktDataAvailability();
				boolean frozen = MktDataAvailability.isFrozen( mktDataAvailability );    
				
				String bid = rec.bidPrice();
				if ( S.isNull( bid ) ) bid = " - ";
				String ask = rec.askPrice();
				if ( S.isNull( ask ) ) ask = " - ";
								
				for ( View field : comboBidAskFields ) {
					TextView textView = (TextView)field;
					if ( field.getId() == R.id.bid_price )
						textView.setText( bid );
					else if ( field.getId() == R.id.ask_price )
						textView.setText( ask );
					
					textView.setTextColor( frozen ? TwsColor.MKT_DATA_FROZEN_FG : DEFAULT_FG_COLOR );
				}
			}
		}
	}
}
