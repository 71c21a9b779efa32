/*
 * Builds the "PU" contract-change request, which carries the underlying symbol in the SYMBOL tag.
 * The private constructor means it can be created only through the factory.
 */
package pdf;

import messages.tags.FixTags;

/**
 * Pdf contract change request message
 */
public class PdfContractChangeMessage extends PdfBaseMessage {
  
  /**
   * Same type string as PdfContractChangeReplyMessage.TYPE.
   */
  public static final String TYPE = "PU";
  
  private PdfContractChangeMessage() {
    super(TYPE);
  }
  
  public static PdfContractChangeMessage createPdfContractChangeMessage(String underlying) {
    PdfContractChangeMessage ret = new PdfContractChangeMessage();
    ret.add(FixTags.SYMBOL.mkTag(underlying));
    return ret;
  }
  
}
