/*
 * Subscription side of order entry: rules, config, selected price and account, price validation,
 * trading with or without confirmation, the transmit state and lock, and the dialogs and submit
 * processor that report the outcome.
 */
package branelia.shared.activity.alrafen;

import android.app.Dialog;

import orders.OrderRulesResponse;

import branelia.shared.activity.orders.OrderSubmitProcessor;

public interface IAlraFenOrderEntrySubscription {
    OrderRulesResponse orderRules();
    AlraFenEntryConfig config();
    double selectedPrice();
    void selectedPrice(double spinnerPrice);
    boolean validatePrice(double spinnerPrice);
    
    void setInTransmitState();
    void clearTransmitLock();
    void onTrade(int operation, boolean needsConfirmation);
    OrderSubmitProcessor orderSubmitProcessor();
    Dialog confirmationDialog();
    Dialog warningDialog();
    
    void account(String account);
    String account();
}
