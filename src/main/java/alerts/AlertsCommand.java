/*
 * Bridges the reply to an alerts request into an IAlertsProcessor, wrapping a successful message
 * as an AlertsReplyMessage and passing a failure reason on unchanged.
 */
package alerts;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import messages.MessageProxy;

public class AlertsCommand extends BaseOkFailCommand implements IContinuousCommand {
    private final IAlertsProcessor m_processor;

    public AlertsCommand(IAlertsProcessor processor) {
        m_processor = processor;
    }

    @Override
    protected void ok(MessageProxy message) {
        m_processor.onAlerts(new AlertsReplyMessage(message));
    }

    @Override
    protected void fail(String reason) {
        m_processor.fail(reason);
    }
}
