package branelia.activity.pdf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import branelia.R;

/** main painter */
public class PdfBaseChartPainter extends BaseChartPainter {
	protected int axeTextSize;
	protected int barWidth;
	protected float textSize;

	public int chartFontSizeResId() {
		return R.dimen.pdf_font_size;
	}

	public PdfBaseChartPainter(boolean compact, Resources res, PdfBaseChartPainter$ChartLayer[] layers) {
		super(compact, res);
		addLayers(layers);
	}

	@Override
	protected void initColors(boolean compact, Resources res) {
		super.initColors(compact, res);
		axeTextSize = getColor(res, R.color.GREEN);
		barWidth = getColor(res, R.color.GRAY);

		// Compact mode uses a fixed 20-pixel text size. Otherwise the size comes from the
		// dimension resource returned by chartFontSizeResId(), which subclasses may override.
		textSize = compact ? 20f : getDimensionPixels(res, chartFontSizeResId());
	}

	@Override
	public void drawChart(Canvas canvas, int width, int height) {
		// The text size goes on the shared paint before the base class draws, so every label in
		// the chart uses it.
		paint.setTextSize(textSize);
		super.drawChart(canvas, width, height);
	}

	public void paintBar(Canvas canvas, int left, int top, int right, int bottom, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void paintBarTop(Canvas canvas, int left, int top, int right, int bottom, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// Draws a 2-pixel strip centred on top; bottom is not used.
		canvas.drawRect(left, top - 1, right, top + 1, paint);
	}
}
