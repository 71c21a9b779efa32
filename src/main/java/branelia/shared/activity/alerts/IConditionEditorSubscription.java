/*
 * Declares the condition editor subscription, whose methods ConditionEditorSubscriptionLogic has
 * with matching signatures: contract, price and percent accessors, contract selection, price step
 * and formatting, and messages.
 */
package branelia.shared.activity.alerts;

import control.PriceRule;

import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

public interface IConditionEditorSubscription {
    String conidExch();
    String contractDetails();
    double priceValue();
    PriceRule rule();
    void selectedContract(ContractSelectedParcelable csp);
    double getStepForPrice(double price);
    String getPrice();
    void priceValue(double value);
    int percent();
    void setPercentIfNull(int percent);
    void percent(int value);
    /**
     * In ConditionEditorSubscriptionLogic only the first call with a contract takes effect.
     */
    void setConidExchIfNull(String conidExch, String details, String price);
    boolean priceRulesProcessed();
    void showMessage(String message);

}
