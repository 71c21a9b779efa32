/*
 * Text cell for a bid or ask value whose background is a layer stack: an AlraFenBidAskDrawable
 * first, with the cell background drawable layered over it. setSizeInfo sets the text, passes the
 * size info to the drawable and adjusts the left padding. textSize keeps the drawable's paint and
 * the padding in step with the font.
 */
package branelia.shared.activity.alrafen;

import amc.datamodel.alrafen.AlraFenBaseRow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.FixedColumnTextView;

import utils.S;

public class AlraFenBidAskCell extends FixedColumnTextView {
    /**
     * Right padding from the scroll inset dimension, applied whenever updatePadding resets the
     * padding.
     */
    private final int m_rightPadding;
    private AlraFenBidAskDrawable m_drawable;
    
    public AlraFenBidAskCell(Context context) {
        super(context);
        m_rightPadding = L.getDimensionPixels(R.dimen.standart_scroll_inset);
        init();
    }

    public AlraFenBidAskCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_rightPadding = L.getDimensionPixels(R.dimen.standart_scroll_inset);
        init();
    }

    public AlraFenBidAskCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_rightPadding = L.getDimensionPixels(R.dimen.standart_scroll_inset);
        init();
    }

    private void init() {
        // The drawable gets its own TextPaint built from the view's paint, so later size changes
        // must be copied to it, as textSize does.
        m_drawable = new AlraFenBidAskDrawable(new TextPaint(getPaint()));
        setBackgroundDrawable(new LayerDrawable(new Drawable[] {m_drawable, L.getDrawable(R.drawable.alrafen_cell_bg)}));
    }
    
    @Override
    public void textSize(float textSize) {
        super.textSize(textSize);
        
        m_drawable.addInfoPaint().setTextSize(textSize);
        updatePadding(m_drawable.sizeInfo());
    }
    
    public void setSizeInfo(AlraFenBaseRow.SizeInfo sizeInfo) { //bid/ask
        setText(sizeInfo.getValue());
        m_drawable.sizeInfo(sizeInfo);
        updatePadding(sizeInfo);
    }
    
    /**
     * Reads the drawable's stored size info. Left padding is half the text size rounded up when an
     * order type string is present, so textSize 15 gives 8; otherwise it is 0. Padding is reset
     * only when the left value changes.
     */
    private void updatePadding(AlraFenBaseRow.SizeInfo sizeInfo) {
        int leftPadding = 0;
        if (m_drawable.sizeInfo() != null && !S.isNull(m_drawable.sizeInfo().getOrderTypeString())) {
            leftPadding = (int)Math.ceil(textSize() / 2f); //the padding is half the font size for the order rows
        }
        
        if (leftPadding != getPaddingLeft()) {
            setPadding(leftPadding, 0, m_rightPadding, 0);
        }
    }
}
