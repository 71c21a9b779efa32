/*
 * Supplies the view holder for AlraFen table rows, which binds a bid cell, an ask cell and a price
 * cell. Each cell is found by id and given its share of the row width: 33, 33 and 34 percent,
 * which sum to 100. When the row view is an IMeasurableLayout, each cell is also linked to it.
 * update then pushes the row's bid and ask size info into the two cells and colors the price text
 * and its background drawable.
 */
package branelia.shared.activity.alrafen;

import amc.datamodel.alrafen.AlraFenBaseRow;
import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.view.View;

import branelia.shared.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.IMeasurableLayout;
import branelia.shared.ui.table.ViewHolder;

public class AlraFenColumn extends Column {

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolderImpl(view);
    }

    private static class ViewHolderImpl extends ViewHolder {
        private final AlraFenBidAskCell m_bidText;
        private final AlraFenBidAskCell m_askText;
        private final FixedColumnTextView m_priceText;
        private final AlraFenPriceDrawable m_priceDrawable;

        public ViewHolderImpl(View row) {
            super(row);

            m_bidText = (AlraFenBidAskCell)getAndSetupTextField(row, R.id.text_bid, 33);
            m_askText = (AlraFenBidAskCell)getAndSetupTextField(row, R.id.text_ask, 33);
            m_priceText = (FixedColumnTextView)getAndSetupTextField(row, R.id.text_price, 34);

            // The price background is a drawable the holder keeps, so update can recolor it
            // without replacing the view background.
            m_priceDrawable = new AlraFenPriceDrawable(); 
            m_priceText.setBackgroundDrawable(m_priceDrawable);
        }

        /**
         * The view with this id must be a FixedColumnTextView. Bid and ask are cast further to
         * AlraFenBidAskCell.
         */
        private View getAndSetupTextField(View row, int id, int percentage) {
            FixedColumnTextView ret = (FixedColumnTextView) row.findViewById(id);
            
            // Passes the view's current text size back into its own textSize setter, so the size
            // set by the layout is kept.
            ret.textSize(ret.getTextSize());
            ret.fieldWidthPercentage(percentage);

            if( row instanceof IMeasurableLayout)
            	ret.mesurableParent( (IMeasurableLayout)row);
            
            return ret;
        }

        @Override
        public void update(BaseTableRow baserow) {
            AlraFenBaseRow row = (AlraFenBaseRow)baserow;

            m_bidText.setSizeInfo(row.bidInfo());
            m_askText.setSizeInfo(row.askInfo());

            m_priceText.setText(row.price());
            
            // The foreground falls back to black for any negative color, while the background
            // falls back to white only for exactly -1.
            m_priceText.setTextColor(row.priceFGColor() >= 0 ? row.priceFGColor() : TwsColor.BLACK);
            m_priceDrawable.background(row.priceBGColor() != -1 ? row.priceBGColor() : TwsColor.WHITE);
        }
        
        
    }	
}
