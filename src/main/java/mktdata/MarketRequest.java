/*
 * Describes one subscription (server id, conidEx, data flags and an optional expiry type) and
 * writes a list of them into a request buffer as consecutive FIX fields, in list order.
 */
package mktdata;

import messages.tags.FixTags;

import utils.ArrayList;

public class MarketRequest
{
    private final String m_serverId;
    private final String m_conidEx;
    private final long m_dataFlags;
    private final Integer m_expiryType;


    public MarketRequest( String serverId, String conidEx, long dataFlags, Integer expiryType)
    {
        m_serverId = serverId;
        m_conidEx = conidEx;
        m_dataFlags = dataFlags;
        m_expiryType = expiryType;
    }

    static public void saveToStream( ArrayList marketRequests, StringBuffer stream)
    {
        int len = marketRequests.size();
        for ( int i = 0; i < len; i++ )
        {
            MarketRequest marketRequest = (MarketRequest) marketRequests.get( i );
            marketRequest.saveOneToStream(stream);
        }
    }

    /**
     * Writes CONIDEX only when it is set, then SERVER_ID and DATA_FLAGS every time, then
     * EXPIRY_TYPE only when it is set. Nothing separates one request from the next, so each
     * request's fields simply follow those of the previous one.
     */
    private void saveOneToStream(StringBuffer stream)
    {
        if ( m_conidEx != null )
        {
            FixTags.CONIDEX.toStream( stream, m_conidEx);
        }

        FixTags.SERVER_ID.toStream( stream, m_serverId);
        FixTags.DATA_FLAGS.toStream( stream, new Long( m_dataFlags));

        if ( m_expiryType != null )
        {
            FixTags.EXPIRY_TYPE.toStream( stream, m_expiryType);
        }
    }

}
