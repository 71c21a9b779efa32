/*
 * Custom header ViewGroup that places children by id. Left views are packed from the left padding,
 * right views from the right padding, and the label is centered in whatever gap remains. onMeasure
 * sizes the header to its tallest and widest child. adjustComponents then narrows the widest
 * TextView and ellipsizes it when the children together overflow, and onLayout places the views in
 * a fixed order that shrinks the gap. A child counts as absent when it is missing, GONE, or a
 * TextView with empty text, and addView rejects ids outside the allowed list.
 */
package branelia.shared.activity.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branelia.shared.R;

public class HeaderLayout extends ViewGroup {
    /**
     * Serves as the whitelist for addView and as the order in which adjustComponents totals the
     * children's widths.
     */
    private static final int[] ALLOWED_IDS = new int[]{
            R.id.header_label,
            R.id.header_right,
            R.id.header_left,
            R.id.header_to_left_of_label,
            R.id.header_to_right_of_label,
            R.id.bulletin_indicator
    };
    /**
     * Both constructors assign this id to the layout itself.
     */
    private static final int ID = R.id.window_header_layout;
    /**
     * A shrink that would leave the text view narrower than this many pixels is skipped, and the
     * view keeps its measured width.
     */
    private static final int MIN_VIEW_SIZE = 10;
    /**
     * Affects only header_to_right_of_label. When false that view sits at the top padding; every
     * other child is always centered vertically.
     */
    private boolean m_centerVertically = false;

