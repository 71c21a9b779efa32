/*
 * Adapts the base wheel view for use as a drop-down list: items get a fixed text size, black
 * anti-aliased text, a click listener on each item and no shadows. The highlight drawable is drawn
 * behind whichever text view currently shows the selected item string rather than a fixed center
 * slot, so selectedItem must be updated when the choice changes for the highlight to follow. A
 * static helper rounds either the top or the bottom corners of a selection background.
 */
package branelia.shared.ui.component;

import amc.util.TwsColor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class WheelViewForDropDown extends WheelView {
    public static final int WHEEL_ITEM_TXT_SIZE = L.getDimensionPixels(R.dimen.wheel_for_drop_down_text_size);

    private static final int BG_CORNER_RADIUS = L.getDimensionPixels(R.dimen.wheel_for_drop_item_bg_corner_radius);

    /**
     * Shared by every item text view; it is attached to each one as it is added in
     * addAndInitTextView.
     */
    private final View.OnClickListener m_wheelItemCliclListener;

    private String m_selectedItem;

    /**
     * Only stores the value; drawCenterRect reads it on the next draw.
     */
    public void selectedItem(String item) {
        m_selectedItem = item;
    }

    public WheelViewForDropDown(ViewGroup viewGroup, View.OnClickListener wheelItemCliclListener, String selectedItem) {
        super( viewGroup.getContext());
        m_wheelItemCliclListener = wheelItemCliclListener;
        m_selectedItem = selectedItem;
    }

    @Override
    protected void initResources(Resources r) {
        super.initResources(r);
        textSize(WHEEL_ITEM_TXT_SIZE);
        wheelBackgroundRes(Integer.MAX_VALUE);
        wheelItemSelectDrawableRes(R.drawable.wheel_val_dropdown);
    }

    @Override
    protected TextPaint createValueTextPaint(int textSize) {
        final TextPaint textPaint = new TextPaint( Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor( TwsColor.BLACK);
        return textPaint;
    }

    @Override
    protected int calculateCurrentItemShiftToBottom() {
        // Shifts the current item toward the bottom by all but two fields; with 5 text fields the
        // shift is 3.
        return textFieldsCount() - 2;
    }

    @Override
    protected void drawCenterRect(Canvas canvas) {
        // Scans the item views for text equal to the selected string; with a null or unmatched
        // selection nothing is found and no highlight is drawn.
        TextView selectedTextView = null;
        for (TextView item : textViews()) {
            if( item.getText().equals( m_selectedItem) ) {
                selectedTextView = item;
                break;
            }
        }

        if( selectedTextView != null ) {
            final int[] txtBound = new int[2];
            selectedTextView.getLocationOnScreen( txtBound);
            final int top = selectedTextView.getTop();
            final Drawable centerDrawable = centerDrawable();
            // The highlight spans the full wheel width and exactly the vertical extent of the
            // matched item, using its top relative to this view.
            centerDrawable.setBounds( 0, top, getWidth(), top + selectedTextView.getHeight());
            centerDrawable.draw( canvas);

        }
    }

    @Override
    protected void drawShadows(Canvas canvas) {
        // do nothing since we do not need shadow here
    }

    @Override
    protected void addAndInitTextView(TextView textView) {
        super.addAndInitTextView( textView);
        // Runs after the base setup, so each item the wheel creates reports clicks to the listener
        // given at construction.
        textView.setOnClickListener( m_wheelItemCliclListener);
    }

    public static GradientDrawable makeCornersForSelectionBackground( GradientDrawable drawableBackGround, boolean cornersOnTop) {
        // mutate() gives this drawable its own state, so changing the radii does not alter other
        // drawables loaded from the same resource.
        GradientDrawable drawable = (GradientDrawable) drawableBackGround.mutate();
        int r = BG_CORNER_RADIUS;
        // Each corner takes an x,y radius pair in the order top-left, top-right, bottom-right,
        // bottom-left; cornersOnTop rounds the first two pairs, otherwise the last two.
        float[] outerRadi = cornersOnTop ?
              new float[] { r, r, // Top left radius in px
                            r, r, // Top right radius in px
                            0, 0, // Bottom right radius in px
                            0, 0  // Bottom left radius in px
                            }
            : new float[] {  0, 0, // Top left radius in px
                             0, 0, // Top right radius in px
                    r, r, // Bottom right radius in px
                     r, r  // Bottom left radius in px
        };
        drawable.setCornerRadii( outerRadi);
        return drawable;
    }
}
