/*
 * Command for the orders type that wraps each successful reply in an OrdersReplyMessage and passes
 * it to its processor. Failure reasons go to the same processor. It declares the continuous and
 * single-type command interfaces and reports orders as its typeId.
 */
package orders;

import command.BaseOkFailCommand;
import command.IContinuousCommand;
import command.ISingleTypeCommand;

import messages.MessageProxy;

public class OrdersCommand extends BaseOkFailCommand implements IContinuousCommand, ISingleTypeCommand {
    private final IOrdersProcessor m_processor;

    public OrdersCommand(IOrdersProcessor processor) {
        m_processor = processor;
    }

    @Override
    protected void ok(MessageProxy message) {
        m_processor.onOrders(new OrdersReplyMessage(message));
    }

    @Override
    protected void fail(String reason) {
        m_processor.fail(reason);
    }

    @Override
    public String toString() {
        return "OrdersCommand[" + hashCode() + ", m_processor=" + m_processor + "]";
    }

    @Override
    public String typeId() {
        return "orders";
    }
}
