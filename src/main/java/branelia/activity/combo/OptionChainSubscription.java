package branelia.activity.combo;

import android.app.Activity;

import combo.OptionChainLegData;
import combo.SelectedLegsModel;

import contract.Right;

import control.Record;

import java.util.List;

import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.combo.IOptionChainSubscription;
import branelia.shared.activity.combo.OptionChainPage;
import branelia.shared.activity.combo.OptionChainPageTracker;
import branelia.shared.activity.combo.OptionChainRow;
import branelia.shared.activity.combo.OptionChainSubscriptionLogic;
import branelia.shared.md.RecordListener;

import utils.ArrayList;

/**
 * Kept across activity instances under the key from createSubscriptionKey. All behaviour is passed
 * on to an OptionChainSubscriptionLogic subclass.
 */
public class OptionChainSubscription extends StatefullSubscription implements IOptionChainSubscription {
    private final OptionChainSubscriptionLogic logic;

    public OptionChainSubscription(OptionChainActivity activity, String conidExchange, String symbol, Record record) {
        // The key is SubscriptionMgr.OPTION_CHAIN, so a later activity finds this instance again.
        super(activity.createSubscriptionKey());
        // This provider points at the constructing activity and is replaced on every bind.
        logic = new OptionChainSubscription$1(this, this, new OptionChainProvider(activity), conidExchange, symbol, record);
    }

    protected void subscribe() {
        logic.subscribe();
    }

    protected void unsubscribe() {
        logic.unsubscribe();
    }

    public void resubscribe() {
        // Base state is resubscribed before the logic.
        super.resubscribe();
        logic.resubscribe();
    }

    protected void preBindActivity(OptionChainActivity activity) {
        // A fresh provider is set before preBind so the logic, including preBind itself, reaches
        // the activity now bound rather than the one that created the subscription.
        logic.setProvider(new OptionChainProvider(activity));
        logic.preBind(activity);
    }

    protected void postUnbindActivity(OptionChainActivity activity) {
        logic.postUnbind(activity);
    }

    public void addToWatchlist() {
        logic.addToWatchlist();
    }

    public boolean changeMode() {
        return logic.changeMode();
    }

    public void clearSelection() {
        logic.clearSelection();
    }

    public boolean comboBuilderExpanded() {
        return logic.comboBuilderExpanded();
    }

    public void comboBuilderExpanded(boolean expanded) {
        logic.comboBuilderExpanded(expanded);
    }

    public void finishComboPlacing() {
        logic.finishComboPlacing();
    }

    public OptionChainRow getAddStockLegRow() {
        return logic.getAddStockLegRow();
    }

    public boolean isInComboBuilderMode() {
        return logic.isInComboBuilderMode();
    }

    public boolean isStkLegAllowed() {
        return logic.isStkLegAllowed();
    }

    public List lastContractList() {
        return logic.lastContractList();
    }

    public String lastError() {
        return logic.lastError();
    }

    public SelectedLegsModel legsSelectionModel() {
        return logic.legsSelectionModel();
    }

    public String mktDataAvailability() {
        return logic.mktDataAvailability();
    }

    public boolean onLegClick(OptionChainLegData data, Right right, String strike) {
        return logic.onLegClick(data, right, strike);
    }

    public OptionChainPageTracker pageTracker() {
        return logic.pageTracker();
    }

    public RecordListener recordListener() {
        return logic.recordListener();
    }

    public void recordListener(RecordListener listener) {
        logic.recordListener(listener);
    }

    public void requestLegDetails(OptionChainPage page, ArrayList list) {
        logic.requestLegDetails(page, list);
    }

    public void requestStrikes(OptionChainPage page) {
        logic.requestStrikes(page);
    }

    public void setFooterHeight(int height) {
        logic.setFooterHeight(height);
    }

    public boolean setSelectedExpiry(String expiry) {
        return logic.setSelectedExpiry(expiry);
    }

    public void viewQuoteDetails() {
        logic.viewQuoteDetails();
    }

    /**
     * These base-class hooks cast to OptionChainActivity, so any other activity bound here throws
     * ClassCastException.
     */
    protected void postUnbind(Activity activity) {
        postUnbindActivity((OptionChainActivity)activity);
    }

    protected void preBind(Activity activity) {
        preBindActivity((OptionChainActivity)activity);
    }
}
