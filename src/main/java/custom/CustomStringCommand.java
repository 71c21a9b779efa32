/*
 * Handles an incoming custom string message by parsing it into CustomString objects and passing
 * the whole list to the processor given at construction.
 */
package custom;

import command.ICommand;

import messages.MessageProxy;

/**
 * Custom string notification command.
 */
public class CustomStringCommand implements ICommand {
    private final ICustomStringProcessor m_processor;

    public CustomStringCommand(ICustomStringProcessor processor) {
        m_processor = processor;
    }

    public void process(MessageProxy message) {
        m_processor.onCustomStringsReceived(CustomStringMessage.parse(message));
    }

    public String toString() {
        return "CustomStringCommand[" + hashCode() + ", " +
                "m_processor=" + m_processor +
                "]";
    }
}
