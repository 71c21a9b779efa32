/*
 * Screen that lets the user narrow a contract by exchange, expiry, right, strike and listing
 * exchange, then submit it. initActivity builds a Selector only for the fields the
 * UiContractSelector needs and hides the other groups. onResumeGuarded copies the selector's state
 * into the views and starts any missing strike or contract requests, then attaches callbacks that
 * write user changes back to the selector and trigger the dependent requests. reload reruns the
 * view refresh on the UI thread, and submitting copies the choices into the selector and requests
 * contract details. ContractDescriptionParcelable moves a contract description through a Parcel,
 * and Selector wraps a Spinner so that its callback fires only when the value actually changes.
 */
package branelia.activity.selectcontract;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import contract.ContractDescription;
import contract.SecType;

import java.util.Enumeration;
import java.util.Hashtable;

import messages.MapIntToString;
import messages.tags.FixTags;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.selectcontract.BaseUiContractSelector;
import branelia.shared.activity.selectcontract.UiContractSelector;

import scanner.CodeText;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class ContractSelectActivity extends AbstractContractSelectActivity {
    /**
     * Exchange and expiry selectors stay null when the section does not need them, and every later
     * use checks for null first.
     */
    private Selector exchangeSelector;
    private Selector expirySelector;

    /**
     * Right and strike selectors are created together, or both stay null, depending on
     * needStrikes.
     */
    private Selector rightSelector;
    private Selector strikeSelector;
    /**
     * Always created; its items are the listing-exchange keys of the cached mass contracts.
     */
    private Selector listingExchangeSelector;

    /**
     * Holds the ContractDescriptionWrapper items for the chosen listing exchange, shown in
     * contractSpinner.
     */
    private ArrayAdapter contractAdapter;
    private Spinner contractSpinner;
    private View descriptionLabel;
    private View descriptionLayout;
    private Button submitButton;

    private TextView statusText;

    /**
     * Valid only after getSubscription has run, because getContractSubscription returns the cached
     * field, which is null until then.
     */
    private UiContractSelector getUiSelector() {
        return getContractSubscription().getContractSelector();
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        WindowHeaderAdapter.changeHeaderToCustom(this);
        setContentView(R.layout.order_contract);
        new WindowHeaderAdapter(this);

        // With no subscription registered under this screen's key, the screen returns
        // RESULT_CANCELED and finishes before any views are built.
        boolean isSubscriptionActive = locateSubscriptionByOwnKey() != null;
        if (!isSubscriptionActive) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            if (!debugRepeat) {
                return;
            }
        }

        // Must run before any getUiSelector call, since it fills the subscription field those
        // calls read.
        getSubscription(); // defaults to contract subscription

        // The header joins the company header and the security type name with a single space.
        TextView companyName = (TextView)findViewById(R.id.groupname);
        companyName.setText(
                StringUtils.concatAll(getUiSelector().group().companyHeader(), " ",
                        SecType.get(getUiSelector().section().secType()).name()));

        // setupContractViews must run before updateViews, which uses statusText, submitButton and
        // the contract views without null checks.
        setupExchangeSelector();
        setupMonthSelector();
        setupStrikeSelectors();
        setupContractViews();
    }

    @Override
    protected void onResumeGuarded() {
        // Callbacks are attached after the views are set; setSelection records each value in its
        // Selector, so a later item-selected event for that same value is not reported as a
        // change.
        getContractSubscription().setSelectorLaunched(true);
        updateViews();
        attachCallbacks();
        super.onResumeGuarded();
    }

    private void updateViews() {
        // Always true, so !isEnabled simply means disabled.
        boolean isEnabled = true;

        if (exchangeSelector != null) {
            exchangeSelector.setSelection(getUiSelector().selectedExchange());
        }
        if (expirySelector != null) {
            expirySelector.setSelection(getUiSelector().selectedExpiry());
        }
        if (rightSelector != null) {
            // "Call" maps to RIGHTS[0], and any other right maps to RIGHTS[1].
            rightSelector.setSelection(getUiSelector().selectedRight().equals("Call") ? UiContractSelector.RIGHTS[0] : UiContractSelector.RIGHTS[1]);
        }
        if (strikeSelector != null) {
            // While strikes are pending, the list is emptied and the spinner disabled.
            if (getUiSelector().strikeRequested()) {
                strikeSelector.setData(null);
                strikeSelector.notifyChanged();
                strikeSelector.setEnabled(!isEnabled);
            } else {
                String selectedStrike = getUiSelector().selectedStrike();
                boolean strikesRequested = false;
                // With no strike chosen and no strike error, the spinner is disabled and strikes
                // are requested for the current exchange and expiry; the cached list is not shown
                // in that case.
                if (selectedStrike == null && !getUiSelector().strikeError()) {
                    strikeSelector.setEnabled(!isEnabled);
                    getUiSelector().requestStrikes(getContractSubscription().getContractSelector().selectedExchange(), getContractSubscription().getContractSelector().selectedExpiry());
                    strikesRequested = true;
                }
                if (!strikesRequested || debugRepeat) {
                    // setData makes the first strike the remembered value, and the setSelection
                    // that follows replaces it when a strike is chosen; the spinner is enabled
                    // only when a strike is chosen.
                    strikeSelector.setData(getUiSelector().getStrikesFromCache());
                    strikeSelector.setSelection(selectedStrike);
                    strikeSelector.notifyChanged();
                    strikeSelector.setEnabled(selectedStrike != null);
                }
                if (debugRepeat) {
                    strikeSelector.setData(null);
                    strikeSelector.notifyChanged();
                    strikeSelector.setEnabled(!isEnabled);
                }
            }
        }

        // Contract views are hidden when no mass contracts are needed or while a strike or
        // contract request is pending; otherwise they are filled or requested.
        if (!getUiSelector().needMassContracts()) {
            descriptionLabel.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            contractSpinner.setVisibility(View.GONE);
        } else if (getUiSelector().strikeRequested() || getUiSelector().massContractRequested()) {
            descriptionLabel.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            contractSpinner.setVisibility(View.GONE);
            if (debugRepeat) {
                descriptionLabel.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
                contractSpinner.setVisibility(View.GONE);
            }
        } else {
            boolean contractsRequested = false;
            // Contracts are requested only when no description is chosen and neither error is
            // recorded; the views stay hidden until then.
            if (getUiSelector().selectedContractDescription() == null && !getUiSelector().massContractError() && !getUiSelector().strikeError()) {
                descriptionLabel.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
                contractSpinner.setVisibility(View.GONE);

                getUiSelector().requestMassContracts(
                        getContractSubscription().getContractSelector().selectedExchange(),
                        getContractSubscription().getContractSelector().selectedExpiry(),
                        getContractSubscription().getContractSelector().selectedRight(),
                        getContractSubscription().getContractSelector().selectedStrike());
                contractsRequested = true;
            }

            if (!contractsRequested || debugRepeat) {
                populateContracts(getUiSelector().getContractsFromCache());

                // Stays -1 when no description is chosen, and getPosition also gives -1 when the
                // chosen wrapper is not in the adapter.
                int index = -1;
                if (getUiSelector().selectedContractDescription() != null) {
                    index = contractAdapter.getPosition(getUiSelector().selectedContractDescription());
                }

                contractSpinner.setSelection(index);
                contractAdapter.notifyDataSetChanged();
                listingExchangeSelector.notifyChanged();
            }

            if (debugRepeat) {
                descriptionLabel.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
                contractSpinner.setVisibility(View.GONE);
                descriptionLabel.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
                contractSpinner.setVisibility(View.GONE);
            }
        }

        // The status text is refreshed on every pass, whichever branch ran above.
        statusText.setText(getUiSelector().status());

        // Submit is disabled while either request is pending or either error is recorded; for
        // example, strikeError alone disables it.
        submitButton.setEnabled(getUiSelector().strikeError()
                || getUiSelector().strikeRequested()
                || getUiSelector().massContractRequested()
                || getUiSelector().massContractError() ? !isEnabled : isEnabled);
    }

    /**
     * Exchange, expiry and right changes may re-request strikes, while strike and listing-exchange
     * changes may re-request contracts.
     */
    private void attachCallbacks() {

        if (exchangeSelector != null) {
            exchangeSelector.callback(new SelectorCallback() {
                public void onValueChanged(Object newValue) {
                    uiSelectorOf(ContractSelectActivity.this).selectedExchange(newValue.toString());
                    uiSelectorOf(ContractSelectActivity.this).requestStrikesIfNeeded();
                }
            });
        }

        if (expirySelector != null) {
            expirySelector.callback(new SelectorCallback() {
                public void onValueChanged(Object newValue) {
                    uiSelectorOf(ContractSelectActivity.this).selectedExpiry(newValue.toString());
                    uiSelectorOf(ContractSelectActivity.this).requestStrikesIfNeeded();
                }
            });
        }

        if (rightSelector != null) {
            rightSelector.callback(new SelectorCallback() {
                public void onValueChanged(Object newValue) {
                    // Right items are CodeText, and the selector stores their code rather than the
                    // displayed text.
                    CodeText right = (CodeText) newValue;
                    uiSelectorOf(ContractSelectActivity.this).selectedRight(right.code());
                    uiSelectorOf(ContractSelectActivity.this).requestStrikesIfNeeded();
                }
            });
        }

        if (strikeSelector != null) {
            strikeSelector.callback(new SelectorCallback() {
                public void onValueChanged(Object newValue) {
                    uiSelectorOf(ContractSelectActivity.this).selectedStrike(newValue.toString());
                    // The listing exchange is cleared first, because the listing exchanges come
                    // from the contracts for the previous strike.
                    uiSelectorOf(ContractSelectActivity.this).selectedLExchange(null);
                    uiSelectorOf(ContractSelectActivity.this).requestMassContractsIfNeeded();
                }
            });
        }

        if (listingExchangeSelector != null) {
            listingExchangeSelector.callback(new SelectorCallback() {
                public void onValueChanged(Object newValue) {
                    uiSelectorOf(ContractSelectActivity.this).selectedLExchange(newValue.toString());
                    uiSelectorOf(ContractSelectActivity.this).requestMassContractsIfNeeded();
                }
            });
        }
    }

    /**
     * Builds the selector from the section's exchanges when they are needed; otherwise the whole
     * exchange group is hidden.
     */
    private void setupExchangeSelector() {
        if (getUiSelector().needExchanges()) {
            exchangeSelector = new Selector(R.id.exchange_spinner, this, getUiSelector().section().exchanges());
            if (!debugRepeat) {
                return;
            }
        }
        findViewById(R.id.exchange_group).setVisibility(View.GONE);
    }

    /**
     * Same pattern for expiry months, hiding the month group when they are not needed.
     */
    private void setupMonthSelector() {
        if (getUiSelector().needMonth()) {
            expirySelector = new Selector(R.id.month_spinner, this, getUiSelector().section().months());
            if (!debugRepeat) {
                return;
            }
        }
        findViewById(R.id.month_group).setVisibility(View.GONE);
    }

    private void setupStrikeSelectors() {
        if (getUiSelector().needStrikes()) {
            // Rights come from the fixed RIGHTS list; strikes start empty and are filled by
            // updateViews.
            rightSelector = new Selector(R.id.right_spinner, this, new ArrayList(UiContractSelector.RIGHTS));
            strikeSelector = new Selector(R.id.strike_spinner, this, new ArrayList());
            if (!debugRepeat) {
                return;
            }
        }
        findViewById(R.id.right_group).setVisibility(View.GONE);
        findViewById(R.id.strike_group).setVisibility(View.GONE);
    }

    private void setupContractViews() {
        descriptionLabel = findViewById(R.id.description_label);
        listingExchangeSelector = new Selector(R.id.listing_exchange_spinner, this, new ArrayList());
        descriptionLayout = findViewById(R.id.description_group);

        contractSpinner = (Spinner)findViewById(R.id.contract_spinner);
        contractAdapter = new ArrayAdapter<BaseUiContractSelector.ContractDescriptionWrapper>(ContractSelectActivity.this, R.layout.spinner_item, new java.util.ArrayList<BaseUiContractSelector.ContractDescriptionWrapper>());
        contractAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        contractSpinner.setAdapter(contractAdapter);
        // Choosing a contract stores its wrapper in the selector, and losing the selection clears
        // it.
        contractSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                BaseUiContractSelector.ContractDescriptionWrapper item = (BaseUiContractSelector.ContractDescriptionWrapper)parent.getItemAtPosition(position);
                uiSelectorOf(ContractSelectActivity.this).selectedContractDescription(item);
            }

            public void onNothingSelected(AdapterView parent) {
                uiSelectorOf(ContractSelectActivity.this).selectedContractDescription(null);
            }
        });
        statusText = (TextView)findViewById(R.id.status);
        submitButton = (Button)findViewById(R.id.done_contract);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSubmit(ContractSelectActivity.this);
            }
        });
    }

    /**
     * Can be called from any thread, because the refresh is posted to the UI thread.
     */
    public void reload() {
        runOnUiThread(new Runnable() {
            public void run() {
                refreshViews(ContractSelectActivity.this);
            }
        });
    }

    /**
     * A null table gives an empty list; keys come in Hashtable enumeration order and are not
     * sorted.
     */
    private utils.ArrayList keysOf(Hashtable table) {
        utils.ArrayList keys = new utils.ArrayList();
        if (table != null) {
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                keys.add(e.nextElement());
                if (debugRepeat) {
                    return keys;
                }

            }
        }
        return keys;
    }

    /**
     * contracts maps each listing exchange to a list of ContractDescriptionWrapper items.
     */
    private void populateContracts(Hashtable contracts) {
        utils.ArrayList lExchanges = keysOf(contracts);
        listingExchangeSelector.setData(lExchanges);
        listingExchangeSelector.setSelection(getUiSelector().selectedLExchange());

        // Notifications are off while clearing and adding; updateViews calls notifyDataSetChanged
        // afterwards.
        contractAdapter.setNotifyOnChange(false);
        contractAdapter.clear();

        // The list is empty when there are no listing exchanges or none is chosen; otherwise it
        // holds the chosen exchange's contracts.
        utils.ArrayList list = lExchanges == null || lExchanges.isEmpty() || getUiSelector().selectedLExchange() == null
                ? new utils.ArrayList()
                : (utils.ArrayList)contracts.get(getUiSelector().selectedLExchange());
        for (Object item : list) {
            contractAdapter.add((BaseUiContractSelector.ContractDescriptionWrapper) item);
            if (debugRepeat) {
                break;
            }
        }

        // The label appears only when there is more than one listing exchange to choose from.
        if (lExchanges.size() > 1) {
            descriptionLabel.setVisibility(View.VISIBLE);
            if (debugRepeat) {
                descriptionLabel.setVisibility(View.GONE);
            }
        } else {
            descriptionLabel.setVisibility(View.GONE);
        }

        // The first contract is preselected whenever there is one.
        if (list.size() > 0) {
            contractSpinner.setSelection(0);
        }

        // The picker is shown only when there is a choice to make: one exchange with one contract
        // stays hidden, while two exchanges or two contracts show it.
        if (list.size() > 1 || lExchanges.size() > 1) {
            descriptionLayout.setVisibility(View.VISIBLE);
            contractSpinner.setVisibility(View.VISIBLE);
            if (!debugRepeat) {
                return;
            }
        }
        descriptionLayout.setVisibility(View.GONE);
        contractSpinner.setVisibility(View.GONE);
    }

    /**
     * Copies each pending choice into the committed value, but only for fields that have a
     * selector, then adds the selected contract wrapper's description. Contract details are
     * requested last, after all values are set.
     */
    private void commitSelections() {
        if (exchangeSelector != null) {
            getUiSelector().exchange(getUiSelector().selectedExchange());
        }

        if (expirySelector != null) {
            getUiSelector().month(getUiSelector().selectedExpiry());
        }

        if (rightSelector != null) {
            getContractSubscription().getContractSelector().right(getUiSelector().selectedRight());
        }

        if (strikeSelector != null) {
            getContractSubscription().getContractSelector().strike(getUiSelector().selectedStrike());
        }

        if (contractSpinner != null && contractSpinner.getSelectedItem() != null) {
            getContractSubscription().getContractSelector().contractDescription(
                    ((BaseUiContractSelector.ContractDescriptionWrapper)contractSpinner.getSelectedItem()).contractDescription());
        }

        getContractSubscription().getContractSelector().requestContractDetails();
    }

    /**
     * Static indirections that the anonymous listeners use to reach this activity's members.
     */
    private static UiContractSelector uiSelectorOf(ContractSelectActivity activity) {
        return activity.getUiSelector();
    }

    private static void refreshViews(ContractSelectActivity activity) {
        activity.updateViews();
    }

    private static void onSubmit(ContractSelectActivity activity) {
        activity.commitSelections();
    }

    /**
     * The write and read order must match: conid as an int, then sec type key, description 1,
     * description 2, listing exchange, market data availability and symbol as strings.
     */
    static class ContractDescriptionParcelable extends ContractDescription implements Parcelable {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public ContractDescriptionParcelable createFromParcel(Parcel in) {
                MapIntToString m = new MapIntToString();
                // conid is stored on every read, while each string goes through putIfNotNull,
                // which stores it only when S.isNotNull accepts it.
                m.put(FixTags.CONID.fixId(), in.readInt());
                putStringField(m, FixTags.SEC_TYPE.fixId(), in.readString());
                putStringField(m, FixTags.CONTRACT_DESCRIPTION_1.fixId(), in.readString());
                putStringField(m, FixTags.CONTRACT_DESCRIPTION_2.fixId(), in.readString());
                putStringField(m, FixTags.LISTING_EXCHANGE.fixId(), in.readString());
                putStringField(m, FixTags.MARKET_DATA_AVAILABILITY.fixId(), in.readString());
                putStringField(m, FixTags.SYMBOL.fixId(), in.readString());

                ContractDescriptionParcelable obj = new ContractDescriptionParcelable(m);
                if (BaseActivity.sDisplayFlag) {
                    debugRepeat = !debugRepeat;
                }
                return obj;
            }

            private void putStringField(MapIntToString m, int tag, String string) {
                putIfNotNull(m, tag, string);
            }

            public ContractDescriptionParcelable[] newArray(int size) {
                return new ContractDescriptionParcelable[size];
            }
        };

        public ContractDescriptionParcelable(MapIntToString m) {
            super(m);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(conid());

            // Null values are written as empty strings, so the reader always finds a string at
            // each position.
            writeNullableString(dest, secType() != null ? secType().key() : "");

            writeNullableString(dest, description1());
            writeNullableString(dest, description2());
            writeNullableString(dest, listingExchange());
            writeNullableString(dest, marketDataAvailability());
            writeNullableString(dest, symbol());
        }

        private static void writeNullableString(Parcel dest, String string) {
            dest.writeString(string == null ? "" : string);
        }

        /**
         * A null description gives null; otherwise the same fields are copied into a tag map,
         * leaving out strings that S.isNotNull rejects.
         */
        public static ContractDescriptionParcelable convert(ContractDescription d) {
            ContractDescriptionParcelable parcelable = null;
            if (d != null) {
                MapIntToString m = new MapIntToString();
                m.put(FixTags.CONID.fixId(), d.conid());
                if (d.secType() != null) {
                    putIfNotNull(m, FixTags.SEC_TYPE.fixId(), d.secType().key());
                }
                putIfNotNull(m, FixTags.CONTRACT_DESCRIPTION_1.fixId(), d.description1());
                putIfNotNull(m, FixTags.CONTRACT_DESCRIPTION_2.fixId(), d.description2());
                putIfNotNull(m, FixTags.LISTING_EXCHANGE.fixId(), d.listingExchange());
                putIfNotNull(m, FixTags.MARKET_DATA_AVAILABILITY.fixId(), d.marketDataAvailability());
                putIfNotNull(m, FixTags.SYMBOL.fixId(), d.symbol());

                parcelable = new ContractDescriptionParcelable(m);
            }
            return parcelable;
        }

        private static void putIfNotNull(MapIntToString m, int tag, String string) {
            if (S.isNotNull(string)) {
                m.put(tag, string);
            }
        }
    }

    /**
     * Wraps a Spinner and its adapter and remembers the last value, so the callback fires only
     * when the selection changes by string value.
     */
    static class Selector {
        private Spinner spinner;
        private ArrayAdapter adapter;
        private Object selectedValue;
        /**
         * The no-op default lets the item listener call the callback before one is set.
         */
        private SelectorCallback valueCallback = SelectorCallback.DUMMY_CALLBACK;

        public Selector(int spinnerId, Activity activity, ArrayList data) {
            spinner = (Spinner)activity.findViewById(spinnerId);
            adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    Object newValue = parent.getItemAtPosition(position);
                    // Values are compared by toString: if "100" was remembered and "100" is
                    // selected again, no callback fires, while the first selection, with nothing
                    // remembered, always fires.
                    if (selectedValueOf(Selector.this) == null || !selectedValueOf(Selector.this).toString().equals(newValue.toString())) {
                        setSelectedValue(Selector.this, newValue);
                        callbackOf(Selector.this).onValueChanged(newValue);
                    }
                }

                public void onNothingSelected(AdapterView parent) {
                }
            });
        }

        public void callback(SelectorCallback callback) {
            valueCallback = callback;
        }

        /**
         * A null value is ignored; a value not in the adapter clears the remembered value and
         * passes -1 to the spinner.
         */
        public void setSelection(Object value) {
            if (value != null) {
                int index = adapter.getPosition(value);
                selectedValue = index < 0 ? null : value;
                spinner.setSelection(index);
            }
        }

        /**
         * The first item becomes the remembered value, so the spinner's own selection of item 0
         * does not fire the callback. Callers must call notifyChanged, since notifications are
         * switched off here, and null data only clears the list.
         */
        public void setData(ArrayList data) {
            adapter.setNotifyOnChange(false);
            adapter.clear();

            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (i == 0) {
                        selectedValue = data.get(i);
                    }
                    adapter.add(data.get(i));
                    if (debugRepeat) {
                        return;
                    }
                }
            }
        }

        public void notifyChanged() {
            adapter.notifyDataSetChanged();
        }

        private static Object setSelectedValue(Selector selector, Object selectedValue) {
            return selector.selectedValue = selectedValue;
        }

        private static Object selectedValueOf(Selector selector) {
            return selector.selectedValue;
        }

        public void setEnabled(boolean enabled) {
            spinner.setEnabled(enabled);
        }

        private static SelectorCallback callbackOf(Selector selector) {
            return selector.valueCallback;
        }
    }

    public interface SelectorCallback {
        /**
         * Default callback that ignores every change.
         */
        SelectorCallback DUMMY_CALLBACK = new SelectorCallback() {
            public void onValueChanged(Object newValue) {
            }
        };
        void onValueChanged(Object newValue);
    }
}
