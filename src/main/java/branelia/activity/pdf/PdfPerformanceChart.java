package branelia.activity.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pdf.PdfPerformanceReply;

import branelia.R;
import branelia.shared.i18n.L;

import utils.S;

/**
 * Builds the performance chart bitmap from a reply. Strikes go on the x axis and performance on
 * the y axis, with one line segment between each pair of consecutive parsed points.
 */
public class PdfPerformanceChart {
	public static final float LINE_WEIGHT = 2;
	
	public static final int LINE_GREEN = PdfChartView.argbColor( 0, 216, 7);
	public static final int GRAY = PdfChartView.argbColor( 64, 64, 64);
	public static final int LINE_RED = PdfChartView.argbColor( 252, 0, 51);
	public static final int CAPTION_GRAY = PdfChartView.argbColor( 155, 155, 155);
	public static final int ORANGE = PdfChartView.argbColor(255, 127, 39);
	
	private static int textSize = L.getDimensionPixels( R.dimen.pdf_perf_text_size );
	static int getTextSize() { return textSize; }

	public static Bitmap paintChart( int nWidth, int nHeight, PdfPerformanceReply reply) {
		// The cancel flag is read once on entry, so the loops below do not see a later change to
		// APdfManager.cancelFlag during this call.
		int cancel = APdfManager.cancelFlag;

		String title = reply.scannerType().caption();
		List<PdfPerformanceReply.PerformancePoint> pts = reply.points();
		int count = pts.size();
		List<Double> listStrike = new ArrayList<>(count);
		List<Double> listPerf = new ArrayList<>(count);
		double minStrike = Double.MAX_VALUE, maxStrike = Double.MIN_VALUE;
		double minPerf = Double.MAX_VALUE, maxPerf = -Double.MAX_VALUE / 4;
		// Locale.US fixes the number format, so "1,234.5" parses as 1234.5 whatever the device
		// locale is.
		NumberFormat numFormat = NumberFormat.getInstance(Locale.US);
		for( int i = 0; i < count; i++) {
			PdfPerformanceReply.PerformancePoint pt = pts.get(i);
			// The strike comes from y() and the performance from x().
			String strikeStr = pt.y();
			String perfStr = pt.x();

			if (S.isNotNull(strikeStr) && S.isNotNull(perfStr)) {
				try {
					double strike = numFormat.parse(strikeStr).doubleValue();
					double perf = numFormat.parse(perfStr).doubleValue();
					listStrike.add(strike);
					minStrike = Math.min(minStrike, strike);
					maxStrike = Math.max(maxStrike, strike);

					listPerf.add(perf);
					minPerf = Math.min(minPerf, perf);
					maxPerf = Math.max(maxPerf, perf);
				} catch (ParseException e) {
					S.err("unable parse strike='" + strikeStr + "'" + " or perf='" + perfStr + "'");
				}
			}
			if( cancel != 0) {
				break;
			}
		}
		// Segments join neighbouring parsed points, so n points give n - 1 lines.
		int lnCount = listStrike.size();
		PdfPerformanceChart$PerformanceXAxe xAxe = new PdfPerformanceChart$PerformanceXAxe( minStrike, maxStrike);
		PdfPerformanceChart$PerformanceYAxe yAxe = new PdfPerformanceChart$PerformanceYAxe( minPerf, maxPerf);
		PdfPerformanceChart$PerformanceLine[] lns = new PdfPerformanceChart$PerformanceLine[ Math.max( lnCount - 1, 0)];
		for( int i = 0; i < lnCount - 1; i++) {
			lns[i] = new PdfPerformanceChart$PerformanceLine( listStrike.get(i), listPerf.get(i), listStrike.get(i + 1), listPerf.get(i + 1));
			if( cancel != 0) {
				break;
			}
		}
		PdfPerformanceChart$PerformanceChartLayer layer = new PdfPerformanceChart$PerformanceChartLayer( xAxe, yAxe, lns);
		PdfBaseChartPainter painter = new PdfPerformanceChart$PerformanceChartPainter( title, new PdfBaseChartPainter$ChartLayer[] {layer});

		// ARGB_8888 keeps an alpha channel, so the area the painter clears with PorterDuff CLEAR
		// stays transparent.
		Bitmap res = Bitmap.createBitmap( nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( res);
		painter.draw( canvas, nWidth, nHeight);

		return res;
	}
	
	public static Bitmap paintString(int nWidth, int nHeight, String text) {
		Bitmap res = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( res);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias( true);
		textPaint.setColor( PdfChartView.WHITE);
		textPaint.setStyle( Paint.Style.FILL);
		textPaint.setTextSize( textSize);

		// This puts the text baseline roughly at mid height. For example, a height of 100 and a
		// text size of 20 give y = 40.
		int y =  ( nHeight - textSize) / 2;
		paintStr( nWidth, text, canvas, textPaint, y);

		return res;
	}
	
	// splits too wide text at a space near the middle and paints the halves one above the other
	public static void paintStr( int nWidth, String str, Canvas canvas, Paint textPaint, int y) {
		int cancel = APdfManager.cancelFlag;

		int textWidth = (int) textPaint.measureText( str);
		if( textWidth > nWidth) {
			// Looks for the first space at or after the middle, then for the last space before it,
			// so the two halves come out about equal. Each half is drawn half a text size above or
			// below y, and a half that is still too wide is split again.
			int spPos = str.indexOf( ' ', str.length() / 2);
			if( spPos == -1) {
				spPos = str.lastIndexOf( ' ', str.length() / 2);
			}
			if( spPos == -1) {
				// With no space to split at, the whole string is drawn centred even though it is
				// wider than nWidth.
				canvas.drawText( str, ( nWidth - textWidth) / 2, y, textPaint);
				if( cancel != 0) {
					paintStr( nWidth, str.substring( 0, spPos), canvas, textPaint, y - textSize / 2);
					spPos++;
					paintStr( nWidth, str.substring( spPos), canvas, textPaint, y + textSize / 2);
				}
			}
			else {
				paintStr( nWidth, str.substring( 0, spPos), canvas, textPaint, y - textSize / 2);
				spPos++;
				paintStr( nWidth, str.substring( spPos), canvas, textPaint, y + textSize / 2);
				return;
			}
			if( cancel != 0) {
				return;
			}
		}
		canvas.drawText( str, ( nWidth - textWidth) / 2, y, textPaint);
	}
	
	// returns the first non-flat line after which the slope direction changes
	static PdfPerformanceChart$PerformanceLine findZeroCrossingLine( PdfPerformanceChart$PerformanceLine[] line) {
		int cancel = APdfManager.cancelFlag;

		int lnCount = line.length;
		// Flat segments are dropped first, so a plateau between a rise and a fall still counts as
		// one change of direction. The result is null when fewer than two sloped segments remain
		// or the direction never changes.
		List<PdfPerformanceChart$PerformanceLine> lines = new ArrayList<>( lnCount);
		for( int j = 0; j < lnCount; j++) {
			PdfPerformanceChart$PerformanceLine perfLine = line[j];
			if( perfLine.getStartY() != perfLine.getEndY()) {
				lines.add( perfLine);
			}
			if( cancel != 0) {
				break;
			}
		}

		lnCount = lines.size();
		for( int i = 0; i < lnCount - 1; i++) {
			PdfPerformanceChart$PerformanceLine p1 = lines.get(i);
			// True means the segment rises.
			boolean firstSign = p1.getEndY() > p1.getStartY();
			PdfPerformanceChart$PerformanceLine p2 = lines.get( i + 1);
			boolean secondSign = p2.getEndY() > p2.getStartY();
			if( firstSign != secondSign) {
				return p1;
			}
			if( cancel != 0) {
				break;
			}
		}
		return null;
	}
}
