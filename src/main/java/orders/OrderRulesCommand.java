/*
 * Turns a successful order-rules reply into an OrderRulesResponse and hands it to the processor,
 * or forwards the failure text. The processor reference is dropped after the first outcome, so
 * each command delivers a single result.
 */
package orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class OrderRulesCommand extends BaseOkFailCommand {

  private IOrderRulesProcessor m_processor;

  public OrderRulesCommand( IOrderRulesProcessor processor) {
    m_processor = processor;
  }

  @Override
  protected void ok( MessageProxy message) {
    OrderRulesResponse reply = OrderRulesResponse.parseMessage( message);
    m_processor.onOrderRules( reply);
    m_processor = null;
  }

  @Override
  protected void fail( String msg) {
    m_processor.fail( msg);
    m_processor = null;
  }
}
