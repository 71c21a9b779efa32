/*
 * Builds a "PD" details request carrying one row-identifier tag with the given strategies id; the
 * private constructor forces use of the factory.
 */
package pdf;

import messages.tags.FixTags;

public class PdfStrategyDetailsRequestMessage extends PdfBaseMessage {
		
	public static String TYPE = "PD";
	
	private PdfStrategyDetailsRequestMessage() {
        super(TYPE);
    }

    public static PdfStrategyDetailsRequestMessage createPdfStrategyDetailsRequest(String strategiesId) {
    	PdfStrategyDetailsRequestMessage request = new PdfStrategyDetailsRequestMessage();
    	request.add(FixTags.PDF_ROW_IDENTIFIER.fromString(strategiesId));
    	return request;
    }
}
