/*
 * Builds outgoing news requests of message type "Z" and parses news replies. Each factory returns
 * an anonymous subclass whose addExtra writes the sub-type and its parameters, and each request
 * gets a request id. NewsReplyMessage reuses the orders reply machinery to hold the parsed
 * headlines and to read the has-more bulk flag.
 */
package news;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import orders.OrdersReplyMessage;

import utils.ArrayList;
import utils.S;

public class NewsMessage extends BaseMessage {
    // the types of requests from client to server
    public final static char CONTRACT_NEWS = 'C';
    public final static char NEWS_DETAILS = 'D';
    public final static char PORTFOLIO_NEWS = 'P';
    public final static char POTFOLIO_AND_RELATED_NEWS = 'R';

    public final static String TYPE = "Z";

    public static NewsMessage createNewsRequest(final String newsId, final String fromDate, final String serverId) {
        // A non-null server id selects contract news ('C'), otherwise portfolio news ('P'). The
        // char is held as an int and cast back when written.
        final int type = S.isNotNull(serverId) ? CONTRACT_NEWS : PORTFOLIO_NEWS;
        NewsMessage ret = new NewsMessage() {
            @Override
            public void addExtra(StringBuffer buf) {
                FixTags.SUBMSG_TYPE.toStream(buf, (char) type);
                FixTags.NEWS_ID.toStream(buf, newsId);
                FixTags.NEWS_MORE_FROM_DATE.toStream(buf, fromDate);
                FixTags.SERVER_ID.toStream(buf, serverId);
            }
        };
        ret.addRequestId();
        return ret;
    }

    public static NewsMessage createPortfolioAndRelatedRequest() {
        NewsMessage ret = new NewsMessage() {
            @Override
            public void addExtra(StringBuffer buf) {
                FixTags.SUBMSG_TYPE.toStream(buf, POTFOLIO_AND_RELATED_NEWS);
            }
        };
        ret.addRequestId();
        return ret;
    }

    public static NewsMessage createPortfolioUnsubscribe() {
        // Carries no sub-type or parameters, only the type and a request id.
        NewsMessage ret = new NewsMessage();
        ret.addRequestId();
        return ret;
    }

    public static class NewsDetailsReplyMessage {
        private final ArrayList m_newsDetMessages;

        public NewsDetailsReplyMessage(MessageProxy message) {
            // The reply is fully parsed here, so NewsDetailsProcessor only reads the stored list.
            m_newsDetMessages = NewsDetailsField.parseMessage(message);
        }

        public ArrayList newsDetReplyMsg() {
            return m_newsDetMessages;
        }
    }

    public static NewsMessage createNewsDetailsRequest(final String newsId, final long newsRequestMask) {
        NewsMessage ret = new NewsMessage() {
            @Override
            public void addExtra(StringBuffer buf) {
                FixTags.SUBMSG_TYPE.toStream(buf, NEWS_DETAILS);
                FixTags.NEWS_ID.toStream(buf, newsId);
                // The mask tag is written only when S.isNull rejects the value.
                if (!S.isNull(newsRequestMask))
                    FixTags.NEWS_REQUEST_MASK.toStream(buf, newsRequestMask);
            }
        };
        ret.addRequestId();
        return ret;
    }

    public NewsMessage() {
        super(TYPE);
    }

    public static class NewsReplyMessage extends OrdersReplyMessage {
        private final boolean m_hasMoreNews;

        @Override
        protected void parseMessage(MessageProxy message) {
            // Puts the parsed headline items into the inherited orders list, where callers of this
            // reply read them.
            orders().addAll(NewsField.parseMessage(message));
        }

        public boolean hasMoreNews() {
            return m_hasMoreNews;
        }

        public NewsReplyMessage(MessageProxy message) {
            super(message);
            Long bulkAttrib = FixTags.NEWS_BULK_ATTRIB.fromStream(message.idMap());
            // False when the tag is absent. A value of 3 gives 3&1 = 1, so more news exists; a
            // value of 2 gives 0.
            m_hasMoreNews = bulkAttrib != null && (bulkAttrib.longValue() & NewsAttributes.NEWS_BULK_HAS_MORE.flag()) != 0;
        }

    }
}
