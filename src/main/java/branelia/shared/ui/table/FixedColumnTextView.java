/*
 * A TextView that sizes itself to a percentage of a parent width and fits its text into that
 * width. The base width comes from the first source that applies: a positive fixed layout width,
 * then the width spec last reported by an IMeasurableLayout parent (recomputed only when that spec
 * changes), then the display width when no width is set yet. onMeasure and setText both fit the
 * widest newline-separated line into the derived text width through BaseUIUtil.adjustText,
 * starting from the stored text size. When pips is set, onDraw hides the normal glyphs and lets
 * PriceRenderer draw the price, and a frozen flag adds a diamond prefix on the left.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import branelia.shared.util.BaseUIUtil;

import utils.ArString;
import utils.StringUtils;

public class FixedColumnTextView extends TextView implements ICashPriceTextView, MktDataColumnDrawable.IRealWidthTextView {
	/**
	 * Zero or Integer.MAX_VALUE means plain TextView drawing; any other value routes text drawing
	 * through PriceRenderer.
	 */
	protected int m_pips;
	private IMeasurableLayout	m_parent;
	/**
	 * Copy of the parent's width spec from the last recompute, so the width is recomputed only
	 * when that spec changes.
	 */
	private int m_lastParentMeasureSpec;
	/**
	 * Pixel width the text is fitted into, derived from m_width in updateWidth; zero until a width
	 * is computed.
	 */
	private int m_desiredTextWidth;
	private float m_textSize;
	private int m_wPercentage;
	/**
	 * Zero (or Integer.MAX_VALUE) means no width is computed, and measuring then leaves the width
	 * to TextView.
	 */
	private int m_width = 0;
	private int m_fixedLayoutWidth;
	private int m_extraWidth;
	private boolean m_frozenDecoration;
	/**
	 * Measured width of the fitted text, including the diamond when frozen; textWidth() reports
	 * this value.
	 */
	private float m_realTextWidth;
	
	public FixedColumnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedColumnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FixedColumnTextView(Context context) {
		super(context);
	}

	public float textSize() {
		return m_textSize;
	}

	public float realTextWidth() {
		return m_realTextWidth;
	}

	public boolean frozenDecoration() {
		return m_frozenDecoration;
	}
	
	public void textSize( float textSize) {
		m_textSize = textSize;
	}

	public void mesurableParent( IMeasurableLayout parent) {
		m_parent = parent;
	}

	public void fieldWidthPercentage( int percentage) {
		m_wPercentage = percentage;
	}
	
	public void fixedLayoutWidth( int width) {
		m_fixedLayoutWidth = width;
	}

	@Override
	public void pips( int pips) {
		m_pips = pips;
	}
	
	public void frozenDecoration( boolean v) {
		m_frozenDecoration = v;
	}

	public void extraWidth( int extraWidth) {
		m_extraWidth = extraWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A positive fixed width wins over the parent and the display, and it is reapplied on
		// every measure.
		if (m_fixedLayoutWidth > 0) { // fixed width layout
			updateWidth( m_fixedLayoutWidth);
		} else if ( m_parent != null && m_lastParentMeasureSpec != m_parent.lastWidthMeasureSpec() ) {
			updateWidth( View.MeasureSpec.getSize( m_parent.lastWidthMeasureSpec() ) );
			m_lastParentMeasureSpec = m_parent.lastWidthMeasureSpec();
		} else if ( isNull( m_width) ) {
			updateWidth( isInEditMode() ? 500 : BaseUIUtil.getDisplayDimension().widthPixels);
		}

		if ( !isNull( m_width) ) {
	    	if ( !isNull( m_textSize) ) {
	    		getPaint().setTextSize( m_textSize);
	    	}

			// Only the widest line is fitted, since every wrapped line shares the same column
			// width.
			String text = getLongestTextIfWrappedWithNewLine();
			if ( m_frozenDecoration) {
				text += '\u25C6';  // reserve space for the frozen decoration sign
			}
	    	BaseUIUtil.adjustText(this, text, m_desiredTextWidth);
	    	// Measured after adjustText so the result uses the paint size adjustText leaves.
	    	m_realTextWidth = getPaint().measureText( text);
		}

		// super measures the height with the adjusted text; the width is then forced to the
		// computed column width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if ( !isNull( m_width) ) {
			setMeasuredDimension( m_width,  getMeasuredHeight() );
		}
	} 	

    /**
     * Treats both 0 and Integer.MAX_VALUE as unset, so the holder's MAX_VALUE default percentage
     * counts as none.
     */
    private static boolean isNull( final int v) {
    	return (v == 0 ? true : (v == Integer.MAX_VALUE ? true : false) );
    }

    private static boolean isNull( final double v) {
		return isZero( v) || v == Double.MAX_VALUE;
	}
	
    private static boolean isZero(double d) {
    	return d == 0.0 || d == 0.0d || d == -0.0;
	}
    
	/**
	 * Splits on "\n" and keeps the index of the widest line under the current paint; ties keep the
	 * earlier line, and single-line text comes back unchanged. Example: "12.5\n1234.50" returns
	 * "1234.50" when that line measures wider.
	 */
	public String getLongestTextIfWrappedWithNewLine( String currentText) {
		ArString lines = StringUtils.stringSplit( currentText, "\n");
		if (lines.size() > 1) {
			int longestLine = 0;
			Paint paint = this.getPaint();
			for (int i = 1; i < lines.size(); ++i) {
				float nextLineWidth = paint.measureText( lines.getString(i));
				float longestLineWidth = paint.measureText( lines.getString(longestLine) );
				if (nextLineWidth > longestLineWidth) {
					longestLine = i;
				}
			}
			currentText = lines.getString(longestLine);
		}
		return currentText;
	}

	private String getLongestTextIfWrappedWithNewLine() {
		return getLongestTextIfWrappedWithNewLine( getText().toString());
	}
	
	@Override
	public void setText(final CharSequence text, BufferType type) {
		// Resets the paint to the configured text size before fitting the incoming text; skipped
		// while no size is configured.
		if ( getPaint() != null && m_textSize != 0.0F) {
			getPaint().setTextSize( m_textSize);
		}
		// In edit mode or for null text, the text is passed on without fitting.
		if ( !isInEditMode() && text != null) {
			String currentText = getLongestTextIfWrappedWithNewLine( text.toString() );
		    BaseUIUtil.adjustText(this, currentText, m_desiredTextWidth);
		}
		super.setText(text, type);
	};
	
	private void updateWidth( int parentWidth) {
		if ( isNull( m_wPercentage) ) {
			m_width = 0;
			m_desiredTextWidth  = 0;
		} else {
			// Multiplication comes before the integer division. Example: 25 percent of 1080 with
			// extraWidth 10 gives 270 + 10 = 280; the desired text width is then 280 - 16 (6
			// percent, truncated) minus both paddings.
			m_width = m_wPercentage * parentWidth / 100 + m_extraWidth;
	    	m_desiredTextWidth  = m_width - (int)(m_width * .06) - getPaddingLeft() - getPaddingRight();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		boolean renderPrice = !isNull( m_pips);
		if ( !renderPrice) {
			super.onDraw(canvas);
		} else {
			// The base draw runs with a transparent text color so nothing else changes, then the
			// colors are restored before PriceRenderer paints the price.
			ColorStateList origColor = getTextColors();
			setTextColor( Color.TRANSPARENT );
			super.onDraw(canvas);
			setTextColor( origColor);
			renderPrice( canvas);
		}
		if ( m_frozenDecoration) {
			PriceRenderer.renderPrefixOnLeftSide( this, canvas, "\u25C6");
		}
	}

	protected void renderPrice(Canvas canvas) {
		PriceRenderer.renderPrice( this, canvas, m_pips);
	}

	@Override public TextView getTextViewForBg() {
		return this;
	}

	@Override
	public float textWidth() {
		return realTextWidth();
	}
}
