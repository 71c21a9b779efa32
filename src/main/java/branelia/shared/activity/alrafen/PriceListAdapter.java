/*
 * Builds a column of up to five clickable price rows inside a centering scroll view and keeps at
 * most one of them selected. The rows step by priceIncrement and run from two increments above the
 * best bid down to two below it, with the low end clamped at zero. Clicking an unselected row
 * deselects the others, marks it and passes its text to the optional listener. getSelectedPrice
 * parses the selected row's text back through the same price rule. Each row's text view carries
 * its PriceItemAdapter as a tag, which lets one shared click listener serve every row.
 */
package branelia.shared.activity.alrafen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.PriceRule;

import java.util.LinkedList;
import java.util.List;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.CenterScrollView;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class PriceListAdapter {

    /**
     * Number of rows built. With the middle index of 2, the best bid sits in the centre row when
     * no clamping happens.
     */
    private static final int PRICE_LIST_ITEMS_COUNT = 5;

    private final List<PriceItemAdapter> m_priceItems = new LinkedList<PriceItemAdapter>();
    private final PriceRule m_priceRule;
    private final CenterScrollView m_scroll;

    /**
     * Shared by every row. It does nothing when the clicked row is already selected, so the
     * listener is not called again for the same price.
     */
    private final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PriceItemAdapter item = (PriceItemAdapter)v.getTag();
            if (!item.selected()) {
                for (PriceItemAdapter  i : m_priceItems) {
                    if (i.selected()) {
                        i.setSelected(false);
                    }
                }
                item.setSelected(true);
                if (m_listener != null) {
                    m_listener.onPriceSelected(item.textView().getText());
                }
            }
        }
    };

    /**
     * Optional. While it is null, selection changes are only shown and not reported.
     */
    private PriceSelectedListener m_listener;
    public void onPriceSelectedListener(PriceSelectedListener l) {
        m_listener = l;
    }

    public interface PriceSelectedListener {
        void onPriceSelected(CharSequence price);
    }

    /**
     * Worked example: a best bid of 10.00 with an increment of 0.05 gives a minimum of 9.90 and a
     * maximum of 10.10, so the rows are 10.10, 10.05, 10.00, 9.95 and 9.90. A bid of 0.05 clamps
     * the minimum to 0, so the rows are 0.20 down to 0.00.
     */
    public PriceListAdapter(View baseView, LayoutInflater inflater, PriceRule priceRule, String bestBidPrice, String selectedPrice, double priceIncrement) {
        final ViewGroup container = (ViewGroup)baseView.findViewById(R.id.price_list_container);
        m_scroll = (CenterScrollView)baseView.findViewById(R.id.price_list);

        m_priceRule = priceRule;

        double minPrice = priceRule.getPrice(bestBidPrice).value();
        // Index of the middle row out of five. It sets how many increments the list extends below
        // the bid, and it is the reference row for the scroll position.
        int midIdx = (int) Math.floor(2);

        minPrice = Math.max(0, minPrice - midIdx * priceIncrement);

        // items are listed from the highest price down
        double maxPrice = minPrice + priceIncrement * (PRICE_LIST_ITEMS_COUNT - 1);
        double priceToUse = maxPrice;
        View v = null;
        // Stays -1 when selectedPrice matches no row, and then the scroll position is left
        // unchanged.
        int selItem = -1;
        for (int i = 0; i < PRICE_LIST_ITEMS_COUNT && !(priceToUse < 0); ++i) {
            v = inflater.inflate(R.layout.alrafen_price_list_item, null);

            String priceText = priceRule.getPrice(priceToUse).toString();
            // Selection uses an exact string match, so selectedPrice must be formatted the same
            // way as the price rule's toString output. For example, "10.0" would not match
            // "10.00".
            boolean selected = S.equals(selectedPrice, priceText);
            final PriceItemAdapter itemAdapter = new PriceItemAdapter(v, priceText, selected);
            itemAdapter.textView().setOnClickListener(m_onClickListener);
            m_priceItems.add(itemAdapter);
            container.addView(v);
            priceToUse -= priceIncrement;

            if (selected) {
                selItem = i;
            }
        }
        if (selItem != -1) {
            // A selected row below the middle, such as index 3, scrolls to BOTTOM. A row above it,
            // such as index 1, scrolls to TOP, and index 2 centres.
            m_scroll.scrollPosition(selItem == midIdx ? CenterScrollView.ScrollPosition.CENTER : selItem > midIdx ? CenterScrollView.ScrollPosition.BOTTOM : CenterScrollView.ScrollPosition.TOP);
        }

        View threeFixedItemsContainer = baseView.findViewById(R.id.three_price_items_container);

        // v is the last row inflated. It is measured without constraints so that the optional
        // container is at least three rows tall. This is skipped when the layout has no such
        // container or when no row was built.
        if (threeFixedItemsContainer != null && v != null) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED);
            v.measure(measureSpec, measureSpec);
            threeFixedItemsContainer.setMinimumHeight(3 * v.getMeasuredHeight());
        }
    }

    /**
     * Uses the window's decor view as the root for all view lookups.
     */
    public PriceListAdapter(Activity activityWindow, LayoutInflater inflater, PriceRule priceRule, String bestBidPrice, String selectedPrice, double priceIncrement) {
        this(activityWindow.getWindow().getDecorView(), inflater, priceRule, bestBidPrice, selectedPrice, priceIncrement);
    }

    /**
     * Returns the value of the first selected row, or 0 when no row is selected.
     */
    public double getSelectedPrice() {
        for (PriceItemAdapter i : m_priceItems) {
            if (!i.selected())
                continue;
            return m_priceRule.getPrice(i.textView().getText().toString()).value();
        }
        return 0d;
    }

    /**
     * Holds the state of one row: its price text view and whether that row is selected.
     */
    private static class PriceItemAdapter {

        private final TextView m_priceTextView;
        private boolean m_selected;

        public boolean selected() { return m_selected; }
        public TextView textView() { return m_priceTextView; }

        PriceItemAdapter(View baseView, CharSequence priceString, boolean isSelected) {
            m_priceTextView = BaseUIUtil.findTextView(baseView, R.id.price_text);
            m_priceTextView.setText(priceString);
            setSelected(isSelected);
            // The tag is how the shared click listener gets from the clicked view back to this
            // adapter.
            m_priceTextView.setTag(this);
        }

        /**
         * Changing the selection also swaps the row's background between the selected and normal
         * drawables.
         */
        void setSelected(boolean selected) {
            m_selected = selected;
            int drawableId = selected ? R.drawable.selector_alrafen_order_price_selected : R.drawable.selector_alrafen_order_price;
            m_priceTextView.setBackgroundDrawable(L.getDrawable(drawableId));
        }
    }
}
