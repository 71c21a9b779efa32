/*
 * Dispatches an incoming notify message by its sub-message type to abstract hooks that subclasses
 * implement: trade notices, bulletins and async notifications. Status sub-messages are ignored
 * here.
 */
package notify;

import messages.MessageProxy;
import messages.tags.FixTags;

public abstract class NotifyProcessor {
    
    public void process(MessageProxy msg) {
        Character subMsgType = FixTags.SUBMSG_TYPE.fromStream(msg.idMap());
        
        // Sub-message codes that match no case are ignored without error.
        switch (subMsgType.charValue()) {
        case NotifyMessage.TRADE_NOTIFICATION_SUB_MSG_TYPE:
            tradeOccured();
            break;
        case NotifyMessage.BULLETINS_SUB_MSG_TYPE:
            asyncNotify(new NotifyBulletinMessage(msg));
            break;
        case NotifyMessage.STATUS_SUB_MSG_TYPE:
            // status sub-messages are not handled here
            break;
        case NotifyMessage.ASYNC_NOTIFICATION_SUB_MSG_TYPE:
        	this.asyncNotify(new AsyncNotifyMessage(msg));
        	break;
        }
    }

    protected abstract void asyncNotify(NotifyBulletinMessage bulletinMbg);

    protected abstract void asyncNotify(AsyncNotifyMessage notifyMsg);
    
    protected abstract void tradeOccured();
    
}
