/*
 * Wraps a received portfolio reply and passes it and the SERVER_ID tag description to
 * PortfolioReplyMessage. The sub-type is read once in the constructor. viewport start, list size
 * and generation id are read from the message's id map each time their accessor is called.
 */
package zalbevio;

import messages.MessageProxy;
import messages.tags.FixTags;

import portfolio.PortfolioReplyMessage;

public class ZalbeVioReplyMessage extends PortfolioReplyMessage {

    private final Character m_subType;
    private final MessageProxy m_message;

    Character subType() {
        return m_subType;
    }

    public ZalbeVioReplyMessage( MessageProxy message ) {
        super( message, FixTags.SERVER_ID );
        // Reads the same SUBMSG_TYPE tag that ZalbeVioMessage writes, so subType() holds one of
        // its sub-type letters as sent back.
        m_subType = FixTags.SUBMSG_TYPE.fromStream( message.idMap() );
        m_message = message;
    }

    Integer viewportPos() {
        return FixTags.VIEWPORT_START.fromStream( m_message.idMap() );
    }

    Integer listSize() {
        return FixTags.LIST_SIZE.fromStream( m_message.idMap() );
    }

    Integer genId() {
        return FixTags.GENERATION_ID.fromStream( m_message.idMap() );
    }
}