    public HeaderLayout(Context context) {
        super(context);
        setId(ID);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(ID);
        // Attributes are matched by name, and a null name is treated as empty so equals cannot
        // fail; attrs must not be null on this path.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (notNull(attrs.getAttributeName(i)).equals("header_layout_align_center")) {
                m_centerVertically = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    private static String notNull(String attrName) {
        return attrName == null ? "" : attrName;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private View getView(int viewId) {
        View v = findViewById(viewId);
        // An empty TextView counts as absent, so an empty label or side text takes no space.
        return v != null && v.getVisibility() != GONE && (!(v instanceof TextView) || ((TextView) v).getText().length() != 0) ? v : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x1 advances past the left-side views and x2 retreats past the right-side views; the
        // label later gets the gap between them.
        int x1 = getPaddingLeft(); //rect.left
        int x2 = getMeasuredWidth() - getPaddingRight(); // rect.right
        int y1 = 0;
        View childView;

        childView = getView(R.id.header_left);
        if (childView != null) {
            y1 = getChildTop(childView, true);
            layoutChild(childView, getPaddingLeft(), y1);
            x1 += childView.getMeasuredWidth();
        }

        childView = getView(R.id.header_to_left_of_label);
        if (childView != null) {
            y1 = getChildTop(childView, true);
            layoutChild(childView, x1, y1);
            x1 += childView.getMeasuredWidth();
        }

        childView = getView(R.id.header_right);
        if (childView != null) {
            x2 -= childView.getMeasuredWidth();
            y1 = getChildTop(childView, true);
            layoutChild(childView, x2, y1);
        }

        childView = getView(R.id.bulletin_indicator);
        // Requires VISIBLE, so an INVISIBLE indicator is skipped here even though getView would
        // return it.
        if (childView != null && childView.getVisibility() == View.VISIBLE) {
            x2 -= childView.getMeasuredWidth();
            x2 = Math.max(x1, x2);
            y1 = getChildTop(childView, true);
            layoutChild(childView, x2, y1);
        }

        childView = getView(R.id.header_to_right_of_label);
        if (childView != null) {
            x2 -= childView.getMeasuredWidth();
            View bulletinIndicator = getView(R.id.bulletin_indicator);
            if (bulletinIndicator != null && bulletinIndicator.getVisibility() == View.VISIBLE) {
                // When the bulletin indicator is shown, the right-of-label view is moved half the
                // indicator's left padding further left.
                x2 -= bulletinIndicator.getPaddingLeft() / 2;
            }
            // Clamped so this view never starts left of x1; when space is short it can overlap the
            // left-side views.
            x2 = Math.max(x1, x2);
            y1 = getChildTop(childView, m_centerVertically);
            layoutChild(childView, x2, y1);
        }

        // available space to put label in
        childView = getView(R.id.header_label);
        if (childView != null) {
            int width = x2 - x1;
            // The label is remeasured at most as wide as the gap. If the gap is zero or negative,
            // it keeps the width from onMeasure.
            if (width > 0) { // set max child width to keep it in limits
                int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                childView.measure(spec, 0);
            }
            int labelWidth = childView.getMeasuredWidth();
            // Example: x1=40, x2=300 and a label 100 wide gives a centre of 170 and labelX=120,
            // which fits because 220 ≤ 300.
            int labelX = (x2 + x1) / 2;  //start from the middle
            labelX = Math.max(x1, labelX - labelWidth / 2);
            y1 = getChildTop(childView, true);
            // A label that would run past x2 is moved left to end at x2, but never before x1, and
            // header_to_right_of_label is moved to start right after it.
            if (labelX + labelWidth > x2) {
                labelX = Math.max(x1, x2 - labelWidth);
                View rightLabel = getView(R.id.header_to_right_of_label);
                if (rightLabel != null) {
                    layoutChild(rightLabel, labelX + labelWidth, getChildTop(rightLabel, m_centerVertically));
                }
            }
            layoutChild(childView, labelX, y1);
        }
    }

    private int getChildTop(View childView, boolean align) {
        int y;
        if (!align) {
            y = getPaddingTop();
        } else {
            // Example: height 60, padding 5 top and 5 bottom, child height 20 gives
            // (60-10-20)/2=15, so y=20.
            float center = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                    - childView.getMeasuredHeight();
            center /= 2f;
            y = getPaddingTop() + Math.round(center);
        }
        return y;
    }

    private static void layoutChild(View childView, int x, int y) {
        childView.layout(x, y, x + childView.getMeasuredWidth(), y + childView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childMaxHeight = 0;
        int childMaxWidth = 0;
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                // The width comes from the widest single child rather than the sum of widths; the
                // overflow of the sum is handled in adjustComponents.
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                childMaxHeight = Math.max(childView.getMeasuredHeight(), childMaxHeight);
                childMaxWidth = Math.max(childMaxWidth, childView.getMeasuredWidth());
            }
        }
        childMaxHeight = childMaxHeight + getPaddingTop() + getPaddingBottom();
        int width = resolveSize(childMaxWidth + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(childMaxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Runs after setMeasuredDimension because it reads getMeasuredWidth.
        adjustComponents(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adjusts measured dimensions. Tries to empirically fix child sizes, that they will fit available width.
     */
    private void adjustComponents(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: available width 300, children totalling 360 and a widest text view of 150 give
        // newWidth 90. That is at least 10, so the view is fixed at 90, remeasured and ellipsized
        // at the end.
        int totalChildWidth = 0;
        int maxWidth = 0;
        TextView selectedView = null;
        for (int i = 0; i < ALLOWED_IDS.length; i++) {
            View child = getView(ALLOWED_IDS[i]);
            if (child != null) {
                int width = child.getMeasuredWidth();
                totalChildWidth += width;
                if (child instanceof TextView && width > maxWidth) {
                    maxWidth = width;
                    selectedView = (TextView) child;
                }
            }
        }
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int exceedWidth = totalChildWidth - availableWidth;
        if (exceedWidth > 0 && selectedView != null) {
            int newWidth = selectedView.getMeasuredWidth() - exceedWidth;
            if (newWidth >= MIN_VIEW_SIZE) {
                selectedView.getLayoutParams().width = newWidth;
                measureChild(selectedView, widthMeasureSpec, heightMeasureSpec);
                selectedView.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            // When the children fit again, a width fixed by an earlier shrink is reset to
            // WRAP_CONTENT, so the text grows back when room returns.
            if (selectedView != null && selectedView.getLayoutParams().width != LayoutParams.WRAP_CONTENT) {
                // return to initial size, remeasure again
                selectedView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                measureChild(selectedView, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void addView(View child) {
        // Every addView overload checks the id first, so a child with an id outside the list is
        // never attached outside edit mode.
        checkId(child.getId());
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        checkId(child.getId());
        super.addView(child, index);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        checkId(child.getId());
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        checkId(child.getId());
        super.addView(child, index, params);
    }

    private void checkId(int id) {
        for (int i = 0; i < ALLOWED_IDS.length; i++) {
            if (id == ALLOWED_IDS[i])
                return;
        }
        // Outside edit mode a disallowed id throws IllegalStateException; in the layout editor
        // such children are accepted.
        if (!isInEditMode())
            throw new IllegalStateException("Only following ids are allowed in header layout: "
                    + R.id.header_label + "," + R.id.header_right + ","
                    + R.id.header_to_left_of_label + "," + R.id.header_to_right_of_label
            );
    }
}
