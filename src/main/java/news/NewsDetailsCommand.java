/*
 * Command for a news details request whose replies and failures are forwarded to an
 * INewsDetailsProcessor. The base class can only be built through its two nested subclasses, and
 * both report the all-fields details type. The subscribe variant is a continuous command whose
 * finished() delegates to the processor, while the unsubscribe variant is not trackable.
 */
package news;

import command.BaseOkFailCommand;
import command.IContinuousCommand;
import command.INotTrackableCommand;
import command.ISingleTypeCommand;

import messages.MessageProxy;

public class NewsDetailsCommand extends BaseOkFailCommand {
    protected final INewsDetailsProcessor m_processor;

    /**
     * Private, so callers must choose between the subscribe and unsubscribe variants.
     */
    private NewsDetailsCommand(INewsDetailsProcessor processor) {
        m_processor = processor;
    }

    @Override
    protected void ok(MessageProxy message) {
        m_processor.onNewsDetails(new NewsMessage.NewsDetailsReplyMessage(message));
    }

    @Override
    protected void fail(String reason) {
        m_processor.fail(reason);
    }

    @Override
    public void failOnTimeout() {
        // A timeout gets its own callback, separate from fail(reason), so the processor can report
        // it differently.
        m_processor.failOnTimeout();
    }

    public interface INewsDetailsProcessor {
        void onNewsDetails(NewsMessage.NewsDetailsReplyMessage newsDetailsMessage);

        void fail(String reason);

        /**
         * Polled by SubscribeNewsDetailsCommand.finished() to decide when the continuous request
         * is complete.
         */
        boolean finished();

        void failOnTimeout();
    }

    public static class UnsubscribeNewsDetailsCommand extends NewsDetailsCommand implements INotTrackableCommand, ISingleTypeCommand {
        public UnsubscribeNewsDetailsCommand(INewsDetailsProcessor processor) {
            super(processor);
        }

        @Override
        public String typeId() {
            return NEWS_DETAILS_ALL_FIELDS_TYPE;
        }
    }

    /**
     * Stays active over several replies until the processor reports finished, which
     * NewsDetailsProcessor does once a reply ends with the final attribute.
     */
    public static class SubscribeNewsDetailsCommand extends NewsDetailsCommand implements IContinuousCommand.IFinalableContinuousCommand, ISingleTypeCommand {
        public SubscribeNewsDetailsCommand(INewsDetailsProcessor processor) {
            super(processor);
        }

        @Override
        public boolean finished() {
            return m_processor.finished();
        }

        @Override
        public String typeId() {
            return NEWS_DETAILS_ALL_FIELDS_TYPE;
        }
    }
}
