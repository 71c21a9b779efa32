/*
 * A rows reply for strategy scans, parsed as PdfRowsReply does and labelled with the request's
 * type.
 */
package pdf;

import messages.MessageProxy;

public class PdfStrategiesReply extends PdfRowsReply {

	public static final String TYPE = PdfStrategiesRequestMessage.TYPE;
	
	public PdfStrategiesReply(MessageProxy message, PdfRow headerRow) {
		super(message, headerRow);
	}
	
	@Override
	public String toString() {
		return "PdfStrategiesReply [m_rows=" + rows() + "]";
	}

}
