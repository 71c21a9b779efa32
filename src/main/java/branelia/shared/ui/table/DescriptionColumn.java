/*
 * Renders a contract description cell for market-data rows. On each update the holder picks the
 * font size, left margin, typeface and line limit by whether the row contains combo legs. It then
 * sets the description text with HTML tags removed. The text is gray on tablets and, on phones,
 * its colour depends on the security type.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import build.BuildId;

import contract.SecType;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.HtmlToText;
import utils.S;

public class DescriptionColumn extends Column {
	/**
	 * Pixel sizes are read once, when the class loads, through L; tablets use the bigger gap for
	 * the margin of rows with legs.
	 */
	private static final int DESC_TEXT_DEF_SIZE = L.getDimensionPixels( R.dimen.orders_font_size);
	private static final int DESC_LEGS_TEXT_SIZE = L.getDimensionPixels( R.dimen.orders_exchange_font_size);
	private static final int DESC_LEGS_TEXT_LEFT_MARGIN = BuildId.IS_TABLET 
			? L.getDimensionPixels( R.dimen.component_big_gap)
			: L.getDimensionPixels( R.dimen.component_gap);

	protected static final int DESCRIPTION_DEFAULT_WEIGHT = 95;

	public DescriptionColumn() {
		this( ColumnId.NO, DESCRIPTION_DEFAULT_WEIGHT);
	}

	public DescriptionColumn(String id, int weight) {
		// R.id.COLUMN_0 is passed where Column expects its titles resource id. The only title is
		// the localised description string, so the column is not switchable.
		super( id, weight, Gravity.LEFT, R.id.COLUMN_0, L.getString( R.string.DESCRIPTION) );
	}

	/**
	 * Inner class, so it needs an enclosing DescriptionColumn, which createViewHolder supplies.
	 */
	public class DescriptionViewHolder extends ViewHolder {
		private final TextView m_description;
		private final float m_descriptionTextSize;
		
		protected TextView description() {
			return m_description;
		}

		protected float descriptionTextSize() {
			return m_descriptionTextSize;
		}
		
		public DescriptionViewHolder( View rootView) {
			// Uses R.id.DESCRIPTION and weight 95, whatever weight the column was built with.
			this( rootView, R.id.DESCRIPTION, DESCRIPTION_DEFAULT_WEIGHT); 
		}
		
		public DescriptionViewHolder( View rootView, int descId, int descWeight) {
			super(rootView);
			m_description = (TextView) rootView.findViewById( descId);
			// The layout's own text size is captured before any update changes it and is passed on
			// for fixed-field sizing.
			m_descriptionTextSize = m_description.getTextSize();
			
			FixedColumnTextViewHolder.setFixedFieldParams( rootView, descWeight, m_descriptionTextSize, m_description);
		}

		@Override
		public void update(BaseTableRow rowIn) {
			// Other rows, fake ones included, leave the view untouched, so a reused view keeps
			// what it showed before.
			if( (rowIn instanceof IMktDataRow) && !(rowIn instanceof IFakeRow)) {
				final boolean containsLegs = rowIn.containsComboLegs();
				TextView desc = description();
				if( desc instanceof FixedColumnTextView) {
					((FixedColumnTextView) desc).textSize(containsLegs
							? DESC_LEGS_TEXT_SIZE
							: DESC_TEXT_DEF_SIZE);
				}
				ViewGroup.LayoutParams params = desc.getLayoutParams();
				if (params instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) params).leftMargin = containsLegs
							? DESC_LEGS_TEXT_LEFT_MARGIN
							: BuildId.IS_TABLET ? DESC_LEGS_TEXT_LEFT_MARGIN / 2 : 0;
				}
				desc.setTypeface(null, containsLegs
						? Typeface.BOLD : Typeface.NORMAL );
				// Descriptions with legs may wrap to 100 lines; plain ones stay on one line.
				desc.setMaxLines(containsLegs ? 100 : 1);

				IMktDataRow row = (IMktDataRow) rowIn;

				updateDescription(row);
			}
			
		}
		
		protected void updateDescription(IMktDataRow row) {
			TextView desc = description();
			boolean containsLegs = row.containsComboLegs();

			// Setting the limit here as well means callers of updateDescription alone still get
			// the right line count.
			desc.setMaxLines(containsLegs ? 100 : 1);
			String description = S.notNull(row.getDescription());
			String message = HtmlToText.removeTags( description);
			desc.setText( message);
			desc.setTextColor( BuildId.IS_TABLET 
					? L.getColor( R.color.GRAY)
					: getDescColor( row.secType() ));
		}

		/**
		 * Stocks, futures, cash and indices are gray; every other security type is black.
		 */
		private int getDescColor(String secType) {
			return L.getColor( 
				SecType.STK.keyEquals( secType) || 
				SecType.FUT.keyEquals( secType) ||
				SecType.CASH.keyEquals( secType) ||
				SecType.IND.keyEquals( secType) 
				? R.color.GRAY 
				: R.color.BLACK);
		}
	}
	
	@Override
	public ViewHolder createViewHolder(View root) {
		return new DescriptionViewHolder( root);
	}
	
}
