/*
 * Paints a table cell's background in two halves, using colors from the row's size info, and
 * underlines it with a gray line. When the size info carries an order-type string, it also writes
 * that string turned a quarter turn along the left edge. sizeInfo must be set before draw runs,
 * because draw reads it without a null check. A single text paint fills both halves and draws the
 * text, so its color and text size change on every draw.
 */
package branelia.shared.activity.alrafen;

import amc.datamodel.alrafen.AlraFenBaseRow;
import amc.util.TwsColor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.BaseDrawable;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class AlraFenBidAskDrawable extends BaseDrawable {
	
	private static final float DEFAULT_ADD_INFO_SIZE = L.getDimension(R.dimen.dialog_text_size);
	
	private Paint.FontMetrics m_fontMetrics = new Paint.FontMetrics();
	
	private int m_cachedHeight = Integer.MAX_VALUE;
	private String m_cachedOrdTypeString = "";
	private int m_cachedAddInfoX;
	private float m_cachedAddInfoY;
    
	private AlraFenBaseRow.SizeInfo m_sizeInfo;
    private TextPaint m_addInfoPaint;
    
    public AlraFenBidAskDrawable(TextPaint addInfoPaint) {
    	m_addInfoPaint = addInfoPaint;
    }    
    
    void sizeInfo(AlraFenBaseRow.SizeInfo sizeInfo) {
		m_sizeInfo = sizeInfo;
	}
    
    AlraFenBaseRow.SizeInfo sizeInfo() {
		return m_sizeInfo;
	}
    
    TextPaint addInfoPaint() {
		return m_addInfoPaint;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect src = getBounds();
		
		// exactCenterX gives the horizontal midpoint of the bounds, truncated to int; for bounds
		// 0..101 the split falls at 50.
		int width = (int)src.exactCenterX();
		
		m_addInfoPaint.setColor( getBgColor( 0));
		canvas.drawRect( 0, 0, width, src.bottom, m_addInfoPaint);
		m_addInfoPaint.setColor( getBgColor( 1));
		canvas.drawRect( width, 0, src.right, src.bottom, m_addInfoPaint);
		
		PAINT.setColor(TwsColor.GRAY);
		int y = src.bottom - 1;
		canvas.drawLine( 0, y, src.right, y,  PAINT);		
		
		String ordTypeStr = m_sizeInfo.getOrderTypeString();
		if (S.isNotNull(ordTypeStr)) {
			
			int height = src.height();
			if (m_cachedHeight != height  || S.equals(m_cachedOrdTypeString, ordTypeStr)) {
				calculateAddInfoParameters(height, ordTypeStr);
			} 
			
			m_addInfoPaint.setColor(TwsColor.BLACK);
			
			canvas.save();
			
			// Rotating by -90 degrees and then shifting by -height makes the text run bottom to
			// top along the left edge, inside the cell.
			canvas.rotate(-90);
			canvas.translate(-height, 0);			
			canvas.drawText(ordTypeStr, m_cachedAddInfoX, m_cachedAddInfoY, m_addInfoPaint);
			
			canvas.restore();			
		}
	}

	private void calculateAddInfoParameters(int height, String ordTypeStr) {
		m_addInfoPaint.setTextSize(DEFAULT_ADD_INFO_SIZE);
		
		// Each recalculation starts again from the dialog text size and lets adjustText fit the
		// string into 95% of the height, e.g. 95 px for a 100 px cell.
		BaseUIUtil.adjustText(m_addInfoPaint, ordTypeStr, (int)(height * 0.95));

		m_addInfoPaint.getFontMetrics(m_fontMetrics);

		// Centers the text along the rotated axis: with a height of 100 and text 40 px wide, x is
		// 30.
		m_cachedAddInfoX = (int)((height - m_addInfoPaint.measureText(ordTypeStr))/2);
		m_cachedAddInfoY = m_addInfoPaint.getTextSize() - m_fontMetrics.descent;		
	}	
	
	/**
	 * Side 0 takes color1 unless it is -1. Side 1, or side 0 with no color1, takes color2, and if
	 * that is also -1 it falls back to the default background.
	 */
	private int getBgColor(int side) {
		int col1 = m_sizeInfo.color1(), col2 = m_sizeInfo.color2();		

		if( side == 0 && col1 != -1)
			return col1;
		
		return col2 != -1 ? col2 : m_sizeInfo.defaultBg();
	}
}
