/*
 * Draws a string aligned within a box, taking left, right or horizontal center from the low three
 * bits of drawStyle and top, bottom or vertical center from bits three to five.
 */
package branelia.shared.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawUtil {
    public static final int TOP = 48;
    public static final int BOTTOM = 40;
    public static final int VCENTER = 32;
    public static final int LEFT = 4;
    public static final int RIGHT = 5;
    public static final int HCENTER = 6;

    private static final int HALIGN_MASK = 0x0007;
    private static final int VALIGN_MASK = 0x0038;

    public static void drawText(Canvas g, Paint paint, String text, int drawStyle, float x, float y, int width) {
        int align = drawStyle & HALIGN_MASK;
        if (align == RIGHT) {
            x += width - paint.measureText(text);
        } else if (align == HCENTER) {
            x += (width - paint.measureText(text)) / 2;
        }
        
        align = drawStyle & VALIGN_MASK;
        if (align == BOTTOM) {
            // BOTTOM lifts the baseline by the full text height (descent minus ascent), while TOP
            // leaves y unchanged.
            y -= paint.descent() - paint.ascent();
        } else if (align == VCENTER) {
            y -= (paint.descent() - paint.ascent()) / 2;
        }
        
        paint.setAntiAlias(true);
        g.drawText(text, x, y, paint);
        paint.setAntiAlias(true);
    }

    /**
     * First moves y to the box's middle or bottom, then the other overload shifts it back; VCENTER
     * with height 40 and text height 20 gives a net y+10.
     */
    public static void drawText(Canvas g, Paint paint, String text, int drawStyle, float x, float y, int width, int height) {
        int align = drawStyle & VALIGN_MASK;
        if (align == VCENTER) {
            y += height / 2;
        } else if (align == BOTTOM) {
            y += height;
        }
        
        drawText(g, paint, text, drawStyle, x, y, width);
    }

}
