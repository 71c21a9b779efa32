/*
 * Keeps a store of order records built from live-order replies and manages one live-orders
 * subscription at a time. requestLiveOrders sets the listener and sends a request whose
 * OrdersCommand routes replies back to onOrders. onOrders hands each reply to the base class's
 * updateOrders. m_requestId holds the id of the most recent request, so each new request first
 * drops the command registered under the previous id. unsubscribeLiveOrders sends a request with
 * an empty account and -1 flags through a one-off processor that clears that id and command on
 * either outcome. checkHaltedIfNeeded reports halted contracts to Control.
 */
package orders;

import account.Account;

import contract.ConidEx;

import control.Control;

import java.util.Enumeration;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.AbstractStorage;
import utils.ArrayList;
import utils.BaseDataRecord;
import utils.S;
import utils.StringUtils;

public class OrdersStorage extends AbstractStorage implements IOrdersProcessor {
  /**
   * Returned by getRequiredFields for the base class; CONIDEX is the only entry.
   */
  private static final  ArrayList REQUIRED_FIELDS = new ArrayList(new Object[] {FixTags.CONIDEX});
  /**
   * Id of the last request sent; it is null only after an unsubscribe reply or failure has been
   * handled.
   */
  private String        m_requestId;
  
  @Override
  protected BaseDataRecord createDataRecord(BaseMessage order) {
    return new OrderDataRecord(order);
  }
  private Control control() {
    return Control.instance();
  }
  @Override
  public void fail(String reason) {
    S.err("requestLiveOrders fail: " + reason);
  }
  @Override
  protected ArrayList getRequiredFields() {
    return REQUIRED_FIELDS;
  }
  @Override
  public void onOrders(OrdersReplyMessage message) {
    if (S.extLogEnabled()) S.log(StringUtils.concatAll("requestLiveOrders OK: ", message));
    ArrayList orders = message.orders();
    int len = orders.size();
    if (S.extLogEnabled()) S.log(StringUtils.concatAll(" Received ", Integer.toString(len), " orders records"));
    
    updateOrders(message);
  }
  private void requestLiveOrdersInt(String accountId, ConidEx conidEx, boolean allOrders, String symbol, long oiDataFlags, long dataFlags, IOrdersProcessor processor) {
    // Dropping the earlier command before sending means replies to an older request are no longer
    // routed to a processor.
    control().removeCommand(m_requestId);
    final BaseMessage message = OrdersMessage.createRequest(accountId, conidEx, allOrders, symbol, oiDataFlags, dataFlags);
    final OrdersCommand command = new OrdersCommand(processor);
    m_requestId = control().sendMessage(message, command);
  }
  public void requestLiveOrders(Account account, ConidEx conidEx, boolean allOrders, String symbol, long oiDataFlags, long dataFlags, IOrdersListener listener) {
    listener(listener);
    final String accountId = account.account();
    requestLiveOrdersInt(accountId, conidEx, allOrders, symbol, oiDataFlags, dataFlags, this);
  }
  public void unsubscribeLiveOrders() {
    // Empty account, null contract and -1 flags form the unsubscribe request; its processor cleans
    // up the same way whether the reply succeeds or fails.
    requestLiveOrdersInt("", null, false, null, -1, -1, new IOrdersProcessor() {
      @Override
      public void fail(String reason) {
        clean();
        S.err("unsubscribeLiveOrders fail: " + reason);
      }
      @Override
      public void onOrders(OrdersReplyMessage message) {
        clean();
        if (S.extLogEnabled()) S.log("unsubscribeLiveOrders OK");
      }
      private void clean() {
        Control.instance().removeCommand(m_requestId);
        m_requestId = null;
        Control.instance().unsetCommand(new OrdersCommand(null));
      }
    });
    // The listener is detached as soon as the request is sent, without waiting for the unsubscribe
    // reply.
    listener(null);
  }
  
  @Override
  protected void checkHaltedIfNeeded(Object orderId) {
    // A non-null id must be a Long; any other type throws ClassCastException.
    final Long longOrdId = orderId != null ? (Long) orderId : null;
    if (longOrdId != null) {
      // With an id, only that record is checked; a missing record comes back null and
      // checkRecordForHalted ignores it.
      checkRecordForHalted((OrderDataRecord) getOrderData(longOrdId));
      return;
    }
    // A null id means every stored record is checked.
    final Enumeration iterator = m_orders.elements();
    while (iterator.hasMoreElements()) {
      checkRecordForHalted((OrderDataRecord) iterator.nextElement());
    }
  }
  private void checkRecordForHalted(OrderDataRecord record) {
    if (record != null && record.halted()) {
      final int conId = StringUtils.parseConid(record.conidExch());
      // Records whose conid cannot be parsed from conidExch are skipped and not reported.
      if (!S.isNull(conId)) {
        control().onContractHalted(conId, record.symbol());
      }
    }
  }
}
