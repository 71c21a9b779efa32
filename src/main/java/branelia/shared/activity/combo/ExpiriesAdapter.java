/*
 * Shows the option chain's expiries as a horizontally scrolling row of clickable labels. Three
 * fixed labels show the current, previous and next expiry, and left and right arrows appear only
 * when more labels lie off screen in that direction. init builds the labels from a list, update
 * highlights the tracker's current page, and a click on a label asks the provider to select that
 * page. Touches on the second table header are passed on to the scroll view, and arrow visibility
 * is checked again after touches, scrolls and layout.
 */
package branelia.shared.activity.combo;

import amc.util.TwsColor;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import build.BuildId;

import java.util.HashMap;
import java.util.Map;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.ArString;
import utils.S;

public class ExpiriesAdapter implements View.OnClickListener {
    private final HorizontalScrollView m_scroll;
    /**
     * Maps each expiry string to its label so update can recolor labels by name; if a string
     * repeats, the later label replaces the earlier one.
     */
    private final Map<String, TextView> m_expiryMap = new HashMap<String, TextView>();
    private final IOptionChainProvider m_provider;
    private final ViewGroup m_container;
    private final TextView m_centerExpiry;
    private final TextView m_leftExpiry;
    private final TextView m_rightExpiry;
    private final ImageView m_leftArrow;
    private final ImageView m_rightArrow;
    private final ViewGroup m_header2;
    /**
     * Expiry that the last update highlighted, kept so the next update can turn it back to gray.
     */
    private String m_selectedExpiry;

    public ExpiriesAdapter(IOptionChainProvider provider) {
        // Uses the window's decor view as the root for every view lookup.
        this(provider, provider.getWindow().getDecorView());
    }

