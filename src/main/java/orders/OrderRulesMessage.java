/*
 * Builds the client request, of message type "c", for the order rules of one contract and side.
 * createClientRequest attaches a request id first, then the contract-exchange and side tags.
 */
package orders;

import messages.BaseMessage;
import messages.tags.FixTags;

public class OrderRulesMessage extends BaseMessage {
  
  private static final String TYPE = "c";

  public OrderRulesMessage() {
    super(TYPE);
  }
  
  public static OrderRulesMessage createClientRequest( String conidEx, char side) {
    OrderRulesMessage ret = new OrderRulesMessage();
    
    ret.addRequestId();
    
    ret.add( FixTags.CONIDEX.mkTag( conidEx) );    
    ret.add( FixTags.SIDE.mkTag( side));
    
    return ret;
  }
 
  
}
