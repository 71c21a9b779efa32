/*
 * Cell holder for a market-data column that colours text and background from a show mode that
 * subclasses compute in getMktDataShowMode. update first lets the superclass set the text, then
 * derives colours through the hook methods highlightValues, preserveHaltedColor,
 * forceDelayedDisplay and getFgColor, which subclasses may override. The background colour goes to
 * a MktDataColumnDrawable when the text view supports it, otherwise straight to the text view.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.shared.util.BaseUIUtil;

public abstract class BaseMktColumnViewHolder extends FixedColumnTextViewHolder {

    private final int m_defaultFgColor = Column.DEFAULT_FG_COLOR;
    private final int m_defaultBgColor = Column.DEFAULT_BG_COLOR;
    private final MktDataColumnDrawable m_drawable;

    protected int defaultBgColor() {
        return m_defaultBgColor;
    }

    protected int defaultFgColor() {
        return m_defaultFgColor;
    }

    public BaseMktColumnViewHolder(View parent, int textFieldId, int screenWidthPercentage) {
        super(parent, textFieldId, screenWidthPercentage);
        TextView view = textView();
        // The measurable parent is linked only when both the view and the parent have the needed
        // types.
        if (view instanceof FixedColumnTextView && parent instanceof IMeasurableLayout)
            ((FixedColumnTextView)view).mesurableParent((IMeasurableLayout) parent);

        if (view instanceof MktDataColumnDrawable.IRealWidthTextView) {
            // The drawable is installed as the background, so later colour changes must go to it
            // instead of replacing it with a plain colour.
            m_drawable = new MktDataColumnDrawable((MktDataColumnDrawable.IRealWidthTextView) view);
            view.setBackgroundDrawable(m_drawable);
        } else {
            m_drawable = null;
        }
    }

    protected static ICashPriceSupport getCashPriceSupport(BaseTableRow tableRow) {
        return tableRow instanceof ICashPriceSupport ? (ICashPriceSupport) tableRow : null;
    }

    @Override
    public void update(int position, BaseTableRow tableRow) {
        super.update(tableRow); 	// update text
        int mode = getMktDataShowMode(tableRow);
        update(tableRow, mode);
    }

    protected void update(BaseTableRow tableRow, int mode) {
        boolean highlight = highlightValues();
        // With highlighting off, the mode is ignored: the default background and getFgColor are
        // used.
        int bgColor = highlight ? BaseUIUtil.getShowModeBgColor(mode, defaultBgColor(), preserveHaltedColor()) : defaultBgColor();
        int fgColor = highlight ? showModeFgColor(tableRow, mode) : getFgColor(tableRow);
        
        // Runs after super.update set the real text, so in mode 2 the "???" replaces it unless
        // forceDelayedDisplay returns true.
        if (mode == 2 && !forceDelayedDisplay()) {
            textView().setText("???");
        }
        textView().setTextColor(fgColor);
        setBackgroundColor(bgColor);
    }
    
    protected int showModeFgColor(BaseTableRow tableRow, int mode) {
        return BaseUIUtil.getShowModeFgColor(mode, getFgColor(tableRow), preserveHaltedColor());
    }

    protected boolean highlightValues() { return true; }

    protected boolean preserveHaltedColor() { return false; }

    protected boolean forceDelayedDisplay() { return false; }

    protected abstract int getMktDataShowMode(BaseTableRow tableRow);

    protected int getFgColor(BaseTableRow tableRow) {
        return defaultFgColor();
    }

    /**
     * Keeps the installed drawable, changing only its colour, whenever one exists.
     */
    protected void setBackgroundColor(int color) {
        if (m_drawable == null)
            textView().setBackgroundColor(color);
        else
            m_drawable.background(color);
    }
}
