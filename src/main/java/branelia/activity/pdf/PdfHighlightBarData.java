/*
 * Holds the strike and probability labels of a highlighted chart bar together with the rectangle
 * it occupies.
 */
package branelia.activity.pdf;

import android.graphics.Rect;

public class PdfHighlightBarData {
	private final String strike, prob;
	private final Rect rect;

	public String strikeStr() { return strike; }
	public String probStr() { return prob; }
	public Rect rect() { return rect; }

	public PdfHighlightBarData(String strike, String prob, Rect rect) {
		this.strike = strike;
		this.prob = prob;
		this.rect = rect;
	}
}
