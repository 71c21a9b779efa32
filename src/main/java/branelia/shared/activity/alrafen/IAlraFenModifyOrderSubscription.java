/*
 * Gives the modify order flow its dialogs, selected price, order rules, submit processor and price
 * validation, plus the call that transmits a new price for an order.
 */
package branelia.shared.activity.alrafen;

import android.app.Dialog;

import orders.OrderRulesResponse;

import branelia.shared.activity.orders.OrderSubmitProcessor;

public interface IAlraFenModifyOrderSubscription {
    Dialog confirmationDialog();
    Dialog warningDialog();
    double selectedPrice();
    void selectedPrice(double p);
    OrderRulesResponse orderRules();
    OrderSubmitProcessor orderSubmitProcessor();
    boolean validatePrice(double spinnerPrice);
    
    void setInTransmitState();
    void transmitOrderModification(Long orderId, double newPrice);
}
