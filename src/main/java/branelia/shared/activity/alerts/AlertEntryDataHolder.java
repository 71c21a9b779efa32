/*
 * Builds and runs the alert entry form. The constructor finds each widget's view through the
 * provider, wraps it in a param item and hands most items one shared change callback. postInit
 * then sets default values and adds the ten items to this list in display order.
 * updateFormAlertInfo copies an AlertInfo into the items the user has not touched, and
 * getAlertInfo reads every item back into a new AlertInfo. getAlertFlags and restore match saved
 * flags to items by list index, so both depend on the order fixed in postInit.
 */
package branelia.shared.activity.alerts;

import account.Account;

import alerts.AlertInfo;
import alerts.ConditionType;

import amc.util.TwsColor;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import build.BuildId;

import control.Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import orders.TimeInForceToken;

import branelia.shared.R;
import branelia.shared.activity.orders.AOrderParamItem;
import branelia.shared.activity.orders.AccountOrderParamItem;
import branelia.shared.activity.orders.OrderParamItemLabel;
import branelia.shared.activity.orders.OrderParamItemYesNoSpinner;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.Suppressible;
import branelia.shared.persistent.Config;
import branelia.shared.ui.component.SemiGradient;

import utils.S;

public class AlertEntryDataHolder extends ArrayList<AOrderParamItem> {
    private final IAlertEditProvider m_provider;
    private final ScrollView m_root;
    private final AlertParamItemEditText m_name;
    private final AccountOrderParamItem m_account;
    private final OrderParamItemLabel m_statusBar;
    private final AlertParamItemConditionsList m_conditionList;
    private final AlertNewConditionParamItem m_newCondition;
    private final AlertParamItemMessageEditor m_textMsg;
    private final OrderParamItemYesNoSpinner m_outsideRth;
    private final OrderParamItemYesNoSpinner m_repeatable;
    private final OrderParamItemYesNoSpinner m_expires;
    private final AlertDateTimeParamItem m_expiry;
    private final TextView m_conditionHint;

    /**
     * The condition list, message editor, the three yes/no spinners and the expiry picker all
     * share this callback. An item is marked as user-changed and redrawn only on its first change.
     * The condition list is the exception: it reports each internal change, so it is marked and
     * invalidated every time.
     */
    private final AOrderParamItem.OrderChangeCallback m_callback = new AOrderParamItem.OrderChangeCallback() {
        @Override public void onValueChanged(Object item, Object value) {
            if ( item instanceof AOrderParamItem && (!((AOrderParamItem<?>)item).changedByUser() ||
                    (item instanceof AlertParamItemConditionsList)) ) {
                // List of conditions reports about each internal change
                ((AOrderParamItem<?>)item).changedByUser(true);
                ((AOrderParamItem<?>)item).invalidate();
            }
            if (item == m_conditionList) {  // set alert name based on Instrument of first condition
                // and show the first alert dialog
                if ( S.isNull(m_name.getValue()) && !m_name.isLabel()) m_name.setValue(getDefaultAlertName());
                String email = Config.INSTANCE.email();
                // The email dialog appears only if the user has not suppressed it and value is 1
                // (value is cast to an Integer). It then also needs the list to hold exactly one
                // condition, or no email to be configured.
                if (!Suppressible.getDialogHidden(SharedDialogId.ALERT_EMAIL_ALERT) &&
                        (int)value == 1 && (m_conditionList.conditionsCount() == 1 || S.isNull(email))) {
                    m_provider.getActivity().showDialog(SharedDialogId.ALERT_EMAIL_ALERT);
                }
            }
            if (item == m_expires || item == m_conditionList) checkVisibility();
            // Turning Expires on makes the expiry row visible, so the form scrolls to the bottom;
            // a y of 10000 is past the content, and ScrollView clamps it to the end. The 1000 ms
            // delay lets the visibility check posted just before take effect first. When the view
            // has no handler yet, it scrolls at once.
            if (item == m_expires && m_expires.getValue()) {
                Handler h = m_root.getHandler();
                Runnable r = new Runnable() {
                    @Override public void run() {
                        m_root.smoothScrollTo(0, 10000);
                    }
                };
                if (h != null) h.postDelayed(r, 1000);
                else r.run();
            }
            // The provider re-evaluates its buttons after every reported change, including repeat
            // changes that do not mark anything new.
            m_provider.checkButtons();
        }
    };

