package branelia.activity.combo;

import android.app.Activity;
import android.content.Intent;

import control.Record;

import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.ActivityStackCollapser.CollapseResultData;
import branelia.activity.base.BaseActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.combo.IOptionChainProvider;
import branelia.shared.activity.combo.OptionChainSubscriptionLogic;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.activity.selectcontract.IQueryContractSubscription;
import branelia.shared.interfaces.SharedFactory;
import branelia.util.RootActivityDescription;

import utils.S;

class OptionChainSubscription$1 extends OptionChainSubscriptionLogic {
    final OptionChainSubscription subscription;

    /**
     * Hands the selected contracts on in this order: to the query-contract subscription when a
     * target activity is defined, then back to the quotes screen when it is the root, then into
     * dialog 37.
     */
    protected void onContractsFinished(ContractSelectedParcelable parcelables[]) {
        boolean breakLoop = OptionChainActivity.breakLoopFlag;
        RootActivityDescription description = RootActivityDescription.rootActivity();
        boolean rootIsQuotes;
        if(description != null && S.equals(description.rootActivityClass(), QuotesActivity.class))
            rootIsQuotes = true;
        else
            rootIsQuotes = false;
        // The list is cleared first so it never keeps items from an earlier batch. Dialog 37 reads
        // it.
        m_lastContractList.clear();
        int i = 0;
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
        Activity activity = m_statefullSubscription.activity();
        if(activity != null && m_provider.targetActivityIsDefined()) {
            IQueryContractSubscription querySubscription = SharedFactory.getSubscriptionMgr().queryContractSubscription();
            if(querySubscription != null) {
                // A single contract is passed as one item. Zero or several are passed as an array.
                if(parcelables.length == 1) {
                    querySubscription.finalContractSelected(parcelables[0]);
                    if(breakLoop)
                        querySubscription.finalContractSelected(parcelables);
                } else {
                    querySubscription.finalContractSelected(parcelables);
                }
                // -1 is Activity.RESULT_OK.
                activity.setResult(-1);
                activity.finish();
            }
            if(!breakLoop)
                return;
        }
        if(rootIsQuotes) {
            // With no bound activity there is nothing to collapse from.
            if(activity == null)
                return;
            Intent intent = new Intent();
            // One contract goes under the data key, and zero or several go under the bulk key.
            if(parcelables.length == 1) {
                intent.putExtra("branelia.contractdetails.data", parcelables[0]);
                if(breakLoop)
                    intent.putExtra("branelia.contractdetails.data.bulk", parcelables);
            } else {
                intent.putExtra("branelia.contractdetails.data.bulk", parcelables);
            }
            ActivityStackCollapser.CollapseResultData resultData = new ActivityStackCollapser.CollapseResultData(intent, 1);
            ActivityStackCollapser.instance().collapseTo(activity, SharedFactory.getClassProvider().getQuotesActivity(), resultData);
            if(!breakLoop)
                return;
        }
        if(activity != null) {
            // 37 matches the id that PhoneOptionChainLogic.onCreateDialog builds from
            // lastContractList.
            activity.showDialog(37);
        }
    }


    OptionChainSubscription$1(OptionChainSubscription owner, StatefullSubscription statefullSubscription, IOptionChainProvider provider, String conidExchange, String symbol, Record record) {
        super(statefullSubscription, provider, conidExchange, symbol, record);
        subscription = owner;
    }
}
