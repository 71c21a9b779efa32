/*
 * A text view that shrinks its text to fit the available width, down to a minimum size in dip read
 * from layout attributes or from the AdjustableTextView style. It remembers the original text size
 * and restores it before each fit, so repeated measures and text changes do not shrink the text
 * cumulatively. When a text_bg_highlight attribute is present or highlightTextBgOnly is called, a
 * MktDataColumnDrawable becomes the background and receives background colors. A pips value other
 * than 0 or Integer.MAX_VALUE switches drawing to PriceRenderer, which paints the price over text
 * drawn transparently.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public class AdjustableTextView extends TextView implements ICashPriceTextView, MktDataColumnDrawable.IRealWidthTextView {
    private static final String TEXT_BG_HIGHLIGHT = "text_bg_highlight";
    private static final String MIN_TEXT_SIZE_DIP = "min_text_size_dip";

    /**
     * Default used when neither a direct attribute nor the style supplies min_text_size_dip.
     */
    private float m_minTextSizeDip = 7; // desired value from the layout
    /**
     * Width left for text after padding, set on each measure; setText uses the last value, which
     * is 0 before the first measure.
     */
    private int m_desiredTextWidth;
    /**
     * 0 and Integer.MAX_VALUE both count as unset; see isNull.
     */
    private int m_pips;
    private MktDataColumnDrawable m_bgDrawable;
    /**
     * 0 means not yet captured; onMeasure then takes the paint's current size.
     */
    private float m_textSize; // original text size as set from layout


    public AdjustableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init( attrs);
    }

    public AdjustableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( attrs);
    }

    public AdjustableTextView(Context context) {
        // Skips init, so a view built in code gets no highlight background and keeps the default
        // minimum size.
        super(context);
    }

    public float textSize() {
        return m_textSize;
    }

    @Override
    public void pips(int pips) {
        m_pips = pips;
    }

    public void textSize(float textSize) {
        m_textSize = textSize;
    }

    private void init(AttributeSet set) {
        if( set != null ) {
            // Besides reading the minimum size, the scan reports whether the highlight attribute
            // was seen.
            boolean txtBgHighLight = readMinTextSizeDip( set);
            if( txtBgHighLight) {
                m_bgDrawable = new MktDataColumnDrawable( this);
                setBackgroundDrawable( m_bgDrawable);
            }
        }
    }

    /**
     * @return true if additional background highlight is needed
     */
    private boolean readMinTextSizeDip(AttributeSet set) {
        int attributeCount = set.getAttributeCount();
        boolean txtBgHighLight = false;
        boolean minTextSizeDipFoundAmongAttrs = false;
        for( int i = 0; i < attributeCount; i++) {
            String name = set.getAttributeName( i);
            // Attributes are matched by bare name, whatever namespace the layout uses; notNull
            // keeps a null name from throwing.
            if( notNull( name).equals( MIN_TEXT_SIZE_DIP)) {
                minTextSizeDipFoundAmongAttrs = true;
                m_minTextSizeDip = set.getAttributeFloatValue( i, m_minTextSizeDip);
            }
            if( notNull( name).equals( TEXT_BG_HIGHLIGHT)) {
                txtBgHighLight = true;
            }
        }

        // The styled attributes are read only when the direct attribute was absent, so a value on
        // the tag wins over one from a style.
        if( !minTextSizeDipFoundAmongAttrs) {
            // try to retrieve minTextSizeDip from the style attribute
            TypedArray arr = getContext().obtainStyledAttributes(set, R.styleable.AdjustableTextView);
            if( arr != null) {
                m_minTextSizeDip  = arr.getFloat(R.styleable.AdjustableTextView_min_text_size_dip, m_minTextSizeDip);
                arr.recycle();
            }
        }
        return txtBgHighLight;
    }

    public void highlightTextBgOnly() {
        if( m_bgDrawable == null ){
            m_bgDrawable = new MktDataColumnDrawable( this);
            setBackgroundDrawable( m_bgDrawable);
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // With the highlight drawable installed, the color goes to the drawable instead of
        // replacing the background.
        if( m_bgDrawable != null) {
            m_bgDrawable.background( backgroundColor);
        }
        else {
            super.setBackgroundColor( backgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec ) {
        // Restoring the saved size first means adjustText always starts from the original size;
        // for example, text shrunk to 10 for a narrow column can grow back to 14 when the column
        // widens.
        if( m_textSize == 0 ) {
            m_textSize = getPaint().getTextSize();
        }
        else {
            getPaint().setTextSize( m_textSize);
        }
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        m_desiredTextWidth = specSize - getPaddingLeft() - getPaddingRight();
        if( !isInEditMode())
            BaseUIUtil.adjustText( this, getText(), m_desiredTextWidth, m_minTextSizeDip);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if( getPaint() != null && ( m_textSize != 0)) {
            getPaint().setTextSize( m_textSize);
        }
        // Text changes are refit at once only on tablets; elsewhere fitting waits for the next
        // measure.
        if( !isInEditMode() && BuildId.IS_TABLET)
            BaseUIUtil.adjustText( this, text, m_desiredTextWidth, m_minTextSizeDip);
        super.setText(text, type);
    }

    public static void setAdjustableTextParams( View row, float origTxtSize, TextView rendererView) {
        if( rendererView instanceof AdjustableTextView) {
            AdjustableTextView atv = ((AdjustableTextView)rendererView);
            atv.textSize(origTxtSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For price rendering, the base draw runs with transparent text so the background and
        // layout still draw; the saved colors are then put back and PriceRenderer paints the text.
        boolean useJfXtraTickType = !isNull( m_pips);
        if( !useJfXtraTickType) {
            super.onDraw(canvas);
        }
        else {
            ColorStateList textColors = getTextColors();
            setTextColor( Color.TRANSPARENT);
            super.onDraw(canvas);
            setTextColor( textColors);
        }

        // The highlight drawable gets its custom pass only on non-tablet builds, after the base
        // draw and before the price is painted.
        if( !isInEditMode() && !BuildId.IS_TABLET && m_bgDrawable != null ) {
            m_bgDrawable.doCustomDraw( canvas);
        }

        if( useJfXtraTickType) {
            PriceRenderer.renderPrice( this, canvas, m_pips);
        }
    }

    @Override
    public float textWidth() {
        CharSequence text = getText();
        return getPaint().measureText( text, 0, text.length());
    }

    private static String notNull( String str) {
        return str == null ? "" : str;
    }

    @Override
    public TextView getTextViewForBg() {
        return this;
    }

    /**
     * For example, pips of 0 or Integer.MAX_VALUE keep normal text drawing, while 2 uses
     * PriceRenderer.
     */
    private static boolean isNull(int value) {
        return value == 0 || value == Integer.MAX_VALUE;
    }
}
