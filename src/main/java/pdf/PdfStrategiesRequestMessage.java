/*
 * Builds a strategy scan request of type "PS". The private constructor forces callers through the
 * factory, which appends one tag each for delta neutrality, leg count, probability basis id,
 * underlying-leg use and scanner type code.
 */
package pdf;

import messages.tags.FixTags;

/**
 * Strategies request message.
 */
public class PdfStrategiesRequestMessage extends PdfBaseMessage {
		
	public static String TYPE = "PS";
	
	private PdfStrategiesRequestMessage() {
		super(TYPE);        
	}
	
	public static PdfStrategiesRequestMessage createPdfStrategiesRequestMessage(
    		boolean deltaNeutral, 
    		int numberOfLegs,
    		PdfProbabilityBasis basis,
    		boolean useUnderlyingLeg,
    		PdfPerformanceScannerType scannerType) {
		PdfStrategiesRequestMessage request = new PdfStrategiesRequestMessage();
    	request.add( FixTags.PDF_DELTA_NEUTRAL.mkTag( deltaNeutral));
    	request.add( FixTags.PDF_NUMBER_OF_LEGS.mkTag( numberOfLegs));
    	// basis and scannerType must be non-null, since their id and code are read.
    	request.add( FixTags.PDF_PROBABILITY_BASIS.mkTag( basis.id()));
    	request.add( FixTags.PDF_USE_UNDERLYING_LEG.mkTag( useUnderlyingLeg));
    	request.add( FixTags.PDF_SCANNER_TYPE.mkTag( scannerType.code()));
    	return request;
	}
}
