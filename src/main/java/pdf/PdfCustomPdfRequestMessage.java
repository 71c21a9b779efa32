/*
 * Builds the "PC" custom-PDF request, which carries the user's chart-change data string in the
 * PDF_MODIFICATION tag.
 */
package pdf;

import messages.BaseMessage;
import messages.tags.FixTags;

public class PdfCustomPdfRequestMessage extends PdfBaseMessage {
  
  public static String    TYPE  = "PC";
  
  private PdfCustomPdfRequestMessage() {
    super(TYPE);
  }
  
  public static BaseMessage createPdfCustomPdfRequestMessage(String data) {
    PdfCustomPdfRequestMessage ret = new PdfCustomPdfRequestMessage();
    ret.add(FixTags.PDF_MODIFICATION.mkTag(data));
    return ret;
  }
}
