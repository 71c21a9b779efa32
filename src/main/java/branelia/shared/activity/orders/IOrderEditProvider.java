/*
 * Callbacks an order entry screen gives to its order parameter items: its activity, views, record
 * and side, plus hooks for a submitted order, order rules, TIF conflicts, refresh from order data,
 * transmit-lock release and button checks.
 */
package branelia.shared.activity.orders;

import alerts.AlertInfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import control.Record;

import orders.OrderRulesResponse;

import branelia.shared.md.IRecordLisenable;

public interface IOrderEditProvider {
   void onOrderSubmited( Long orderId);
   void processOrderRules( OrderRulesResponse ors);
   Activity getActivity();
   void confirmTifAndConflictedOrderType( OrderEntryDataHolder.TifAndCoflictedOrderTypeHolder holder) ;
   IRecordLisenable getRecordLisenable();
   View findViewById( int id);
   ViewGroup contentView();
   char side();
   String constLogicOR();
   void updateFromOrderData();
   void mTaAdapterApplyDefaults( AlertInfo alert);
   void clearTransmitLock();
   Record getRecord();
   void checkButtons();
}
