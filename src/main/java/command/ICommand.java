package command;

import messages.MessageProxy;

/**
 * Handles the reply registered under a request id; connect.Dispatcher calls process.
 */
public interface ICommand {
    void process(MessageProxy msg);
}
