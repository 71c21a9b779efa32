/*
 * Binds one row of the combo legs selection dialog: a row number, a buy/sell spinner, a quantity
 * spinner, expiry, strike, put/call and a bid x ask text. update copies a selected leg into the
 * widgets. When a spinner detaches, a changed side or quantity is written back to the leg, the
 * option chain subscription's legs model is told, and the dialog recomputes its combo premium. Row
 * heights, text sizes and spinner item layouts follow the magnified setting in Config and are
 * reapplied on every update. Attaching a spinner highlights the row, and detaching restores normal
 * colours that depend on whether a stock leg's market data is delayed or frozen.
 */
package branelia.shared.activity.combo;

import amc.util.TwsColor;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import combo.OptionChainLegData;
import combo.OptionChainSelectedLeg;

import control.MktDataAvailability;
import control.Side;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import branelia.shared.R;
import branelia.shared.activity.wheeleditor.IntegerWheelSpinner;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.ui.component.AttachDetachSpinner;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class ComboLegsListViewHolder {
    /**
     * Column widths read once from resources and passed to fieldWidthPercentage for each text
     * column.
     */
    static final int ROW_ID_WIDTH = L.getInteger(R.integer.combo_row_id_width_prcnt);
    static final int ROW_BBO_WIDTH = L.getInteger(R.integer.combo_row_bbo_width_prcnt);
    static final int ROW_CALL_PUT_WIDTH = L.getInteger(R.integer.combo_row_cal_put_width_prcnt);
    static final int ROW_EXPIRY_WIDTH = L.getInteger(R.integer.combo_row_expiry_width_prcnt);
    static final int ROW_STRIKE_WIDTH = L.getInteger(R.integer.combo_row_strike_width_prcnt);

    private static final int ROW_CONTAINER_MIN_HEIGHT = L.getDimensionPixels(R.dimen.combo_legs_select_dialog_row_min_height);
    private static final int ROW_CONTAINER_MIN_HEIGHT_MAGNIFIED = L.getDimensionPixels(R.dimen.combo_legs_select_dialog_row_min_height_magnified);

    private static final int ROW_MIN_HEIGHT = L.getDimensionPixels(R.dimen.combo_row_text_view_height);
    private static final int ROW_MIN_HEIGHT_MAGNIFIED = L.getDimensionPixels(R.dimen.combo_row_text_view_height_magnified);

    /**
     * Dividing the pixel dimension by scaledDensity converts it to sp, the unit
     * TextView.setTextSize(float) expects. For example, 24 px at a scaledDensity of 2.0 gives 12
     * sp.
     */
    private static final float ROW_TEXT_SIZE = L.getDimension(R.dimen.combo_builder_row_font_size) / BaseUIUtil.getDisplayDimension().scaledDensity;
    private static final float ROW_TEXT_SIZE_MAGNIFIED = L.getDimension(R.dimen.combo_builder_row_font_size_magnified) / BaseUIUtil.getDisplayDimension().scaledDensity;
    /**
     * The list order fixes the spinner positions: buy is position 0 and sell is position 1. update
     * falls back to position 0 for a side it cannot find.
     */
    public static final List<Side> SIDES = Arrays.asList(Side.get('B'), Side.get('S') );

    /**
     * Looked up on every call rather than cached. Callers skip their work when it returns null.
     */
    private static IOptionChainSubscription subscription() {
        return SharedFactory.getSubscriptionMgr().optionChainSubscription();
    }

    private final FixedColumnTextView m_rowIdText;
    private final AttachDetachSpinner m_buySellSpinner;
    private final IntegerWheelSpinner m_qtySpinner;
    private final FixedColumnTextView m_expiryTextView;
    private final FixedColumnTextView m_strikeTextView;
    private final FixedColumnTextView m_putCallTextView;
    private final FixedColumnTextView m_bboText;
    private final ComboLegsSelectDialog m_comboLegsDialog;

    /**
     * m_rowContainer must be assigned before the spinner adapters are built, because both adapter
     * builders take their context from it. adjustMagnifySize needs every view to be found first,
     * because it resizes all of them.
     */
    public ComboLegsListViewHolder(View rowContainer, ComboLegsSelectDialog dlg) {
        m_rowContainer = rowContainer;
        m_comboLegsDialog = dlg;

        m_rowIdText = (FixedColumnTextView) rowContainer.findViewById(R.id.legs_row_id);

        m_buySellSpinner = (AttachDetachSpinner) m_rowContainer.findViewById(R.id.legs_buy_sell_spinner);
        updateSideSpinnerAdapter();

        m_buySellSpinner.setOnAttachDetachListener(m_spinnerClickListener);

        m_qtySpinner = (IntegerWheelSpinner) m_rowContainer.findViewById(R.id.legs_qty_spinner);
        updateQtySpinnerAdapter();

        m_qtySpinner.setOnAttachDetachListener(m_spinnerClickListener);

        m_expiryTextView = (FixedColumnTextView) m_rowContainer.findViewById(R.id.legs_expiry_text);

        m_strikeTextView = (FixedColumnTextView) m_rowContainer.findViewById(R.id.legs_strike_text);

        m_putCallTextView = (FixedColumnTextView) m_rowContainer.findViewById(R.id.legs_put_call_text);

        m_bboText = (FixedColumnTextView) m_rowContainer.findViewById(R.id.legs_bbo_text);

        // Tapping the row number or the expiry opens the buy/sell spinner, and tapping put/call
        // opens the quantity spinner.
        m_rowIdText.setOnClickListener(m_buySellDelegateListener);

        m_expiryTextView.setOnClickListener(m_buySellDelegateListener);

        m_putCallTextView.setOnClickListener(m_qtyDelegateListener);

        adjustMagnifySize();

        m_rowIdText.fieldWidthPercentage(ROW_ID_WIDTH);
        m_expiryTextView.fieldWidthPercentage(ROW_EXPIRY_WIDTH);
        m_strikeTextView.fieldWidthPercentage(ROW_STRIKE_WIDTH);
        m_putCallTextView.fieldWidthPercentage(ROW_CALL_PUT_WIDTH);
        m_bboText.fieldWidthPercentage(ROW_BBO_WIDTH);

        // Runs after the first layout pass and then unregisters itself, so the touch areas are
        // enlarged only once per row.
        m_rowContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                installIncreaseClickableArea();
                m_rowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    protected View rowContainer() {
        return m_rowContainer;
    }

    /**
     * Hands each spinner and its clickable container from the row layout to
     * BaseUIUtil.increaseClickableArea with fixed offsets.
     */
    private void installIncreaseClickableArea() {
        View buySellChildView = m_rowContainer.findViewById(R.id.buy_sell_clickable_container);
        BaseUIUtil.increaseClickableArea(m_buySellSpinner, buySellChildView, 0, -30, 0, 10);
        View qtyChildView = m_rowContainer.findViewById(R.id.qty_clickable_container);
        BaseUIUtil.increaseClickableArea(m_qtySpinner, qtyChildView, 0, -30, 0, 80);
    }

    /**
     * Does nothing when no leg is bound, for example after destroy. The dialog premium is
     * recomputed even when the subscription lookup returns null.
     */
    private void updateLegNotify() {
        if (m_row != null) {
            IOptionChainSubscription subscription = subscription();
            if (subscription != null) {
                subscription.legsSelectionModel().onLegDataUpdated(m_row);
            }
            m_comboLegsDialog.updateComboPremium();
        }
    }

    private OptionChainSelectedLeg m_row;
    /**
     * rowId is zero-based and shown one-based, so 0 is displayed as "1". The magnified sizing is
     * reapplied first, so that a mode change shows on the next bind.
     */
    public void update(OptionChainSelectedLeg row, int rowId) {
        m_row = row;

        adjustMagnifySize();

        m_rowIdText.setText(String.valueOf(rowId + 1));

        // A side code that is not in SIDES gives an index of -1, which falls back to buy.
        // Selection is changed only when it differs, to avoid a redundant change.
        int sideId = SIDES.indexOf(Side.get(row.side()));
        if (sideId < 0) {
            sideId = 0;
        }
        if (m_buySellSpinner.getSelectedItemPosition() != sideId) {
            m_buySellSpinner.setSelection(sideId);
        }

        // When S.isNull reports the leg's quantity as unset, the leg's default size is shown
        // instead.
        int value = m_row.quantity();
        if (S.isNull(value)) {
            value = row.defaultSize();
        }

        // The quantity adapter holds only the values that have been shown. A value that is missing
        // is appended so it can be selected: an adapter of [1] with a quantity of 5 becomes [1, 5]
        // at position 1.
        ArrayAdapter<Integer> qtyAdapter = ((ArrayAdapter<Integer>)m_qtySpinner.getAdapter());
        int pos = qtyAdapter.getPosition(value);
        if (pos < 0) {
            qtyAdapter.add(value);
            pos = qtyAdapter.getPosition(value);
        }
        m_qtySpinner.setSelection(pos, true);
        m_qtySpinner.initWheelController(row.defaultSize(), row.legData().isStockLeg());

        // A missing expiry or strike is shown as a single space.
        m_expiryTextView.setText(!S.isNull(row.expiryToDisplay()) ? row.expiryToDisplay() : " ");
        OptionChainLegData legRow = row.legData();
        m_strikeTextView.setText(!S.isNull(legRow.strike()) ? legRow.strike() : " ");
        m_putCallTextView.setText(row.rightToDisplay());

        OptionChainLegData rowData = m_row.legData();
        String ask = rowData.ask();
        String bid = rowData.bid();

        // Formats the quote as bid x ask, with each missing side shown as "-". A bid of 1.20 with
        // no ask gives "1.20x-", and when both are missing the text is just "-".
        StringBuilder bboBuilder = new StringBuilder();
        if (S.isNull(ask) && S.isNull(bid)) {
            bboBuilder.append("-");
        } else {
            if (S.isNull(bid)) {
                bid = "-";
            }
            bboBuilder.append(bid).append("x");
            if (S.isNull(ask)) {
                ask = "-";
            }
            bboBuilder.append(ask);
        }
        m_bboText.setText(bboBuilder.toString());
    }

    /**
     * Delayed and frozen states apply only to stock legs. While highlighted, only the delayed
     * state changes the quote background. When unhighlighted, a delayed quote gets the delay
     * background with black text, a frozen quote gets a white background with the frozen
     * foreground, and any other quote gets gray with white text.
     */
    private void highlightRow(boolean highlight) {
        IOptionChainSubscription sub = subscription();
        // Leaves the colours untouched when no leg, no leg data or no subscription is available.
        if (m_row == null || m_row.legData() == null || sub == null)
            return;
        boolean isStock = m_row.legData().isStockLeg();
        String mktDataAvailability = sub.mktDataAvailability();
        boolean isDelayed = isStock && MktDataAvailability.isDelayed(mktDataAvailability);
        boolean isFrozen = isStock && MktDataAvailability.isFrozen(mktDataAvailability);

        if (highlight) {
            m_expiryTextView.setBackgroundResource(R.drawable.combo_leg_selected);
            m_strikeTextView.setBackgroundResource(R.drawable.combo_leg_selected);
            m_putCallTextView.setBackgroundResource(R.drawable.combo_leg_selected);
            if (isDelayed) {
                m_bboText.setBackgroundColor(TwsColor.MKT_DATA_DELAY_BG);
            } else {
                m_bboText.setBackgroundResource(R.drawable.combo_leg_selected);
            }

            m_rowIdText.setBackgroundResource(R.drawable.combo_leg_selected);
            m_rowContainer.setBackgroundResource(R.drawable.combo_leg_selected);
        } else {
            m_expiryTextView.setBackgroundColor(TwsColor.GRAY);
            m_strikeTextView.setBackgroundColor(TwsColor.GRAY);
            m_putCallTextView.setBackgroundColor(TwsColor.GRAY);
            m_bboText.setBackgroundColor(isDelayed ? TwsColor.MKT_DATA_DELAY_BG : (isFrozen ? TwsColor.WHITE : TwsColor.GRAY));
            m_bboText.setTextColor(isDelayed ? TwsColor.BLACK : (isFrozen ? TwsColor.MKT_DATA_FROZEN_FG : TwsColor.WHITE));
            // Resource 0 removes the background drawable.
            m_rowIdText.setBackgroundResource(0);
            m_rowContainer.setBackgroundResource(0);
        }
    }

    private View m_rowContainer;
    /**
     * Unbinds the leg, so that later detach events and notifications return without acting. The
     * views themselves are kept.
     */
    protected void destroy() {
        m_row = null;
    }

    /**
     * The spinner checks are posted so that they run after pending work on the UI thread. An
     * adapter is rebuilt only when the shown item's text size differs from the target size, and
     * the check is skipped when no item view exists yet.
     */
    private void adjustMagnifySize() {
        final boolean magnified = Config.INSTANCE.comboDialogMagnified();
        m_rowContainer.setMinimumHeight(magnified ? ROW_CONTAINER_MIN_HEIGHT_MAGNIFIED : ROW_CONTAINER_MIN_HEIGHT);
        final float textSize = magnified ? ROW_TEXT_SIZE_MAGNIFIED : ROW_TEXT_SIZE;

        // spinner item layouts differ in text size, so rebuild the adapters when the mode changed
        m_buySellSpinner.post(new Runnable() {
            @Override
            public void run() {
                TextView txt = (TextView)m_buySellSpinner.findViewById(R.id.custom_combo_text);
                if (txt == null)
                    return;
                if (txt.getTextSize() != textSize) {
                    updateSideSpinnerAdapter();
                }
            }
        });
        m_qtySpinner.post(new Runnable() {
            @Override
            public void run() {
                TextView txt = (TextView)m_qtySpinner.findViewById(R.id.custom_combo_text);
                if (txt == null)
                    return;
                if (txt.getTextSize() != textSize) {
                    updateQtySpinnerAdapter();
                }
            }
        });

        m_bboText.setTextSize(textSize);
        m_rowIdText.setTextSize(textSize);
        m_expiryTextView.setTextSize(textSize);
        m_putCallTextView.setTextSize(textSize);
        m_strikeTextView.setTextSize(textSize);
        // These heights go into the layout params and take effect at the next layout.
        int height = (magnified ? ROW_MIN_HEIGHT_MAGNIFIED : ROW_MIN_HEIGHT);
        m_buySellSpinner.getLayoutParams().height = height;
        m_bboText.getLayoutParams().height = height;
        m_rowIdText.getLayoutParams().height = height;
        m_expiryTextView.getLayoutParams().height = height;
        m_putCallTextView.getLayoutParams().height = height;
        m_qtySpinner.getLayoutParams().height = height;
        m_strikeTextView.getLayoutParams().height = height;
    }

    /**
     * Rebuilds the adapter with the item layout for the current mode and restores the previously
     * selected side, if there was one.
     */
    private void updateSideSpinnerAdapter() {
        Object selectedSide = m_buySellSpinner.getSelectedItem();
        ArrayAdapter<Side> adapter = new ArrayAdapter<Side>(m_rowContainer.getContext(), Config.INSTANCE.comboDialogMagnified() ? R.layout.combo_legs_select_spinner_item_magnified : R.layout.combo_legs_select_spinner_item, SIDES);
        m_buySellSpinner.setAdapter(adapter);
        if (selectedSide != null)
            m_buySellSpinner.setSelection(adapter.getPosition((Side)selectedSide), true);
    }

    private void updateQtySpinnerAdapter() {
        Object selected = m_qtySpinner.getSelectedItem();
        // The rebuilt adapter keeps only the currently selected value. It is copied into an
        // ArrayList because Arrays.asList is fixed-size, and update later calls add on the
        // adapter, which such a list would reject with UnsupportedOperationException.
        List<Integer> list = selected != null ? Arrays.asList((Integer)selected) : Arrays.<Integer>asList();
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(m_rowContainer.getContext(),
                Config.INSTANCE.comboDialogMagnified() ? R.layout.combo_legs_select_spinner_item_magnified : R.layout.combo_legs_select_spinner_item, new ArrayList<Integer>(list));
        m_qtySpinner.setAdapter(adapter);
        if (selected != null)
            m_qtySpinner.setSelection(adapter.getPosition((Integer)selected), true);
    }

    /**
     * Attaching a spinner highlights the row. Detaching clears the highlight and writes back any
     * changed value.
     */
    private final AttachDetachSpinner.OnAttachedDetachedListener m_spinnerClickListener = new AttachDetachSpinner.OnAttachedDetachedListener() {
        @Override
        public void onAttached(Spinner spinner) {
            highlightRow(true);
        }

        @Override
        public void onDettached(Spinner spinner) {
            if (m_row == null)
                return;
            highlightRow(false);
            if (spinner == m_buySellSpinner) {
                Side item = (Side)m_buySellSpinner.getSelectedItem();
                char side = item.code();
                // Notifies only when the value actually changed, so that closing a spinner without
                // a change does not trigger a premium recomputation.
                if (m_row.side() != side) {
                    m_row.side(side);
                    updateLegNotify();
                }
            } else if (spinner == m_qtySpinner) {
                Integer item = (Integer)m_qtySpinner.getSelectedItem();
                // A null selection, as from an empty adapter, is ignored.
                if (item != null && m_row.quantity() != item) {
                    m_row.quantity(item);
                    updateLegNotify();
                }
            }
        }
    };

    /**
     * Forwards clicks on other columns to the spinner, so those columns open it too.
     */
    private final View.OnClickListener m_buySellDelegateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_buySellSpinner.performClick();
        }
    };

    private final View.OnClickListener m_qtyDelegateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_qtySpinner.performClick();
        }
    };
}
