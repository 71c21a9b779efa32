/*
 * Bridges a news headline request to an INewsProcessor. A successful reply is wrapped in a
 * NewsReplyMessage and handed to onNews, and a failure passes its reason to fail. Being not
 * trackable, the command sets no finish condition of its own.
 */
package news;

import command.BaseOkFailCommand;
import command.INotTrackableCommand;

import messages.MessageProxy;

public class NewsCommand extends BaseOkFailCommand implements INotTrackableCommand {
    private final INewsProcessor m_processor;

    public String serverId() {
        return m_processor.serverId();
    }

    public NewsCommand(INewsProcessor processor) {
        m_processor = processor;
    }

    @Override
    protected void ok(MessageProxy message) {
        // Building the reply parses the headline items and the has-more flag before the processor
        // sees it.
        m_processor.onNews(new NewsMessage.NewsReplyMessage(message));
    }

    @Override
    protected void fail(String reason) {
        m_processor.fail(reason);
    }

    public interface INewsProcessor {
        String serverId();

        void onNews(NewsMessage.NewsReplyMessage newsMessage);

        void fail(String reason);
    }

}
