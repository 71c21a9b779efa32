/*
 * Handles replies to an order status request. On success it wraps the reply in an
 * OrderStatusMessage, fills it from the reply's tags and passes it to the processor. Failures and
 * timeouts are forwarded as they are. The processor is kept for the command's whole life, so one
 * command can deliver more than one reply.
 */
package orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class OrderStatusCommand extends BaseOkFailCommand {

  private final IOrderStatusProcessor m_processor;
  private final boolean m_subscribe;

  public boolean isSubscribe() {
    return m_subscribe;
  }

  public OrderStatusCommand( IOrderStatusProcessor processor, boolean subscribe) {
    m_processor = processor;
    m_subscribe = subscribe;
  }

  @Override
  protected void ok( MessageProxy message) {
    OrderStatusMessage detailsMessage = new OrderStatusMessage( message);
    // The message must be filled before it is handed to the processor, which reads the parsed
    // fields.
    OrderStatusFields.parseMessage( message, detailsMessage);
    m_processor.onOrderStatus( detailsMessage);
  }

  @Override
  protected void fail( String reason) {
    m_processor.fail( reason);
  }

  @Override
  public void failOnTimeout() {
    m_processor.failOnTimeout();
  }
}
