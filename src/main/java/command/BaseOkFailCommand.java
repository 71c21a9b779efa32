/*
 * Sorts an incoming reply into success or failure; subclasses implement ok and the one-argument
 * fail, and the two-argument fail forwards to it unless overridden.
 */
package command;

import messages.MessageProxy;
import messages.tags.FixTags;

public abstract class BaseOkFailCommand implements ICommand {
    @Override
    public void process(MessageProxy msg) {
        // A missing OK flag is not an error; only an explicit false, or any error code present,
        // sends the message's text to fail.
        boolean isError = FixTags.IS_OK.isSet(msg.idMap()) && !FixTags.IS_OK.isTrue(msg.idMap());
        boolean hasErrorCode = FixTags.ERROR_CODE.fromStream(msg.idMap()) != null;
        if (isError || hasErrorCode) {
            fail(FixTags.TEXT.get(msg.idMap()), msg);
        } else {
            ok(msg);
        }
    }

    public void failOnTimeout() {
    }

    protected abstract void ok(MessageProxy msg);

    protected void fail(String msg, MessageProxy message) {
        fail(msg);
    }

    protected abstract void fail(String msg);
}
