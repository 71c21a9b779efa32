package pdf;

import command.INotTrackableCommand;
import command.ISingleTypeCommand;

import messages.BaseMessage;

/**
 * Super class with common constants for all PDF related messages.
 */
public class PdfBaseMessage extends BaseMessage implements ISingleTypeCommand, INotTrackableCommand {
  /** The type id for all pdf commands.*/
  public static String    PDF_COMMAND_TYPE  = "PDF_COMMAND_TYPE";

  public PdfBaseMessage(String typeId) {
    super(typeId);
    // Every PDF message gets a request id when it is built.
    addRequestId();
  }
  
  /**
   * All PDF messages report this shared type id, whatever typeId the constructor received.
   */
  @Override
  public String typeId() {
    return PDF_COMMAND_TYPE;
  }
  
}