    /**
     * The layout must contain every id used here: only yellow_wrapper is checked for null, and a
     * missing section header would throw. Each anonymous update() casts its data to AlertInfo.
     */
    public AlertEntryDataHolder(IAlertEditProvider provider) {
        this.m_provider = provider;
        final Activity activity = provider.getActivity();

        final View v = provider.findViewById(R.id.yellow_wrapper);
        if (v != null) {
            SemiGradient bgDraw = new SemiGradient(TwsColor.WATERMARK_GRAD_END, TwsColor.WATERMARK_GRAD_START);
            v.setBackgroundDrawable(bgDraw);
        }
        m_root = (ScrollView)provider.findViewById(R.id.ae_scroll);

        View conditions = provider.findViewById(R.id.condition_section_header);
        ((TextView)conditions.findViewById(R.id.section_header_label)).
                setText(L.getString(R.string.CONDITIONS));
        m_conditionHint = (TextView)conditions.findViewById(R.id.hint_text);
        m_conditionHint.setText(L.getString(R.string.LONG_CLICK));
        ((TextView)provider.findViewById(R.id.settings_section_header).findViewById(R.id.section_header_label)).
                setText(L.getString(R.string.SETTINGS));

        m_name = new AlertParamItemEditText(activity, null, provider.findViewById(R.id.name_holder),
                R.id.edit_name, R.id.name_value) {
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                setValue(iData.name());
            }
        };
        m_account = AccountOrderParamItem.createAccountOrderParamItem(activity, new ArrayList<Account>(),
                (LinearLayout) provider.findViewById(R.id.acc_holder), false);
        // Cancelled or PendingCancel wins over triggered, and triggered wins over active/inactive.
        // If all three are null, the text is left as it was. Colors are applied only when the info
        // carries them.
        m_statusBar = new OrderParamItemLabel(activity, provider.findViewById(R.id.status_value), R.id.status_value){
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                if (iData.fgColor() != null) label().setTextColor(TwsColor.parseColor(iData.fgColor()));
                if (iData.bgColor() != null) label().setBackgroundColor(TwsColor.parseColor(iData.bgColor()));
                if (iData.status() != null && (iData.status().equals("Cancelled") || iData.status().equals("PendingCancel"))) {
                    label().setText(L.getString(R.string.CANCELED));
                } else if (iData.triggered() != null && iData.triggered()) {
                    label().setText(L.getString(R.string.TRIGGERED));
                } else if (iData.active()!=null) {
                    label().setText(L.getString(
                            iData.active()? R.string.ACTIVE:R.string.INACTIVE));
                }
            }
        };
        m_conditionList = new AlertParamItemConditionsList(activity, new ArrayList<>(),
                provider.findViewById(R.id.condition_holder), R.id.condition_holder, m_callback);
        m_newCondition = new AlertNewConditionParamItem(provider, new ArrayList<ConditionType>(),
                provider.findViewById(R.id.new_condition_holder), R.id.spinner_condition_type);

        m_textMsg = new AlertParamItemMessageEditor(activity, provider.findViewById(R.id.text_message_holder),
                R.id.text_message_holder, R.id.text_message, m_callback) {
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                // This passes notifyCallback as false, so loading server data does not go through
                // the callback and mark the message as changed by the user.
                AlertEntryDataHolder.this.setMessage(iData.message(), iData.email(), false);
            }
        };
        m_outsideRth = new OrderParamItemYesNoSpinner(activity, provider.findViewById(R.id.orth_holder),
                R.id.spinner_orth, R.id.orth_value, m_callback) {
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                setValue(iData.outsideRTH());
            }
        };
        m_repeatable = new OrderParamItemYesNoSpinner(activity, provider.findViewById(R.id.repeatable_holder),
                R.id.spinner_repeatable, R.id.repeatable_value, m_callback) {
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                setValue(iData.repeatable());
            }
            @Override
            public void checkVisibility() {
                // The repeatable row is shown only when the conditions allow it. getAlertInfo also
                // sends repeatable as false while the row is hidden.
                setContainerVisible(m_conditionList.allowRepeatable());
            }
        };
        m_expires = new OrderParamItemYesNoSpinner(activity, provider.findViewById(R.id.expires_holder),
                R.id.spinner_expires, R.id.expires_value, m_callback) {
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                // Expires reads yes exactly when the alert's time-in-force equals the GTD key; any
                // other value, such as GTC, reads no.
                setValue(new Boolean(iData.tif().equals(TimeInForceToken.GTD.key())));
            }
        };
        m_expiry = new AlertDateTimeParamItem(activity, provider.findViewById(R.id.expiry_holder),
                R.id.button_expiry_date, R.id.button_expiry_time, R.id.expiry_value, m_callback) {
            @Override
            public void update(Object data) {
                AlertInfo iData = (AlertInfo) data;
                setValue(getObject(iData.expire()));
            }
            @Override
            public void checkVisibility() {
                // The expiry row tracks the Expires spinner, so it is hidden while Expires is no.
                setContainerVisible(m_expires.getValue());
            }
        };
        postInit();
    }

    /**
     * The account picker is editable only with more than one account; otherwise it is a label
     * showing the current account. It is hidden for free users and on tablet builds. The default
     * expiry is this moment one day later; for example, a form opened at 14:30 expires at 14:30
     * the next day.
     */
    private void postInit() {
        utils.ArrayList accounts = Control.instance().accounts();
        Account selectedAccount = Control.instance().account();
        if (accounts != null && accounts.size() > 1) {
            m_account.setLabel(false);
            ArrayList<Account> accountData = new ArrayList<>();
            for (int i = 0; i < accounts.size(); i++) accountData.add((Account)accounts.get(i));
            m_account.setData(accountData);
        } else m_account.setLabel(true);
        m_account.setValue(selectedAccount);
        m_account.setContainerVisible(!SharedFactory.getClient().isFreeUser() && !BuildId.IS_TABLET);
        m_newCondition.setData(new ArrayList<ConditionType>(Arrays.asList(ConditionType.getAllSupportedTypes())));
        m_newCondition.firstCondition(true); // set as first condition
        m_textMsg.setLabel(false);
        m_statusBar.setContainerVisible(false);
        m_expires.setValue(false);
        m_outsideRth.setValue(false);
        m_repeatable.setValue(false);
        Calendar exp = Calendar.getInstance();
        exp.add(Calendar.DATE, 1);
        m_expiry.setValue(exp); // default exp = now+1 day

        // This add order fixes the indices that getAlertFlags saves and restore applies, so
        // reordering or inserting items here misaligns restored flags.
        add(m_name);
        add(m_account);
        add(m_statusBar);
        add(m_conditionList);
        add(m_newCondition);
        add(m_textMsg);
        add(m_outsideRth);
        add(m_repeatable);
        add(m_expires);
        add(m_expiry);
    }

    public void addCondition(ConditionInfoParcelableWrapper ci, String logicBind) {
        m_conditionList.addRow(ci, logicBind);
    }

    public void changeCondition(int index, ConditionInfoParcelableWrapper ci) {
        m_conditionList.changeRow(index, ci);
    }

    /**
     * Only when notifyCallback is true does the editor report the change onward, where it counts
     * as a user edit.
     */
    public void setMessage(String message, String email, boolean notifyCallback) {
        m_textMsg.setValue(message);
        m_textMsg.setEmail(email);
        if (notifyCallback) m_textMsg.notifyCallback();
    }

    /**
     * Items the user has edited are skipped, so a refresh from the server does not overwrite
     * pending edits. The condition list is always refreshed. A null info just shows the form.
     */
    public void updateFormAlertInfo(AlertInfo info) {
        if (info != null) {
            for (AOrderParamItem<?> item: this) {
                if (item.changedByUser() && item != m_conditionList) continue;
                item.update(info);
            }
        }
        setVisible(true);
    }

    /**
     * sendmessage is true exactly when an email is present. An empty message is replaced by the
     * "$MESSAGE$" placeholder. Expires yes maps to GTD and no to GTC. Popup, audio and nonEditable
     * are always sent as false or empty.
     */
    public AlertInfo getAlertInfo() {
        AlertInfo info = new AlertInfo();
        info.account(m_account.getStringValue());
        info.conditions(m_conditionList.conditions());
        String email = m_textMsg.email();
        info.email(email);
        info.sendmessage(new Boolean(S.isNotNull(email)));
        info.expire(m_expiry.getStringValue());
        String message = m_textMsg.getValue();
        if (S.isNull(message)) message = "$MESSAGE$";
        info.message(message);
        info.name(m_name.getStringValue());
        info.outsideRTH(m_outsideRth.getValue());
        info.repeatable(m_repeatable.isVisible() && m_repeatable.getValue());
        info.tif(m_expires.getValue() ? TimeInForceToken.GTD.key() : TimeInForceToken.GTC.key());
        info.showPopup(new Boolean(false));
        info.playAudio("");
        info.nonEditable(new Boolean(false));
        return info;
    }


    /**
     * One flag per item in list order; if only the name was edited, the result is [true, false,
     * false, ...] with ten entries.
     */
    public boolean[] getAlertFlags() {
        boolean[] flags = new boolean[size()];
        for (int i = 0; i < size(); i++) {
            flags[i] = get(i).changedByUser();
        }
        return flags;
    }

    public ArrayList<Integer> getConditionFlags() {
        return m_conditionList.changedConditions();
    }

    public int getConditionIndex(ConditionInfoParcelableWrapper ci) {
        return m_conditionList.getConditionIndex(ci);
    }

    public void removeCondition(int index) {
        m_conditionList.removeCondition(index);
    }

    /**
     * With zero conditions, the picker shows only Add and the long-click hint is hidden. Otherwise
     * the And/Or buttons and the hint appear. Visibility of the dependent rows is then re-checked.
     */
    public void checkStates() {
        boolean b = m_conditionList.conditionsCount() == 0;
        m_newCondition.firstCondition(b);
        m_conditionHint.setVisibility(b? View.GONE:View.VISIBLE);
        checkVisibility();
    }

    /**
     * Used for an existing alert. Name, account, outside-RTH and repeatable become read-only
     * labels, the status bar appears, and the new-condition picker is hidden.
     */
    public void setAlertEditMode() {
        m_conditionHint.setText("");
        for (AOrderParamItem<?> item: this) {
            item.inEditMode(true);
        }
        m_name.setLabel(true);
        m_account.setLabel(true);
        m_statusBar.setContainerVisible(true);
        m_newCondition.setContainerVisible(false);
        m_outsideRth.setLabel(true);
        m_repeatable.setLabel(true);
    }

    public void destroy() {
        m_expiry.destroy();
    }

    /**
     * Flags are cleared before the update so that updateFormAlertInfo refreshes every item from
     * lastInfo instead of skipping the edited ones.
     */
    public void setAlertDone(AlertInfo lastInfo) {
        for (AOrderParamItem item: this) {
            item.setLabel(true);
        }
        resetChangedByUser();
        updateFormAlertInfo(lastInfo);
    }

    public void setVisible(boolean visible) {
        m_root.setVisibility(visible ? View.VISIBLE: View.GONE);
    }

    /**
     * When the view is attached, the check is posted to its handler so it runs after the current
     * change finishes. Otherwise it runs synchronously.
     */
    void checkVisibility() {
        Handler h = m_root.getHandler();
        if (h != null) h.post(m_visibilityChecker);
        else m_visibilityChecker.run();
    }

    private final Runnable m_visibilityChecker = new Runnable() {
        @Override public void run() {
            for (AOrderParamItem<?> item: AlertEntryDataHolder.this)
                item.checkVisibility();
            m_root.invalidate();
        }
    };

    public boolean isChangedByUser() {
        for (AOrderParamItem<?> item: this) {
            if (item.changedByUser()) return true;
        }
        return false;
    }

    public void resetChangedByUser() {
        for (AOrderParamItem<?> item: this) {
            item.changedByUser(false);
            item.invalidate();
        }
    }

    /**
     * The saved AlertInfo is loaded first, then the saved flags are put back by list index, so the
     * flags mark what the user had edited. The subscription's saved data is cleared last, so it is
     * applied only once.
     */
    public void restore(IAlertEditorSubscription subscription) {
        updateFormAlertInfo(subscription.savedInstance());
        boolean[] flags = subscription.alertChangedFlags();
        if (flags != null) {
            for (int i = 0; i < this.size(); i++) {
                AOrderParamItem<?> item = get(i);
                item.changedByUser(flags[i]);
                item.invalidate();
            }
        }
        ArrayList<Integer> conditionFlags = subscription.conditionChangedFlags();
        if (conditionFlags != null) {
            m_conditionList.changedConditions(conditionFlags);
            m_conditionList.invalidate();
        }
        subscription.clearSavedData();
    }

    /**
     * The name comes from the first condition. For price, the contract description is cut at the
     * first space, for example "XYZ STK" gives "XYZ"; a leading space (index 0) keeps the whole
     * text. Margin gives "Margin". Trade joins the formatted conidEx and value with a space. Other
     * types, or no conditions, give an empty string.
     */
    private String getDefaultAlertName() {
        String ret = "";
        utils.ArrayList conditions = m_conditionList.conditions();
        if (conditions != null && !conditions.isEmpty()) {
            AlertInfo.ConditionInfo cInfo = (AlertInfo.ConditionInfo) conditions.get(0);
            int type = cInfo.type();
            if (type == ConditionType.CONDITION_PRICE.key()) {
                ret = cInfo.contractDescription();
                int index = ret.indexOf(' ');
                if (index > 0) ret = ret.substring(0, index);
            } else if (type == ConditionType.CONDITION_MARGIN.key()) {
                ret = "Margin";
            } else if (type == ConditionType.CONDITION_TRADE.key()) {
                ret = AlertInfo.formatUnderlyingExchange(cInfo.conidEx()) + " " + AlertInfo.formatUnderlyingExchange(cInfo.value());
            }
        }
        return ret;
    }
}
