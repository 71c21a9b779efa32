package pdf;

import messages.MessageProxy;

/**
 * Global listener for callbacks from the processor.
 */
public interface IPdfManagerListener {
  
  /**
   * Code value for an error whose cause is unknown.
   */
  static final int ERROR_CODE_UNKNOWN = 0;
  
  public void onContractChanged(PdfContractChangeReplyMessage contractChangeMessage);
  
  public void onPdfChart(PdfChartReply chartReply);
  
  public void onStrategiesUpdate(PdfStrategiesReply strategiesReply);
  
  public void onStrategyDetails(PdfStrategyDetailsReply strategyDetailsReply);
  
  public void onPerformanceUpdate(PdfPerformanceReply performanceReply);
  
  public void onMktUpdate(PdfMktUpdate mktReply);
  
  /**
   * Called in case of an error for a PDF request.
   * 
   * @param messageId
   * @param msg
   * @param code
   * @param disconnect
   * @param baseMessage
   */
  public void onError(String messageId, String msg, Integer code, boolean disconnect, MessageProxy baseMessage);
  
}
