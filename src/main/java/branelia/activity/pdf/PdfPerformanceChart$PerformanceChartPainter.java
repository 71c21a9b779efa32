package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Set;

import utils.S;
import branelia.R;

/**
 * Painter for a single performance chart, with a caption in the top-left corner.
 */
class PdfPerformanceChart$PerformanceChartPainter extends PdfBaseChartPainter {
	private final Paint clearPaint;

	private final String caption;
	
	protected PdfPerformanceChart$PerformanceChartPainter( String title, PdfBaseChartPainter$ChartLayer[] pls) {
		super( false, null, pls);
		
		clearPaint = new Paint();
		clearPaint.setAntiAlias( true);
		// CLEAR ignores the paint colour and zeroes every pixel, so the background becomes fully
		// transparent.
		clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR));
		clearPaint.setColor( 0x80FF6464);
		clearPaint.setStyle( Paint.Style.FILL);
		
		caption = title;
	}

	@Override
	public int chartFontSizeResId() {
		return R.dimen.pdf_perf_text_size;
	}

	@Override
	protected void clearArea(Canvas canvas, int nWidth, int nHeight) {
		canvas.drawRect( 0, 0, nWidth, nHeight, clearPaint);
	}

	@Override
	protected void drawBorder( Canvas canvas) {
		paint.setStyle( Paint.Style.STROKE);
		paint.setColor( PdfChartView.BLACK);
		canvas.drawRect( chartArea, paint);
	}

	@Override
	public void drawChart(Canvas canvas, int nWidth, int nHeight) {
		super.drawChart( canvas, nWidth, nHeight);
		if( S.isNotNull( caption)) {
			paint.setTextSize( PdfPerformanceChart.getTextSize());
			paint.setStyle( Paint.Style.FILL);
			paint.setColor( PdfPerformanceChart.CAPTION_GRAY);
			
			int y = chartArea.top;
			int x = chartArea.left;
			
			int textHeight = (int) paint.getTextSize();
			// The baseline sits one text height below the top edge so the caption stays inside the
			// border. It is indented by 0.3 of the text size.
			canvas.drawText( caption, x + PdfPerformanceChart.getTextSize() * 0.3f, y + textHeight, paint);
		}
	}

	@Override
	protected void paintLayer(Canvas canvas, PdfBaseChartPainter$ChartLayer layer, Set volumeSet, int nWidth, int nHeight) {
		// The shared paint's size is reset before each layer, because other drawing on the same
		// paint changes it.
		paint.setTextSize( textSize);
		super.paintLayer( canvas, layer, volumeSet, nWidth, nHeight);
	}
}
