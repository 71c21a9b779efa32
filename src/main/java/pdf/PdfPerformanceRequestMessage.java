/*
 * Builds the "PP" performance request. It carries the date in the REGULAR_EXPIRY tag, the strategy
 * ids joined into one key, and the scanner code.
 */
package pdf;

import java.util.List;

import messages.tags.FixTags;

public class PdfPerformanceRequestMessage extends PdfBaseMessage {
    private static final char SEPARATOR = ',';
    public static final String TYPE = "PP";

    private PdfPerformanceRequestMessage() {
        super(TYPE);
    }

    public static PdfPerformanceRequestMessage createPdfPerformanceDetailsRequest(List<String> strategiesId, PdfPerformanceScannerType priceScannerType, String date) {
        PdfPerformanceRequestMessage msg = new PdfPerformanceRequestMessage();
        msg.add(FixTags.REGULAR_EXPIRY.mkTag(date));
        String strategies = createKey(strategiesId);
        msg.add(FixTags.PDF_ROW_IDENTIFIER.mkTag(strategies));
        msg.add(FixTags.PDF_SCANNER_TYPE.mkTag(priceScannerType.code()));
        return msg;
    }

    /**
     * The comma goes only between entries. For example, ["a","b","c"] gives "a,b,c", and an empty
     * list gives "".
     */
    public static String createKey(List<String> strategiesId) {
        StringBuilder strategies = new StringBuilder();
        for (String str : strategiesId) {
            if (strategies.length() > 0) {
                strategies.append(SEPARATOR);
            }
            strategies.append(str);
        }
        return strategies.toString();
    }
}
