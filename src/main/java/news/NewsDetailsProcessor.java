/*
 * Builds one news article out of the replies to a details subscription and hands it to a listener.
 * Each reply is a list of item messages. Their fields are merged into a single NewsDetailsProxy
 * that lives as long as this processor: content bytes and tickers accumulate, and the other fields
 * keep the latest non-null value. Only when a reply's last item carries the final attribute is the
 * PDF flag stored, m_final set and the listener called.
 */
package news;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lang.CL;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class NewsDetailsProcessor implements NewsDetailsCommand.INewsDetailsProcessor {
    /**
     * Once true it is never reset, so finished() stays true for the command.
     */
    private boolean m_final;
    /**
     * The same instance is passed to the listener each time, so the listener sees later changes to
     * it.
     */
    private final NewsDetailsProxy m_detailsContent = new NewsDetailsProxy();
    private final INewsDetailsListener m_listener;
    
    public static class NewsDetailsProxy {
        private String m_headline;
        private boolean m_isPdfContent;
        private String m_newsId;
        private String m_nextChainId;
        private String m_prevChainId;
        private String m_provider;
        private String m_topics;
        /**
         * Grows across replies, so content split over several messages is joined in arrival order.
         */
        private final ByteArrayOutputStream m_content = new ByteArrayOutputStream();
        private final ArrayList m_tickers = new ArrayList();

        public boolean isPdfContent() {
            return m_isPdfContent;
        }

        public String newsId() {
            return m_newsId;
        }

        public byte[] rawContent() {
            // Returns a fresh copy of the bytes written so far.
            return m_content.toByteArray();
        }
        
        public String prevChainId() {
            return m_prevChainId;
        }

        public String nextChainId() {
            return m_nextChainId;
        }

        public String provider() {
            return m_provider;
        }

        public String topics() {
            return m_topics;
        }

        public String headline() {
            return m_headline;
        }
       
        public ArrayList tickers() {
            // The live list, which the processor appends to directly.
            return m_tickers;
        }

        /**
         * The setters are private, but the outer processor can still call them because they belong
         * to a nested class.
         */
        private void isPdfContent(boolean isPdf) {
            m_isPdfContent = isPdf;
        }

        private void newsId(String newsId) {
            m_newsId = newsId;
        }

        private void prevChainId(String v) {
            m_prevChainId = v;
        }

        private void nextChainId(String v) {
            m_nextChainId = v;
        }

        private void provider(String v) {
            m_provider = v;
        }

        private void topics(String v) {
            m_topics = v;
        }

        private void headline(String v) {
            m_headline = v;
        }
        
        public boolean isUrl() {
            // Tests the whole content decoded with the platform default charset, so it is
            // evaluated again on each call.
            return NewsUtilities.isTwsOpenInBrowser(m_content.toString());
        }

        void appendContent(byte[] content) {
            try {
                // Declared by OutputStream to throw IOException, so the catch is required even
                // though a byte array stream does not fail this way. A failure is only logged and
                // the chunk is dropped.
                m_content.write(content);
            } catch (IOException e) {
                S.err("Failed to write content = '" + new String(content) + "'");
            }
        }
        
        public String getHtmlContent() {
            String content = m_content.toString();
            // For link-only content, the first hyperlink replaces the text; if none is found, the
            // raw content is returned.
            if (isUrl()) {
                String url = NewsUtilities.findFirstHyperlinkAtIndex(content, 0);
                if (S.isNotNull(url))
                    content = url;
            }
            return content;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("NewsDetailsProxy [ m_newsId=").append(m_newsId)
                    .append(",m_isPdfContent=").append(m_isPdfContent)
                    .append(S.isNotNull(m_prevChainId) ? ", m_prevChainId="+m_prevChainId : "")
                    .append(S.isNotNull(m_nextChainId) ? ", m_nextChainId="+m_nextChainId : "")
                    .append(S.isNotNull(m_provider) ? ", m_provider="+m_provider : "")
                    .append(S.isNotNull(m_topics) ? ", m_topics="+m_topics : "")
                    .append(!m_tickers.isEmpty() ? ", m_tickers="+m_tickers : "")
                    .append(", m_content=").append(m_content.toString())
                    .append("]").toString();
        }
    }
    
    public interface INewsDetailsListener {
        void onNewsDetails(NewsDetailsProxy model);
        void onFailed(String reason);
    }

    public NewsDetailsProcessor(INewsDetailsListener listener) {
        m_listener = listener;
    }

    @Override
    public void onNewsDetails(NewsMessage.NewsDetailsReplyMessage message) {
        boolean isFinal = false;
        boolean isPDF = false;
        ArrayList detReplyMsg = message.newsDetReplyMsg();
        // Flags are recomputed for each reply, but the merged fields persist across replies.
        for (int i = 0; i < detReplyMsg.size(); i++) {
            BaseMessage newsMsg = (BaseMessage) detReplyMsg.get(i);
            Long attrib = FixTags.NEWS_ATTRIB.get(newsMsg);
            // PDF is sticky within one reply: once any item has the PDF bit, later items cannot
            // clear it. For example, attributes [PDF, 0, FINAL] still give isPDF true.
            if (!isPDF)
                if (attrib != null && (attrib.longValue() & NewsAttributes.NEWS_ATTRIB_PDF.flag()) != 0)
                    isPDF = true;
                else
                    isPDF = false;
            // Unlike PDF, final reflects only the last item: [FINAL, 0] leaves isFinal false and
            // nothing is delivered for that reply.
            if (attrib != null && (attrib.longValue() & NewsAttributes.NEWS_ATTRIB_FINAL.flag()) != 0)
                isFinal = true;
            else
                isFinal = false;

            byte[] content = FixTags.NEWS_CONTENT.get(newsMsg);
            if (content != null && content.length > 0)
            	m_detailsContent.appendContent(content);

            String newsId = FixTags.NEWS_ID.get(newsMsg);

            if (S.isNotNull(newsId))
            	m_detailsContent.newsId(newsId);

            String prevChainId = FixTags.NEWS_PREV_CHAIN_ID.get(newsMsg);
            if (S.isNotNull(prevChainId))
            	m_detailsContent.prevChainId(prevChainId);

            String nextChainId = FixTags.NEWS_NEXT_CHAIN_ID.get(newsMsg);

            if (S.isNotNull(nextChainId))
            	m_detailsContent.nextChainId(nextChainId);

            String topics = FixTags.NEWS_TOPICS.get(newsMsg);

            if (S.isNotNull(topics))
            	m_detailsContent.topics(topics);

            String provider = FixTags.NEWS_PROVIDER.get(newsMsg);

            if (S.isNotNull(provider))
            	m_detailsContent.provider(provider);

            String headLine = FixTags.NEWS_HEADLINE.get(newsMsg);

            if (S.isNotNull(headLine))
            	m_detailsContent.headline(headLine);

            String tickers = FixTags.NEWS_TICKERS.get(newsMsg);

            // Appended rather than replaced, so tickers repeated in later items appear again in
            // the list.
            if (S.isNotNull(tickers)) {
            	m_detailsContent.tickers().addAll(NewsTickerData.prepareNewsTickerDataList(tickers));
            }
        }
        
        // If a later reply also ends in final, the listener is called again with the same
        // accumulated proxy.
        if (isFinal) {
            m_final = true;
            m_detailsContent.isPdfContent(isPDF);
            m_listener.onNewsDetails(m_detailsContent);
        }
    }

    @Override
    public void failOnTimeout() {
        S.err("requestNewsDetails failed by time out");
        // The listener receives a localized timeout text rather than a raw reason.
        m_listener.onFailed(CL.get(CL.FAILED_BY_TIMEOUT));
    }

    @Override
    public void fail(String reason) {
        S.err("requestNewsDetails failed:" + reason);
        m_listener.onFailed(reason);
    }

    @Override
    public boolean finished() {
        return m_final;
    }

}
