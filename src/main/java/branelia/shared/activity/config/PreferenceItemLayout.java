/*
 * Lays out one preference row on two lines: the title-row children side by side on top, the
 * summary below, and the widget frame at the right edge, centered vertically. onMeasure measures
 * each visible child with the parent's specs and totals both rows through calculateSizes; when the
 * result is wider than allowed, it narrows the title or summary by the overflow and totals again.
 * onLayout then places children from the measured sizes, shrinking the title when after_title
 * would not fit. Without a visible summary the title-row children are centered vertically;
 * otherwise they are bottom-aligned to the tallest of them.
 */
package branelia.shared.activity.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branelia.shared.R;

/** custom two-line layout widget to position title above summary */
public class PreferenceItemLayout extends ViewGroup {

    public PreferenceItemLayout(Context context) {
        super(context);
    }

    public PreferenceItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children added without params fill the width and wrap their height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams( 
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
    }
    
    /**
     * A child counts as absent when missing, GONE, or a TextView with empty text, so an empty
     * summary is handled as no summary.
     */
    private View getView( int resource) {
        View view = findViewById( resource);
        if (view == null || view.getVisibility() == GONE
                || view instanceof TextView && ((TextView)view).getText().length() == 0 ) {
            view = null;
        }
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds come from this view's own padding and measured width; the passed values are
        // replaced.
        left = getPaddingLeft();
        right = getMeasuredWidth();
        // Without a visible summary the top-row children are centered across the full height.
        final boolean centerTitle = getView( android.R.id.summary) == null;
        final int topRowHeight = getTopRowHeight();
        
        View prefView = getView( android.R.id.widget_frame);
        if (prefView != null) {
            final int prefWidth = getWidth( prefView);
            right -= prefWidth;
            // The widget takes its measured width at the right edge, centered vertically, and that
            // edge then limits the title row.
            layoutChild( prefView, right, getChildTop( prefView, true), prefWidth);
        }
        
        // left shifts right across before_title, title, after_title
        View cmpView = getView( R.id.before_title);
        if (cmpView != null) { // displayed at the level of title, not across 2-line span
            // Starts at the left padding and is bottom-aligned to the top-row height, or centered
            // when there is no summary.
            layoutChild( cmpView, getPaddingLeft(), getChildTop( cmpView, centerTitle, topRowHeight) );
            left += getWidth( cmpView);
        }
        
        final View afterTitleView = getView( R.id.after_title);
        // attempt to apply preference title 
        cmpView = getView( android.R.id.title);
        if (cmpView != null) {
            final int cmpWidth = getWidth( cmpView);
            int availWidth = right - left;
            if (afterTitleView != null) {
                availWidth -= getWidth( afterTitleView);
            }
            // Example: 200 px between left and right, after_title 50 and title 180 leave 150, so
            // the title is measured again with at most 150 px.
            availWidth = Math.min( availWidth, cmpWidth);
            if (availWidth < cmpWidth) {
                measureChild( cmpView, MeasureSpec.makeMeasureSpec( availWidth, MeasureSpec.AT_MOST), 
                        MeasureSpec.makeMeasureSpec( cmpView.getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
            layoutChild( cmpView, left, getChildTop( cmpView, centerTitle, topRowHeight) );
            left += getWidth( cmpView);
        }
        
        if (afterTitleView != null) {
            layoutChild( afterTitleView, left, getChildTop( afterTitleView, centerTitle, topRowHeight) );
            left += getWidth( afterTitleView);
        }

        // having to position widget, summary is affected by widget width
        cmpView = getView( android.R.id.summary);
        if (cmpView != null) {
            // The summary row spans from the left padding to the widget, independent of how wide
            // the title row is.
            right = getMeasuredWidth() - getPaddingRight() - (prefView != null? getWidth( prefView) : 0);
            left = getPaddingLeft();
            int availWidth = right - left; 
            if (cmpView.getMeasuredWidth() < availWidth) {
                measureChild( cmpView, MeasureSpec.makeMeasureSpec( availWidth, MeasureSpec.AT_MOST), 
                        MeasureSpec.makeMeasureSpec( cmpView.getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
            // Summary top is the top padding plus the tallest top-row child.
            layoutChild( cmpView, left, getChildTop( cmpView, false) + topRowHeight);
        }
    }
    
    /**
     * Tallest visible child other than the summary and widget frame; unlike getView, an empty
     * TextView still counts.
     */
    private int getTopRowHeight() {
        final int count = getChildCount();
        int maxHeightTopRow = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt( i);
            if (child.getVisibility() == GONE || child.getId() == android.R.id.summary
                                                        || child.getId() == android.R.id.widget_frame) {
                continue;
            }
            maxHeightTopRow = Math.max( getHeight( child), maxHeightTopRow);
        }
        return maxHeightTopRow;
    }
    
    /**
     * Top padding, or centered when isCentered.
     */
    private int getChildTop( final View cmp, final boolean isCentered) {
        return getChildTop( cmp, isCentered, 0);
    }
    
    /**
     * A non-zero desiredBottom, measured from top padding, aligns the child's bottom to it; e.g.
     * bottom 40 and child height 30 give top 10 below the padding. Zero places it at top padding.
     */
    private int getChildTop( final View cmp, final boolean isCentered, final int desiredBottom) {
        final int result;
        if (!isCentered) {
            result = desiredBottom != 0 ? getPaddingTop() + desiredBottom - cmp.getMeasuredHeight() : getPaddingTop();    
        } else {
            // Example: height 60, paddings 5 and 5, child 20 give (60 - 10 - 20) / 2 = 15, so top
            // is 20.
            float top = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - cmp.getMeasuredHeight() ) / 2f;
            result = getPaddingTop() + Math.round( top);
        }
        return result;
    }
    
    private static void layoutChild( final View cmp, final int left, final int top) {
        cmp.layout( left, top, left + cmp.getMeasuredWidth(), top + cmp.getMeasuredHeight() );
    }
    
    /**
     * Uses the given width instead of the measured one; applied to the widget frame.
     */
    private static void layoutChild( final View cmp, final int left, final int top, final int width) {
        cmp.layout( left, top, left + width, top + cmp.getMeasuredHeight() );
    }
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt( i);
            if (child.getVisibility() != GONE) {
                measureChild( child, widthSpec, heightSpec);
            } 
        }
        int[] sizes = calculateSizes();
        int width = sizes[0], 
            height = sizes[1];
        width = resolveSize( width, widthSpec);
        // Refitting happens only when the resolved width is below what the rows need, for example
        // AT_MOST 300 against 400 needed.
        if (width < sizes[0] ) {
            final int maxWidthTopRow = sizes[2], maxWidthBottomRow = sizes[3];
            // attempt to re-fit into given width
            int overlap;
            boolean recalc = false;
            // Overlap is taken against the whole row width, padding and widget included, so a top
            // row needing 400 at width 300 narrows the title by exactly 100 and re-measures it at
            // that fixed width.
            if ( (overlap = maxWidthTopRow - width) > 0) {
                View cmpView = getView( android.R.id.title);
                if (cmpView != null) {
                    measureChild( cmpView, MeasureSpec.makeMeasureSpec( cmpView.getMeasuredWidth() - overlap, MeasureSpec.EXACTLY), heightSpec);
                    recalc = true;
                }
            }
            if ( (overlap = maxWidthBottomRow - width) > 0) {
                View cmpView = getView( android.R.id.summary);
                if (cmpView != null) { 
                    measureChild( cmpView, MeasureSpec.makeMeasureSpec( cmpView.getMeasuredWidth() - overlap, MeasureSpec.EXACTLY), heightSpec);
                    recalc = true;
                }
            }
            if (recalc) {
                sizes = calculateSizes();
                width = sizes[0];
                height = sizes[1];
            }
        }
        // Final sizes pass through resolveSize again, so the parent's limits win.
        setMeasuredDimension( resolveSize( width, widthSpec), resolveSize( height, heightSpec) );
    }

    /**
     * Returns total width, total height, top-row width and bottom-row width; top-row widths add up
     * and heights take the maximum, while summary and widget frame each take the last visible
     * match.
     */
    private int[] calculateSizes() {
        final int count = getChildCount();
        int maxHeightTopRow = 0, 
        maxHeightBottomRow = 0,
        maxWidthTopRow = 0, 
        maxWidthBottomRow = 0,
        prefItemHeight = 0,
        prefItemWidth = 0;
        for (int i = 0; i < count; i++) {
            final View cmpView = getChildAt( i);
            if (cmpView.getVisibility() == GONE) {
                continue;
            }
            if (cmpView.getId() == android.R.id.widget_frame) {
                prefItemHeight = getHeight( cmpView);
                prefItemWidth = getWidth( cmpView);
            } else if (cmpView.getId() == android.R.id.summary) {
                maxHeightBottomRow = getHeight( cmpView);
                maxWidthBottomRow = getWidth( cmpView);
            } else {
                maxHeightTopRow = Math.max( getHeight( cmpView), maxHeightTopRow);
                maxWidthTopRow += getWidth( cmpView); // within the same widget, the more children the wider it is 
            }
        }
        // Both rows plus vertical padding, at least the widget's height: 30 + 20 + 10 = 60 against
        // a 48 px widget stays 60.
        int height = maxHeightTopRow + maxHeightBottomRow + getPaddingTop() + getPaddingBottom();
        height = Math.max( height, prefItemHeight );
        // Each row width includes the horizontal padding and the widget width, since the widget
        // sits beside both rows.
        maxWidthTopRow = getPaddingLeft() + maxWidthTopRow + getPaddingRight() + prefItemWidth;
        maxWidthBottomRow = getPaddingLeft() + maxWidthBottomRow + getPaddingRight() + prefItemWidth;
        int width = Math.max( maxWidthTopRow, maxWidthBottomRow);
        return new int[] { width, height, maxWidthTopRow, maxWidthBottomRow};
    }
    
    private int getHeight( View cmpView) {
        return cmpView.getMeasuredHeight();
    }
    
    private int getWidth( View cmpView) {
        return cmpView.getMeasuredWidth();
    }
}
