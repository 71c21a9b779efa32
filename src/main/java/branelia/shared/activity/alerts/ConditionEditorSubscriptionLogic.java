/*
 * Holds the state behind a condition editor: the chosen contract and its description, a price and
 * a percent, and the order rules fetched for that contract. Choosing a contract through
 * setConidExchIfNull or selectedContract calls doRequestRules, which shows the hourglass and asks
 * Control for rules. The callback drops replies for a contract no longer selected, stores the
 * response and starts a single-pass UI state. That state sets the price from the rules and then
 * calls the provider's processPriceRules. init must run before any contract is chosen, because the
 * request path and showMessage use the three UI states it builds.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;

import control.Control;
import control.PriceRule;

import java.util.Objects;

import orders.IOrderRulesProcessor;
import orders.OrderRulesResponse;

import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

import utils.S;
import utils.StringUtils;

public class ConditionEditorSubscriptionLogic {
    private final StatefullSubscription<?> m_baseSubscription;
    private IConditionEditProvider m_provider;

    private String m_conidExch;
    private String m_contractDetails;
    private Double m_priceValue;
    private Integer m_percent;
    // price for edit is non-null only for the time from start edit
    // until rules being obtained once rules are obtained it's set to null
    private String m_priceForEdit;
    /**
     * False while a rules request is pending; set true only when showImpl applies a received rule.
     */
    private boolean m_priceRulesProcessed = false;

    private OrderRulesResponse m_orderRule;

    public String conidExch() { return m_conidExch; }
    public String contractDetails() { return m_contractDetails; }
    public boolean priceRulesProcessed() { return m_priceRulesProcessed; }
    /**
     * An unset price reads as 0 and an unset percent as 10; m_percent stays null until first set,
     * which setPercentIfNull relies on.
     */
    public double priceValue() { return m_priceValue != null ? m_priceValue.doubleValue() : 0; }
    public int percent() { return m_percent != null ? m_percent : 10; }
    /**
     * Returns null until a rules response arrives, so getStepForPrice and getPrice need loaded
     * rules.
     */
    public PriceRule rule() { return m_orderRule == null ? null : m_orderRule.getPriceRule(); }
    public void priceValue(double value) { m_priceValue = value; }
    public void percent(int value) { m_percent = value; }

    private StatefullSubscription.HourglassState m_hourglassState;
    private StatefullSubscription.SinglePassUiState m_orderRulesProcessState;
    private StatefullSubscription.SyncMessageState m_message;
    
    public ConditionEditorSubscriptionLogic(StatefullSubscription<?> baseSubscription, IConditionEditProvider provider) {
        m_baseSubscription = baseSubscription;
        m_provider = provider;
    }

    public void init() {
        // When run, the runnable finishes the provider's activity if the provider still returns
        // one.
        m_hourglassState = m_baseSubscription.new HourglassState(true,
                new Runnable() {
                    @Override
                    public void run() {
                        if (activity() != null)
                            activity().finish();
                    }
                });

        m_orderRulesProcessState = ((StatefullSubscription) m_baseSubscription)
                .new SinglePassUiState() {
                    @Override protected void showImpl() {
                        // Nothing is applied while no rule has been received.
                        if (m_orderRule == null)
                            return;
                        m_priceRulesProcessed = true;
                        // A price passed to setConidExchIfNull wins over the rule's limit price
                        // for the first response only; clearing it makes later loads, such as
                        // after selectedContract, take limitPrice.
                        if (m_priceForEdit != null) {
                            m_priceValue = rule().getPrice(m_priceForEdit).value();
                            m_priceForEdit = null;
                        }
                        else
                            m_priceValue = m_orderRule.limitPrice();
                        m_provider.processPriceRules();
                    }
                };

        m_message = m_baseSubscription.new SyncMessageState();
    }

    public double getStepForPrice(double price) {
        // Takes the response's increment for this price and converts it through the price rule;
        // rules must be loaded, since rule() is null before then.
        return rule().getPriceIncrement(m_orderRule.priceIncrementForPrice(price)).value();
    }

    public void setPercentIfNull(int percent) {
        if (m_percent == null)
            m_percent = percent;
    }

    public void setConidExchIfNull(String conidExch, String details, String price) {
        // Only the first call has effect; later calls leave the contract, details and pending
        // price unchanged.
        if (m_conidExch == null) {
            m_conidExch = conidExch;
            m_contractDetails = details;
            m_priceForEdit = price;
            doRequestRules();
        }
    }
    public void selectedContract(ContractSelectedParcelable csp) {
         m_conidExch = csp.conidExch();
         m_contractDetails = csp.quoteItem().description1();
         // The first branch falls back to the underlying; otherwise a present second description
         // is appended after a space, so "X" and "Y" become "X Y".
         if (S.isNull(m_contractDetails))
             m_contractDetails = csp.quoteItem().underlying();
         else if (S.isNotNull(csp.quoteItem().description2()))
             m_contractDetails = StringUtils.concatAll(m_contractDetails, " ", csp.quoteItem().description2());
         // Clearing the old rule is required, because doRequestRules returns early while any rule
         // is held.
         m_orderRule = null;
         doRequestRules();
     }

    public void showMessage(String message) {
        m_message.showMessage(message);
    }

    private void doRequestRules() {
        // No request without a contract, and none while rules are already held.
        if (m_conidExch == null || m_orderRule != null)
            return;
        m_hourglassState.startAction();
        m_priceRulesProcessed = false;
        requestOrderRules(m_conidExch);
    }

    private String m_requestId;

    private void requestOrderRules(final String conidExch) {
        // Cancels any outstanding request before issuing a new one, so m_requestId tracks only the
        // latest.
        Control.instance().removeCommand(m_requestId);
        m_requestId = Control.instance().requestRules(conidExch, 'B',
            new IOrderRulesProcessor() {
                @Override public void onOrderRules(OrderRulesResponse response) {
                    m_requestId = null;
                    // A late reply for a contract that has since been replaced is ignored, and the
                    // hourglass stays until the current request answers.
                    if (!conidExch.equals(m_conidExch))
                        return;
                    m_baseSubscription.clearStateSync(m_hourglassState);
                    m_orderRule = response;
                    ConditionEditorSubscriptionLogic.this.processOrderRules();
                }
                @Override
                public void fail(String reason) {
                    // Failure reports the reason through the message state; m_priceRulesProcessed
                    // stays false.
                    m_requestId = null;
                    S.err("Oreder rules request failed:" + reason);
                    m_message.showMessage(reason);
                }
            });
    }

    private void processOrderRules() {
        m_orderRulesProcessState.startAction();
    }

    public String getPrice() {
        // Formats the current price through the rule, using 0 when no price is set.
        return rule().getPrice(priceValue()).toString();
    }

    private Activity activity() {
        return m_provider.getActivity();
    }

    /**
     * showImpl and the hourglass runnable read m_provider when they run, so they use the
     * replacement.
     */
    public void setProvider(IConditionEditProvider provider) {
        m_provider = provider;
    }
}
