/*
 * Registry of the FIX fields in a news headline reply, mirroring NewsDetailsField: each
 * constructed field adds itself to a static list that parseMessage uses to split a reply into
 * per-headline messages. NewsReplyMessage stores those messages in its orders list.
 */
package news;

import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.DataField;

public class NewsField extends DataField {
    /**
     * Must precede the field constants, because their constructors add to it while the class
     * initializes.
     */
    private static final ArrayList s_fields = new ArrayList();

    public static NewsField NEWS_ID = new NewsField("news id", FixTags.NEWS_ID);
    public static NewsField HEADLINE = new NewsField("news headline", FixTags.NEWS_HEADLINE);
    public static NewsField DISPLAY_TIME = new NewsField("news display time", FixTags.NEWS_DISPLAY_TIME);
    public static NewsField ATTRIBUTES = new NewsField("news attributes", FixTags.NEWS_ATTRIB);
    public static NewsField RECEIPT_TIME = new NewsField("news receipt time", FixTags.NEWS_RECEIPT_TIME);
    public static NewsField SOURCE = new NewsField("news source", FixTags.NEWS_SOURCE);
    public static NewsField NEWS_PROVIDER = new NewsField("news provider", FixTags.NEWS_PROVIDER);

    public NewsField(String name, FixTags.FixTagDescription fixField) {
        super(name, fixField);
        s_fields.add(this);
    }

    public static ArrayList parseMessage(MessageProxy message) {
        return FixParsingHelper.parseMessage(message.message(), s_fields);
    }
}
