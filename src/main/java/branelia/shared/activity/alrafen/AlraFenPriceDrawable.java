/*
 * Paints a price cell: a fill in the color set by background(int), then a gray border along the
 * left, bottom and right edges, with no top line.
 */
package branelia.shared.activity.alrafen;

import amc.util.TwsColor;

import android.graphics.Canvas;
import android.graphics.Rect;

import branelia.shared.ui.BaseDrawable;

public class AlraFenPriceDrawable extends BaseDrawable {
    private int m_background;
    
    public AlraFenPriceDrawable() {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        
        PAINT.setColor(m_background);
        canvas.drawRect(bounds, PAINT);
        
        // One pixel is taken off so the bottom and right lines fall inside the bounds; the fill
        // color stays 0 until background is called.
        int bottom = bounds.bottom-1;
        int right = bounds.right - 1;
        
        PAINT.setColor(TwsColor.GRAY);
        float data[] = {
            0, 0, 
            0, bottom, 
            0, bottom, 
            right, bottom, 
            right, bounds.bottom, 
            right, 0 };
        canvas.drawLines(data, PAINT);   
    }
    
    public void background(int background) {
        m_background = background;
    }
}
