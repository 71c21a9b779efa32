/*
 * Holds option chain state in a StatefullSubscription that can outlive one activity instance.
 * Almost every method hands off to the nested ContractsFinishedLogic. preBind and postUnbind cast
 * the bound activity to OptionChainActivity, and binding also swaps the logic's provider for one
 * wrapping the new activity. ContractsFinishedLogic sends finished contract selections to a
 * waiting query subscription, back to the quotes screen, or to dialog 37.
 */
package branelia.activity.combo;

import android.app.Activity;
import android.content.Intent;

import combo.OptionChainLegData;
import combo.SelectedLegsModel;

import contract.Right;

import control.Record;

import java.util.List;

import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.ActivityStackCollapser.CollapseResultData;
import branelia.activity.base.BaseActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.combo.IOptionChainProvider;
import branelia.shared.activity.combo.IOptionChainSubscription;
import branelia.shared.activity.combo.OptionChainPage;
import branelia.shared.activity.combo.OptionChainPageTracker;
import branelia.shared.activity.combo.OptionChainRow;
import branelia.shared.activity.combo.OptionChainSubscriptionLogic;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.activity.selectcontract.IQueryContractSubscription;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.md.RecordListener;
import branelia.util.RootActivityDescription;

import utils.ArrayList;
import utils.S;

public class OptionChainSubscription extends StatefullSubscription implements IOptionChainSubscription {
    private final OptionChainSubscriptionLogic logic;

    public OptionChainSubscription(OptionChainActivity activity, String conidExchange, String symbol, Record record) {
        // The key comes from createSubscriptionKey, the same key OptionChainActivity searches with
        // locateSubscriptionByOwnKey, so a later instance finds this subscription.
        super(activity.createSubscriptionKey());
        // This object is passed twice, once as owner and once as the StatefullSubscription the
        // base logic uses.
        logic = new ContractsFinishedLogic(this, this, new OptionChainProvider(activity), conidExchange, symbol, record);
    }

    protected void subscribe() {
        logic.subscribe();
    }

    protected void unsubscribe() {
        logic.unsubscribe();
    }

    public void resubscribe() {
        // The base class resubscribes first, then the logic.
        super.resubscribe();
        logic.resubscribe();
    }

    protected void preBindActivity(OptionChainActivity activity) {
        // The provider is replaced before preBind, so the logic's later calls reach the newly
        // bound activity and not an earlier, destroyed one.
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
     * The cast throws ClassCastException if any other activity type is unbound here.
     */
    protected void postUnbind(Activity activity) {
        postUnbindActivity((OptionChainActivity)activity);
    }

    protected void preBind(Activity activity) {
        preBindActivity((OptionChainActivity)activity);
    }

    static class ContractsFinishedLogic extends OptionChainSubscriptionLogic {
        final OptionChainSubscription subscription;

        /**
         * Refills m_lastContractList with each parcel's quote item, then routes the selection. A
         * defined target with a query subscription receives it and the activity finishes.
         * Otherwise a quotes root screen gets it through a stack collapse, and failing both,
         * dialog 37 is shown. breakLoopFlag cuts the list to one item and lets control fall
         * through to the later routes too.
         */
        protected void onContractsFinished(ContractSelectedParcelable parcelables[]) {
            boolean breakLoop = OptionChainActivity.breakLoopFlag;
            RootActivityDescription description = RootActivityDescription.rootActivity();
            boolean rootIsQuotes;
            if(description != null && S.equals(description.rootActivityClass(), QuotesActivity.class))
                rootIsQuotes = true;
            else
                rootIsQuotes = false;
            m_lastContractList.clear();
            int i = 0;
            // With three parcels and breakLoop false, all three quote items are added. With
            // breakLoop true, one item is added and sDisplayFlag flips once. With zero parcels the
            // list stays empty and the flag is untouched.
            do {
                if(i >= parcelables.length)
                    break;
                m_lastContractList.add(parcelables[i].quoteItem());
                i++;
                if(breakLoop) {
                    BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
                    break;
                }
            } while(true);
            // Null when no activity is bound, which skips both the target and dialog routes.
            Activity activity = m_statefullSubscription.activity();
            if(activity != null && m_provider.targetActivityIsDefined()) {
                IQueryContractSubscription querySubscription = SharedFactory.getSubscriptionMgr().queryContractSubscription();
                if(querySubscription != null) {
                    // A single parcel is passed on its own, and the whole array is passed as well
                    // only under breakLoop.
                    if(parcelables.length == 1) {
                        querySubscription.finalContractSelected(parcelables[0]);
                        if(breakLoop)
                            querySubscription.finalContractSelected(parcelables);
                    } else {
                        querySubscription.finalContractSelected(parcelables);
                    }
                    // The activity finishes with RESULT_OK only when a query subscription exists.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                // Without breakLoop this returns even when no query subscription was found, so the
                // quotes and dialog routes are skipped.
                if(!breakLoop)
                    return;
            }
            if(rootIsQuotes) {
                if(activity == null)
                    return;
                Intent intent = new Intent();
                if(parcelables.length == 1) {
                    intent.putExtra("branelia.contractdetails.data", parcelables[0]);
                    if(breakLoop)
                        intent.putExtra("branelia.contractdetails.data.bulk", parcelables);
                } else {
                    // Two or more parcels go only under the bulk key.
                    intent.putExtra("branelia.contractdetails.data.bulk", parcelables);
                }
                // The request code 1 and this Intent are delivered when the stack is collapsed
                // back to the quotes activity.
                ActivityStackCollapser.CollapseResultData resultData = new ActivityStackCollapser.CollapseResultData(intent, 1);
                ActivityStackCollapser.instance().collapseTo(activity, SharedFactory.getClassProvider().getQuotesActivity(), resultData);
                if(!breakLoop)
                    return;
            }
            // The dialog built for 37 in PhoneOptionChainLogic lists m_lastContractList, which was
            // filled above.
            if(activity != null) {
                activity.showDialog(37);
            }
        }


        ContractsFinishedLogic(OptionChainSubscription owner, StatefullSubscription statefullSubscription, IOptionChainProvider provider, String conidExchange, String symbol, Record record) {
            // statefullSubscription is the same object as owner when built from
            // OptionChainSubscription.
            super(statefullSubscription, provider, conidExchange, symbol, record);
            subscription = owner;
        }
    }
}
