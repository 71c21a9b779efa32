/*
 * A read-only view of one news headline message, keyed by news id, with each accessor reading its
 * FixTags field from the wrapped message on every call. A record with no message is "fake": its
 * accessors return an empty string, a Long of 0 or an empty byte array instead of touching the
 * message. The fresh flag is only stored here and is set and read by callers.
 */
package news;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.BaseDataRecord;
import utils.S;

public class NewsDataRecord extends BaseDataRecord {
    private boolean m_fresh;

    public String newsId() {
        return m_data != null ? FixTags.NEWS_ID.get(m_data) : "";
    }

    public String headline() {
        return m_data != null ? FixTags.NEWS_HEADLINE.get(m_data) : "";
    }

    public Long attrib() {
        return m_data != null ? FixTags.NEWS_ATTRIB.get(m_data) : new Long(0);
    }

    public String displayTime() {
        return m_data != null ? FixTags.NEWS_DISPLAY_TIME.get(m_data) : "";
    }

    public String receiptTime() {
        return m_data != null ? FixTags.NEWS_RECEIPT_TIME.get(m_data) : "";
    }

    public String source() {
        return m_data != null ? FixTags.NEWS_SOURCE.get(m_data) : "";
    }

    public String provider() {
        return m_data != null ? FixTags.NEWS_PROVIDER.get(m_data) : "";
    }

    public String tickers() {
        return m_data != null ? FixTags.NEWS_TICKERS.get(m_data) : "";
    }
    
    public byte[] content() {
    	return m_data != null ? FixTags.NEWS_CONTENT.get(m_data) : new byte[0];
    }

    @Override
    public Object key() {
        // Identity is the news id, so a fake record's key is the empty string.
        return newsId();
    }

    public boolean isFake() {
        // True exactly when there is no message, which is the same case in which the accessors
        // return their empty defaults.
        return m_data == null;
    }

    public boolean isFresh() {
        return m_fresh;
    }

    public void fresh(boolean fresh) {
        m_fresh = fresh;
    }

    public NewsDataRecord(BaseMessage newsMessage) {
        super(newsMessage);
    }

    @Override
    protected void migrateData(BaseDataRecord oldRec) {
    }

    @Override
    public String toString() {
        // Id and headline are always printed, while the other fields appear only when present.
        // Content and provider are never printed.
        return new StringBuilder()
                .append("NewsDataRecord [ newsId=").append(newsId())
                .append(",headline=").append(headline())
                .append(attrib() != null ? ", attrib=" + attrib() : "")
                .append(S.isNotNull(displayTime()) ? ", displayTime=" + displayTime() : "")
                .append(S.isNotNull(receiptTime()) ? ", receiptTime=" + receiptTime() : "")
                .append(S.isNotNull(source()) ? ", source=" + source() : "")
                .append(S.isNotNull(tickers()) ? ", tickers=" + tickers() : "")
                .append("]").toString();
    }
}
