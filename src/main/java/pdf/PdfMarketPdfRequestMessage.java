/*
 * Builds the "PM" request for a market chart with symbol and expiry tags. A reconnect tag is added
 * only when reconnect is true. The private constructor leaves the factory as the only way to
 * create it.
 */
package pdf;

import messages.tags.FixTags;

public class PdfMarketPdfRequestMessage extends PdfBaseMessage {
    public static final String TYPE = "PM";

    private PdfMarketPdfRequestMessage() {
        super(TYPE);
    }

    public static PdfMarketPdfRequestMessage createPdfMarketPdfRequestMessage(String underlying, String expiry, boolean reconnect) {
        PdfMarketPdfRequestMessage ret = new PdfMarketPdfRequestMessage();
        ret.add(FixTags.SYMBOL.mkTag(underlying));
        ret.add(FixTags.REGULAR_EXPIRY.mkTag(expiry));
        if (reconnect) {
            ret.add(FixTags.RECONNECT.mkTag(reconnect));
        }
        return ret;
    }
}
