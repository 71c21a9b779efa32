/*
 * Strategy detail rows parsed the same way as PdfRowsReply, labelled with the detail request's
 * type.
 */
package pdf;

import messages.MessageProxy;

public class PdfStrategyDetailsReply extends PdfRowsReply {

	public static final String TYPE = PdfStrategyDetailsRequestMessage.TYPE;

	public PdfStrategyDetailsReply(MessageProxy message, PdfRow headerRow) {
		super(message, headerRow);
	}

	@Override
	public String toString() {
		return "PdfStrategyDetailsReply [m_rows=" + rows() + "]";
	}
}
