/*
 * Builds heartbeat messages of type "u" that differ only by a sub-type tag: 'H' for requests and
 * 'h' or a caller-chosen character for responses. Requests always get a freshly generated request
 * id. Responses echo the id they are given.
 */
package connect;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.S;

public class HeartbeatMessage extends BaseMessage {

    public static final String TYPE = "u"; 
    
    public static final char SUB_TYPE_HEARTBEAT_REQUEST = 'H'; 
    public static final char SUB_TYPE_HEARTBEAT_RESPONSE = 'h';
    
    @Override
    public boolean isLoggable() {        
        Character subType = FixTags.SUBMSG_TYPE.get(this);
        // Only messages with a sub-type other than 'O' are logged, so a message with no sub-type
        // tag or with sub-type 'O' stays out of the log.
        return (subType != null && subType.charValue() != 'O');
    }

    public static HeartbeatMessage createRequest() {
        HeartbeatMessage req = new HeartbeatMessage(SUB_TYPE_HEARTBEAT_REQUEST);
        req.addRequestId();
        return req;
    }

    public static HeartbeatMessage createResponse(String requestId) {
        return createResponse(requestId, SUB_TYPE_HEARTBEAT_RESPONSE);
    }
    
    public static HeartbeatMessage createResponse(String requestId, char subType) {        
        HeartbeatMessage req = new HeartbeatMessage(subType);
        // When S.isNotNull rejects the given id, a new id is generated, so every response still
        // carries a request id.
        if (S.isNotNull(requestId)) {
            req.add(FixTags.REQUEST_ID.mkTag(requestId));
        } else {
            req.addRequestId();
        }
        return req;
    }
 
    public HeartbeatMessage(char subTypeChar) {
        super(TYPE);
        // The sub-type tag is added in the constructor, so every instance has one for isLoggable
        // to read.
        add(FixTags.SUBMSG_TYPE.mkTag(subTypeChar));
    }

}
