package branelia.activity.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import branelia.R;
import branelia.activity.base.BaseActivity;

/** pdf more button look in as a characteristic fourangular 'corner' */
public class PdfMoreView extends View {
    /**
     * Outline colour and fill colour of the corner shape.
     */
    public static final int COLOR = PdfChartView.argbColor( 77,  77,  77);
    public static final int BLACK = PdfChartView.argbColor(  0,   0,   0);
    
    // how much space the text occupie in it allocated place
    private static final float TEXT_WIDTH_RATIO = 0.53f;
    private static final float TEXT_HEIGHT_RATIO = 0.51f;
    private static final float STROKE_WIDTH_DP = 1.7f;
    private static final float CORNER_SIZE_RATIO = 2.8f;
    private static final float EDGE_RATIO = 0.28f;
    private static final float LABEL_PADDING_RATIO = 0.75f; // percentage of textHeight 
    private static final float SHRINK_RATIO = 0.76f;
    private static final int SPARE_VALUE = 9;
    
    private final Paint paint = new Paint();
    private int textSizePx;
    private Rect textBounds = new Rect();
    private Path outlinePath = new Path();

    public PdfMoreView(Context context) {
        super(context);
        initPaint();
    }

    public PdfMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PdfMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * One Paint is shared by the fill, the stroke and the text. Text is stretched horizontally by
     * 1.2.
     */
    private void initPaint() {
        Resources res = getResources();
        
        textSizePx = res.getDimensionPixelSize( R.dimen.pdf_more_text_size);
        paint.setStyle( Paint.Style.FILL);
        paint.setColor( res.getColor( R.color.pdf_chart_bicolor_back));
        paint.setTextSize( textSizePx);
        paint.setAntiAlias( true);
        paint.setTextScaleX( 1.2f);
    }
    
    @Override protected void onDraw(Canvas canvas) {
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        // The corner is 2.8 dp. cornerSizeHalf = cornerSize * (1 - sqrt(0.5)), about 0.29 *
        // cornerSize, which is the inset of the 45-degree point. At density 2: 5.6 px and about
        // 1.64 px.
        float cornerSize = density * CORNER_SIZE_RATIO;
        float cornerSizeHalf = cornerSize - (float) (cornerSize * Math.sqrt( 0.5));
        
        final int width = getWidth();
        final int height = getHeight();
        
        // first, fit text size to default value
        float allowedTextWidth = width * TEXT_WIDTH_RATIO;
        float allowedTextHeight = height * TEXT_HEIGHT_RATIO;
        String text = isInEditMode()
            ? "More"
            : resources.getString( R.string.pdf_more_link);
        // The label is drawn rotated by -90 degrees, so its width runs along the view's height.
        // Fitting therefore checks text width against the allowed height. The second argument is
        // the starting text size.
        fitTextSize( allowedTextHeight, allowedTextWidth, text, textBounds);
        
        float textWidth = textBounds.width();
        float textHeight = textBounds.height();
        float allowedHorWidth = width * EDGE_RATIO;
        float paddingVert = textHeight * LABEL_PADDING_RATIO;
        // If the text is still too long at the minimum size, the padding shrinks to 76%.
        if (textBounds.width() > allowedTextHeight) { // string didn't fit into availble size. shrink padding
            paddingVert *= SHRINK_RATIO;
        }
        // y of the top edge of the lower band: text length plus padding on both ends, measured up
        // from the bottom. Example: height 400, text 120, padding 20 gives 240.
        float horPos = height - (textWidth + paddingVert * 2);
        // x of the strip that runs up the right edge; the strip is EDGE_RATIO of the width wide.
        float vertPos = width - allowedHorWidth;
        
        // Outline: a band up from the bottom with a rounded bottom-left corner and a chamfered
        // top-left corner, joined to a narrow strip up the right edge.
        outlinePath.reset();
        outlinePath.moveTo( width,  height);                 // right-bottom
        outlinePath.lineTo( cornerSize,   height);
        outlinePath.quadTo( cornerSizeHalf, height - cornerSizeHalf, 0, height - cornerSize);
        outlinePath.lineTo( 0,  horPos + cornerSize);
        outlinePath.lineTo( cornerSizeHalf, horPos + cornerSizeHalf);
        outlinePath.lineTo( cornerSize,     horPos);
        outlinePath.lineTo( vertPos,  horPos);             
        outlinePath.lineTo( vertPos,  0);
        outlinePath.lineTo( width,  0);                    // right-top
        outlinePath.close();
        
        // X. fill background by black
        paint.setColor( BLACK);
        paint.setStyle( Paint.Style.FILL);
        canvas.drawPath( outlinePath, paint);
        
        // X. outline perimeter
        paint.setColor( COLOR);
        paint.setStyle( Paint.Style.STROKE);
        float oldStrokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth( density * STROKE_WIDTH_DP);
        canvas.drawPath( outlinePath, paint);
        // The paint is reused, so the stroke width must go back to its previous value.
        paint.setStrokeWidth( oldStrokeWidth); // restore old value for later use
        
        // X. label to be rotated  
        canvas.save();
        // After rotating, +x points up on screen. x = -height + padding starts the text padding
        // above the bottom. The baseline at width/2 + textHeight/2 centres the glyphs across the
        // width.
        canvas.rotate( -90f);
        // the label in the text paint initPaint set (filled, its own colour), not the outline's
        paint.setStyle( Paint.Style.FILL);
        paint.setColor( resources.getColor( R.color.pdf_chart_bicolor_back));
        float textPosY = -height + paddingVert;
        float textPosX = width/2 + textHeight/2.f; // center text (by height)
        canvas.drawText( text, textPosY, textPosX, paint);
        canvas.restore();
        
        if (APdfManager.cancelFlag != 0) {
            BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
        }
    }

    /** find how big text can be fit into specified area of allowedWith 
     * @param textSize */
    protected void fitTextSize( float allowedHeight, float textSize, String text, Rect textBounds) {
        // 1. measure min requested size for a string
        paint.setTextSize( textSize);
        paint.getTextBounds( text, 0, text.length(), textBounds);
        // 2. if it bigger that allowed box (height!) then proportinally shrink
        if (textBounds.width() > allowedHeight && textSize > 10) {
            fitTextSize( allowedHeight, textSize - 1, text, textBounds);
        }
    }
}
