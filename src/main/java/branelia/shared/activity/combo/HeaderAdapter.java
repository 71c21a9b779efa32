/*
 * Fills the option chain window header with the underlying's symbol, its listing exchange, last
 * price and change, and runs the combo builder button. It installs a record listener on the shared
 * subscription. Each record update then refreshes the header on the UI thread, but prices appear
 * only when the market data check passes. For delayed data seen by a paid user with no stored
 * choice, the check asks the provider to show the availability dialog. The answer is saved per
 * security type and exchange and starts a fresh update.
 */
package branelia.shared.activity.combo;

import amc.persistent.QuotePersistentItem;
import amc.util.TwsColor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import contract.ContractDetails;

import control.MktDataAvailability;
import control.Record;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.md.RecordListener;
import branelia.shared.persistent.DataAvailabilityPersistentItem;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class HeaderAdapter implements IRecordLisenable, View.OnClickListener {
    private final IOptionChainProvider m_provider;
    private final Record m_record;
    private final TextView m_change;
    private final View m_container;
    private final TextView m_listedExchange;
    private final TextView m_last;
    private final Button m_comboBuilderBtn;
    /**
     * Text color of the last price as the layout set it, passed to the price helper as its default
     * color.
     */
    private final int m_defLastColor;

    private static final long MKT_FLAGS = 802899L;

    public HeaderAdapter(IOptionChainProvider provider, ViewGroup decorView, Record record, String underlying) {
        this.m_provider = provider;
        this.m_record = record;
        this.m_container = decorView.findViewById(R.id.window_header_layout);
        this.m_last = (TextView)decorView.findViewById(R.id.last_price);
        this.m_defLastColor = m_last.getCurrentTextColor();
        this.m_change = (TextView)decorView.findViewById(R.id.change_price);
        this.m_listedExchange = (TextView)decorView.findViewById(R.id.exchange);
        TextView symbol = (TextView)decorView.findViewById(R.id.symbol);
        symbol.setText(underlying);

        ContractDetails contractDetails = m_record.contractDetails();
        // Contract details may not be loaded yet, so the exchange can start blank;
        // updateFromRecord fills it again.
        m_listedExchange.setText(contractDetails == null ? "" : contractDetails.listingExchange());

        this.m_comboBuilderBtn = (Button)decorView.findViewById(R.id.combo_builder_btn);
        m_comboBuilderBtn.setOnClickListener(this);
        // Fixes the button's minimum width at its width with the combo builder label. The first
        // post swaps in that label, and the second reads the width and restores the original text,
        // so switching to the cancel label later does not make the button narrower than that.
        m_comboBuilderBtn.post(new Runnable() {
            @Override
            public void run() {
                final String origBtnText = m_comboBuilderBtn.getText().toString();
                m_comboBuilderBtn.setText(L.getString(R.string.COMBO_BUILDER));
                m_comboBuilderBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        m_comboBuilderBtn.setMinWidth(m_comboBuilderBtn.getWidth());
                        m_comboBuilderBtn.setText(origBtnText);
                    }
                });
            }
        });

        IOptionChainSubscription subscription = m_provider.getSubscription();
        // Brings the button label in line with the subscription's current mode.
        onModeChanged(subscription.isInComboBuilderMode());

        RecordListener recordListener = subscription.recordListener();
        // The listener lives on the subscription, so a new one is created only when the
        // subscription has none; an existing one is reused as it is.
        if (recordListener == null) {
            recordListener = new RecordListener(this, MKT_FLAGS);
            subscription.recordListener(recordListener);
        }
    }

    public void onModeChanged(boolean comboBuilderMode) {
        // Shows the cancel label while combo builder mode is on, otherwise the combo builder
        // label.
        m_comboBuilderBtn.setText(comboBuilderMode ? R.string.CANCEL : R.string.COMBO_BUILDER);
    }


    // Returns false if availability is unknown, the permission dialog has to be shown, or delayed data is not allowed
    private boolean checkMktDataAvailability() {
        String mktDataAvailability = m_record.mktDataAvailability();
        if (mktDataAvailability == null) {
            return false;
        }
        // Only delayed data for a paid user needs the user's stored choice; every other non-null
        // state passes.
        if (MktDataAvailability.isDelayed(mktDataAvailability) && SharedFactory.getClient().isPaidUser()) {
            String exchange = m_record.getExchangeOrListingExchange();
            String secType = m_record.secType();
            // Without an exchange or a security type no choice can be looked up, so the price is
            // shown.
            if (!S.isNotNull(exchange) || !S.isNotNull(secType)) {
                return true;
            }
            DataAvailabilityPersistentItem av = SharedFactory.getPersistentStorage().findDataAvailability(secType, exchange);
            // With no stored answer, the provider shows the dialog and prices stay hidden until an
            // answer is stored.
            if (av == null) {
                m_provider.showDialog(SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY);
                return false;
            }
            return av.allowed();
        }
        return true;
    }

    public Dialog getDataAvailabilityDialog() {
        // Builds the yes/no dialog naming the record's symbol; either button stores its answer
        // through onDataAvailabilitySelected.
        String symbolString = QuotePersistentItem.getSymbolString(m_record);
        String dataAvailabilityMessage = L.getString(R.string.DATA_AVAILABILITY_STR, symbolString);
        return new AlertDialog.Builder(m_provider.getActivity())
                .setMessage(dataAvailabilityMessage)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDataAvailabilitySelected(true);
                    }
                })
                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDataAvailabilitySelected(false);
                    }
                })
                .create();
    }

    private void onDataAvailabilitySelected(boolean available) {
        // Stores and saves the answer under the same security type and exchange keys that the
        // check reads, then refreshes, so an allowed answer shows prices at once.
        SharedFactory.getPersistentStorage().addDataAvailability(m_record.secType(), m_record.getExchangeOrListingExchange(), available);
        SharedFactory.getPersistentStorage().saveDataAvailability();
        updateFromRecord();
    }

    @Override
    public void onClick(View v) {
        // The combo builder button is the only view this adapter registers as a click source.
        m_provider.onComboBuilder();
    }

    @Override
    public void updateFromRecord() {
        // Record updates are posted to the UI thread through the provider because they change
        // views.
        m_provider.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContractDetails contractDetails = m_record.contractDetails();
                String listingExchangeStr;
                if (contractDetails == null) {
                    listingExchangeStr = "";
                } else {
                    listingExchangeStr = S.notNull(contractDetails.listingExchange());
                }
                m_listedExchange.setText(listingExchangeStr);

                // The exchange is refreshed on every update, but price and change only when the
                // check passes; otherwise they keep their earlier text.
                if (checkMktDataAvailability()) {
                    final String mktDataAvailability = m_record.mktDataAvailability();
                    BaseUIUtil.setLastPriceAndTextColor(mktDataAvailability, m_record.lastPrice(), m_last, m_defLastColor);
                    String changePrice = m_record.changePrice();
                    // Frozen data uses fixed colors for a black background, chosen by whether the
                    // change is down.
                    if (MktDataAvailability.isFrozen(mktDataAvailability)) {
                        BaseUIUtil.setChangePriceAndTextColor(changePrice, m_change,
                                BaseUIUtil.isMarketValueDown(changePrice) ? TwsColor.FROZEN_CHANGE_DOWN_FOR_BLACK_BG : TwsColor.FROZEN_CHANGE_UP_FOR_BLACK_BG);
                    } else {
                        BaseUIUtil.setChangePriceAndTextColor(mktDataAvailability, changePrice, m_change);
                    }
                    // Text widths may have changed, so the header is laid out again.
                    m_container.requestLayout();
                }
            }
        });
    }
}
