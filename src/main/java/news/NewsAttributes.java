/*
 * Bit flags for news items and a helper that ORs several flags into one long. There are three
 * groups: per-item attributes (hot, PDF, final), the bulk "has more" flag of a headline reply, and
 * the details request mask. The groups reuse the same bit values, so a flag only means something
 * when tested against the field it belongs to.
 */
package news;

import mktdata.BaseFlagMask;

public class NewsAttributes {
    public static final BaseFlagMask NEWS_ATTRIB_HOT = new BaseFlagMask( 1, "news_details_hot" );
    public static final BaseFlagMask NEWS_ATTRIB_PDF = new BaseFlagMask( 2, "news_details_pdf" );
    public static final BaseFlagMask NEWS_ATTRIB_FINAL = new BaseFlagMask( 4, "news_details_final" );

    /**
     * Shares bit 1 with NEWS_ATTRIB_HOT and NEWS_DETAILS_CONTENT, but NewsReplyMessage tests it
     * against the separate bulk attribute tag.
     */
    public static final BaseFlagMask NEWS_BULK_HAS_MORE = new BaseFlagMask(1, "news_bulk_has_more");

    public static final BaseFlagMask NEWS_DETAILS_CONTENT = new BaseFlagMask(1, "news_details_content" );
    public static final BaseFlagMask NEWS_DETAILS_HEADLINE = new BaseFlagMask(2, "news_details_headline" );
    public static final BaseFlagMask NEWS_DETAILS_NEXT_PREVIOUS = new BaseFlagMask(4, "news_details_next_previous" );
    public static final BaseFlagMask NEWS_DETAILS_TOPICS = new BaseFlagMask(8, "news_details_topics" );
    public static final BaseFlagMask NEWS_DETAILS_TICKERS = new BaseFlagMask(16, "news_details_tickers" );
    public static final BaseFlagMask NEWS_DETAILS_PROVIDER = new BaseFlagMask(32, "news_details_provider" );
    public static final BaseFlagMask NEWS_DETAILS_SOURCE = new BaseFlagMask(64, "news_details_source" );

    /**
     * Builds a request mask, e.g. {NEWS_DETAILS_CONTENT, NEWS_DETAILS_HEADLINE} gives 1|2 = 3. An
     * empty array gives 0, and a null element throws NullPointerException.
     */
    public static long createNewsDataFlagsValue(BaseFlagMask[] flagList) {
        long ret = 0;
        for (int i = 0; i < flagList.length; i++)
            ret |= flagList[ i ].flag();
        return ret;
    }
}
