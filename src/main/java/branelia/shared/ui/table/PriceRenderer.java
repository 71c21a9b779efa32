/*
 * Draws price text in a TextView, with the last pips characters drawn at three quarters of the
 * text size right after the main part. pips() derives that count from the digits after the decimal
 * point and a rendering hint, and prepare() stores it on cash-price text views. The two render
 * methods then place the split text by the view's gravity. It also sets the frozen-data diamond
 * decoration and draws a prefix at the clipped left edge.
 */
package branelia.shared.ui.table;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class PriceRenderer {
	public static final int DIAMOND_SYMBOL_TEXT_SIZE = L.getDimensionPixels( R.dimen.diamond_decoration_font_size );

	public static void renderPrice( TextView view, Canvas g, int pips) {
		Rect rect = new Rect();
		g.getClipBounds( rect);
		
		g.save();

		TextPaint paint = view.getPaint();
		paint.setColor( view.getCurrentTextColor());
		
		String str = view.getText().toString();
		
		float mainWidth, pipsWidth = 0;

		final int strLen = str.length();
		// The split needs strictly more characters than pips; for "123.4567" with pips 2, the main
		// part is "123.45" and the small part is "67".
		final boolean hasPips = !S.isNull( pips) && strLen > pips;
		String pipsString = null;
		TextPaint pipsPaint = null;

		if ( hasPips) {
			int indx = strLen - pips;
			pipsString = str.substring( indx);
			str = str.substring( 0, indx);
			
			mainWidth = paint.measureText( str);

			pipsPaint = new TextPaint( paint);
			pipsPaint.setTextSize( pipsPaint.getTextSize()*0.75f);
			pipsWidth = pipsPaint.measureText( pipsString);
		}
		else {
			mainWidth = paint.measureText( str);
		}
		float totalWidth = mainWidth + pipsWidth;

		// avoid drawing left/centred drawables which do not fit and the gravity can't be applied
		if ( Math.abs( Math.abs( rect.right) - Math.abs( rect.left) ) - totalWidth < -totalWidth/2) {
			g.restore();
			return;
		}
		
		
		float x;
		
		int gravity = view.getGravity();
		if ( (gravity & Gravity.RIGHT) != 0) {
			x = rect.right - view.getTotalPaddingRight() - totalWidth;
		}
		else if ( (gravity & Gravity.CENTER) != 0) {
			x = (rect.left + rect.right)/2  -totalWidth/2;
		}
		else {
			x = rect.left + view.getTotalPaddingLeft();
		}

		// Clamps the start into the clip, so right or centred text wider than the clip still
		// begins inside it.
		x = Math.min( Math.max( x, rect.left), rect.right);
		int y = view.getBaseline();
		
		if ( hasPips) {
			// The small part starts where the main part ends, at x plus the main width.
			g.drawText( pipsString, x + mainWidth, y, pipsPaint);
		}
		
		g.drawText( str, x, y, paint);
		g.restore();
	}

	public static void renderPriceForCell( TextView view, Canvas g, int pips) {
		Rect rect = new Rect();
		g.getClipBounds( rect);
		
		TextPaint paint = view.getPaint();
		paint.setColor( view.getCurrentTextColor());
		
		String str = view.getText().toString();
		
		float mainWidth;
		float w;

		final int strLen = str.length();
		final boolean hasPips = !S.isNull( pips) && strLen > pips;
		String pipsString = null;
		TextPaint pipsPaint = null;

		if ( hasPips) {
			int indx = strLen - pips;
			pipsString = str.substring( indx);
			str = str.substring( 0, indx);
			
			w = paint.measureText( str);

			pipsPaint = new TextPaint( paint);
			pipsPaint.setTextSize( pipsPaint.getTextSize()*0.75f);
			float pipsWidth = pipsPaint.measureText( pipsString);
			mainWidth = w + pipsWidth;
		}
		else {
			mainWidth = paint.measureText( str);
			w = mainWidth;
		}

		// Unlike renderPrice, the box comes from the view's scroll offset and width rather than
		// the clip, the start is not clamped, and the canvas is not saved or restored.
		int xStart = view.getScrollX();
		int left = xStart;
		int right = xStart + view.getWidth();
		
		float x;
		
		int gravity = view.getGravity();
		if ( (gravity & Gravity.RIGHT) != 0) {
			x = right - view.getTotalPaddingRight() - mainWidth;
		}
		else if ( (gravity & Gravity.CENTER) != 0) {
			x = (left + right)/2  -mainWidth/2;
		}
		else {
			x = left + view.getTotalPaddingLeft();
		}
		
		int y = view.getBaseline();
		
		if ( hasPips) {
			g.drawText( pipsString, x + w, y, pipsPaint);
		}
		
		g.drawText( str, x, y, paint);
	}

	/** Prepare the text view for rendering; check if the column has the hint of how many 
	 * digits are regulary displayed in an ordinary price */
	public static void prepare(ICashPriceSupport cashPriceSupport, TextView view, String value) {
		if ( view instanceof ICashPriceTextView) {
			int pips = pips( cashPriceSupport, value);
			((ICashPriceTextView)view).pips( pips);
		}
	}	

	/** Get how many digits should be drawn with the reduced font size */
	public static int pips(ICashPriceSupport cashPriceSupport, String value) {
		return cashPriceSupport != null ? pips( value, cashPriceSupport.getPriceRenderingHint()) : 0;
	} 

	/** Get how many digits should be drawn with the reduced font size; useful when the rendering hint is not taken from a table row */
	public static int pips(String value, int priceRenderingHint) {
		int pips = 0;
		if ( S.isNotNull( value) && !S.isNull( priceRenderingHint) ) {
			int ndx = value.indexOf( '.');
			// Counts digits past the hint after the point: "123.4567" with hint 2 gives 8 - 3 - 2
			// = 3. No point, a leading point, or no more digits than the hint give 0.
			pips = ndx > 0 ? value.length() - ndx - priceRenderingHint : 0;
			if ( pips < 0) {
				pips = 0;
			}
		}
		return pips;
	}


	/** Decorate cells showing frozen data with the diamond symbol */ 
	public static void prepareFrozenDecorationIfNeeded( TextView view, int mdMode) {
		if ( view instanceof FixedColumnTextView) {
			FixedColumnTextView tv = (FixedColumnTextView)view;
			CharSequence text = view.getText();
			// Only mdMode 6 lets BaseUIUtil decide from the text, with null text passed as an
			// empty string; any other mode clears the decoration.
			tv.frozenDecoration( mdMode == 6 ? BaseUIUtil.frozenDecorationNeeded( text != null ? text.toString() : "") : false); 
		}
	}
	
	/** Draws the prefix at the left edge using the diamond symbol text size */ 
	public static void renderPrefixOnLeftSide(TextView view, Canvas g, String diamondChar) {
		TextPaint textPaint = view.getPaint();
		
		float prevTextSize = textPaint.getTextSize();
		// The view's own paint is resized for the prefix and then restored, so text drawn with it
		// later keeps its size.
		textPaint.setTextSize( DIAMOND_SYMBOL_TEXT_SIZE);
		Rect bounds = new Rect();
		g.getClipBounds(bounds);

		float left = bounds.left;
		float y = view.getBaseline();
		g.drawText( diamondChar, left, y, textPaint);

		textPaint.setTextSize(prevTextSize);
	}
}
