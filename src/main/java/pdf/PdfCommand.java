/*
 * Forwards the results of the PDF command to PdfManager. Successful replies go to onPdfMessage,
 * and failures go to fail together with the reply's message type when a reply exists.
 */
package pdf;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import messages.MessageProxy;

public class PdfCommand extends BaseOkFailCommand implements IContinuousCommand {
  
  private final PdfManager  m_processor;
  
  public PdfCommand(PdfManager processor) {
    m_processor = processor;
  }
  
  @Override
  protected void ok(MessageProxy message) {
    m_processor.onPdfMessage(message);
  }
  
  @Override
  protected void fail(String msg, MessageProxy message) {
    // 35 is the FIX message type tag
    m_processor.fail(msg, message.tagValue(35), message);
  }
  
  @Override
  protected void fail(String msg) {
    // With no reply message, both the message type and the message are passed as null.
    m_processor.fail(msg, null, null);
  }
  
  /**
   * Delegates to PdfManager so callers that only know the command can ask the same question.
   */
  public static boolean isProblabMessage(String msgType) {
    return PdfManager.isProblabMessage(msgType);
  }
}