    public ExpiriesAdapter(IOptionChainProvider provider, View contentView) {
        this.m_provider  = provider;

        m_scroll = (HorizontalScrollView)contentView.findViewById(R.id.combo_expiries_scroll);
        this.m_container = (ViewGroup)contentView.findViewById(R.id.combo_expiries_container);
        // Clears any labels left in the layout before init fills it.
        m_container.removeAllViews();
        m_centerExpiry = (TextView)contentView.findViewById(R.id.center_expiry);
        m_leftExpiry = (TextView)contentView.findViewById(R.id.left_expiry);
        m_rightExpiry = (TextView)contentView.findViewById(R.id.right_expiry);

        m_leftArrow = (ImageView)contentView.findViewById(R.id.expiries_arrow_left);
        m_leftArrow.setOnClickListener(this);
        m_rightArrow = (ImageView)contentView.findViewById(R.id.expiries_arrow_right);
        m_rightArrow.setOnClickListener(this);

        m_header2 = (ViewGroup)contentView.findViewById(R.id.table_header_2);
        // Lets horizontal drags on the second header move the expiry row by replaying each touch
        // into the scroll view.
        m_header2.setOnTouchListener(new View.OnTouchListener() {
            private final int[] m_scrollLocation = new int[2];
            private final int[] m_header2Location = new int[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_scroll.getLocationOnScreen(m_scrollLocation);
                m_header2.getLocationOnScreen(m_header2Location);
                // The gap between the two views' left edges on screen shifts the event from header
                // coordinates to scroll coordinates; e.g. scroll at x=100 and header at x=20 give
                // 80, so a touch at header x=150 (screen x=170) arrives at scroll x=70.
                int xCompensate = m_scrollLocation[0] - m_header2Location[0];

                // Works on a copy so the header's own event keeps its coordinates; finally
                // recycles the copy whether the dispatch returns or throws.
                MotionEvent updatedEvent = MotionEvent.obtain(event);
                updatedEvent.setLocation(updatedEvent.getX() - xCompensate, updatedEvent.getY());

                // If the dispatch throws IllegalArgumentException, this default makes the touch
                // still count as handled.
                boolean handled = true;
                try {
                    handled = m_scroll.dispatchTouchEvent(updatedEvent);
                }
                catch (IllegalArgumentException ignored) {}
                finally {
                    updatedEvent.recycle();
                }
                return handled;
            }
        });

        m_centerExpiry.setText("");
        m_leftExpiry.setText("");
        m_rightExpiry.setText("");

        // Refreshes the arrows on every touch of the row but returns false, so the scroll view
        // still does the scrolling itself.
        m_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showHideArrows();
                return false;
            }
        });
    }

    public void init(ArString expiries) {
        m_container.removeAllViews();

        // The gap is the left margin of every label except the first, so the row has no leading
        // space.
        int gap = (int)L.getDimension(R.dimen.expires_gap);
        float txtSize = L.getDimension(R.dimen.expires_font_size);

        int size = expiries.size();
        for (int i = 0; i < size; i++) {
            String expiry = expiries.getString(i);

            TextView textView = new TextView(m_container.getContext());
            textView.setText(expiry);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                layoutParams.setMargins(gap, 0, 0, 0);
            }
            textView.setLayoutParams(layoutParams);

            // on tablets the dimension is applied as raw pixels
            if (BuildId.IS_TABLET)  {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            }
            else {
                // This overload reads the value as scaled pixels (sp).
                textView.setTextSize(txtSize);
            }

            textView.setTextColor(TwsColor.MED_GRAY);
            textView.setIncludeFontPadding(false);
            m_container.addView(textView);
            m_expiryMap.put(expiry, textView);
            textView.setOnClickListener(this);
        }
        // A newly built list starts scrolled to its first expiry.
        m_scroll.fullScroll(View.FOCUS_LEFT);
        relayout();
    }

    public void update(OptionChainPageTracker pageTracker) {
        String expiry = pageTracker.currPageName();
        // Turns the previous selection back to gray before the new one is highlighted.
        if (S.isNotNull(m_selectedExpiry)) {
            TextView textView = m_expiryMap.get(m_selectedExpiry);
            textView.setTextColor(TwsColor.MED_GRAY);
        }

        if (S.isNotNull(expiry)) {
            TextView textView = m_expiryMap.get(expiry);
            textView.setTextColor(TwsColor.BLACK);
            // The rectangle is in the label's own coordinates and covers the whole label, so the
            // scroll view brings the full label into view, with false meaning no immediate jump;
            // the arrows are checked after that scroll.
            m_scroll.requestChildRectangleOnScreen(textView, new Rect(0, 0, textView.getWidth(), textView.getHeight()), false);
            showHideArrowsDelayed();
        }
        m_centerExpiry.setText(expiry);

        String prevExpiry = pageTracker.prevPageName();
        // Neighbour labels carry a direction marker, e.g. a previous page "A" shows as "<A"; with
        // no neighbour the label is emptied.
        m_leftExpiry.setText(S.isNotNull(prevExpiry) ? "<" + prevExpiry : "");

        String nextExpiry = pageTracker.nextPageName();
        m_rightExpiry.setText(S.isNotNull(nextExpiry) ? nextExpiry + ">" : "");
        m_selectedExpiry = expiry;

        relayout();
    }

    /**
     * Requests layout for both views, then checks the arrows in a task posted to the scroll view,
     * so the check runs after the current call returns and not against the sizes of this moment.
     */
    private void relayout() {
        m_container.requestLayout();
        m_scroll.requestLayout();

        showHideArrowsDelayed();
    }

    private void showHideArrowsDelayed() {
        m_scroll.post(new Runnable() {
            @Override
            public void run() {
                showHideArrows();
            }
        });
    }

    private void showHideArrows() {
        int scrollX = m_scroll.getScrollX();
        // The left arrow hides only when the row is scrolled fully left.
        boolean atLeft = scrollX == 0;
        m_leftArrow.setVisibility(atLeft ? View.INVISIBLE : View.VISIBLE);

        int width = m_container.getWidth();
        int scrollWidth = m_scroll.getWidth();
        // The right arrow hides once the visible window reaches the container's end; e.g. a 1200
        // px container, a 400 px scroll view and scrollX 800 give 1200 >= 1200, so it hides.
        boolean atRight = scrollX + scrollWidth >= width;
        m_rightArrow.setVisibility(atRight ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == m_leftArrow) {
            scroll(false);
        }
        else if (v == m_rightArrow) {
            scroll(true);
        }
        else {
            // Any other clicked view is an expiry label, and its text is passed as the page name,
            // so label text must match the tracker's page names.
            TextView textView = (TextView)v;
            String text = textView.getText().toString();
            m_provider.selectPage(text);
        }
    }

    private void scroll(boolean right) {
        int width = m_scroll.getWidth();
        // Each arrow click moves one view width, or 80% of it on tablets; e.g. 500 px becomes 400
        // px, and the compound assignment truncates back to int.
        if (BuildId.IS_TABLET)
            width *= 0.8f;
        m_scroll.scrollBy(right ? width : -width, 0);
        // The arrows are checked again right after scrollBy.
        showHideArrows();
    }
}
