/*
 * Holds the state of one condition being edited in a ConditionEditorSubscriptionLogic: the price
 * rule, percent, price value, contract identity and details. ConditionEditActivity and its logic
 * read and write that state through this object. The constructor registers the subscription with
 * SubscriptionMgr, then builds and initializes the logic with the given provider. subscribe and
 * unsubscribe do nothing here.
 */
package branelia.activity.alerts;

import control.PriceRule;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.ConditionEditorSubscriptionLogic;
import branelia.shared.activity.alerts.IConditionEditProvider;
import branelia.shared.activity.alerts.IConditionEditorSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

public class ConditionEditorSubscription extends StatefullSubscription implements IConditionEditorSubscription {
    private final ConditionEditorSubscriptionLogic logic;

    @Override public boolean priceRulesProcessed() { return logic.priceRulesProcessed(); }
    @Override public PriceRule rule() { return logic.rule(); }
    @Override public int percent() { return logic.percent(); }
    @Override public String conidExch() { return logic.conidExch(); }
    @Override public double priceValue() { return logic.priceValue(); }
    @Override public String contractDetails() { return logic.contractDetails(); }
    @Override public void priceValue(double val) { logic.priceValue(val); }
    @Override public void percent(int val) { logic.percent(val); }
    
    public ConditionEditorSubscription(BaseSubscription.SubscriptionKey key, IConditionEditProvider provider) {
        super(key);
        // Registration happens before the logic exists, so the logic field is still null at the
        // moment SubscriptionMgr receives this object.
        SubscriptionMgr.setSubscription(this);
        
        this.logic = new ConditionEditorSubscriptionLogic(this, provider);
        // init runs only after the logic is fully constructed with both this subscription and the
        // provider.
        logic.init();
    }

    /**
     * This subscription has no data feed to start or stop, so both hooks are empty.
     */
    @Override protected void subscribe() {}
    @Override protected void unsubscribe() {}
    @Override public double getStepForPrice(double p) { return logic.getStepForPrice(p); }
    @Override public void setPercentIfNull(int percent) { logic.setPercentIfNull(percent); }
    @Override public void setConidExchIfNull(String conid, String primExch, String desc) { logic.setConidExchIfNull(conid, primExch, desc); }
    @Override public void showMessage(String msg) { logic.showMessage(msg); }
    @Override public void selectedContract(ContractSelectedParcelable csp) { logic.selectedContract(csp); }
    @Override public String getPrice() { return logic.getPrice(); }
    
    /**
     * Replaces the provider given to the constructor. ConditionEditActivity calls it when it
     * reuses an existing subscription from a new activity instance.
     */
    public void setProvider(IConditionEditProvider provider) {
        logic.setProvider(provider);
    }
}
