/*
 * Registry of the FIX fields that make up a news details reply. Every constructed field appends
 * itself to one static list, and parseMessage hands that list to FixParsingHelper to split a reply
 * into per-item messages. Any field created later through the public constructor is also added and
 * parsed from then on.
 */
package news;

import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.DataField;

public class NewsDetailsField extends DataField {
    /**
     * Must stay declared before the field constants: static initializers run in textual order, and
     * each constructor adds to this list, so it would still be null otherwise.
     */
    private static final ArrayList s_fields = new ArrayList();
    public static NewsDetailsField NEWS_ID = new NewsDetailsField("news id", FixTags.NEWS_ID);
    public static NewsDetailsField ATTRIBUTES = new NewsDetailsField("news attributes", FixTags.NEWS_ATTRIB);
    public static NewsDetailsField CONTENT = new NewsDetailsField("news content", FixTags.NEWS_CONTENT);
    public static NewsDetailsField NEXT_CHAIN_ID = new NewsDetailsField("news next chain ID", FixTags.NEWS_NEXT_CHAIN_ID);
    public static NewsDetailsField PREV_CHAIN_ID = new NewsDetailsField("news prev chain ID", FixTags.NEWS_PREV_CHAIN_ID);
    public static NewsDetailsField PROVIDER = new NewsDetailsField("news provider", FixTags.NEWS_PROVIDER);
    public static NewsDetailsField TOPICS = new NewsDetailsField("news topics", FixTags.NEWS_TOPICS);
    public static NewsDetailsField HEADLINE = new NewsDetailsField("news headline", FixTags.NEWS_HEADLINE);
    public static NewsDetailsField TICKERS = new NewsDetailsField("news tickers", FixTags.NEWS_TICKERS);

    public NewsDetailsField(String name, FixTags.FixTagDescription fixField) {
        super(name, fixField);
        s_fields.add(this);
    }

    /**
     * NewsDetailsProcessor casts each element of the result to BaseMessage.
     */
    public static ArrayList parseMessage(MessageProxy message) {
        return FixParsingHelper.parseMessage(message.message(), s_fields);
    }
}
