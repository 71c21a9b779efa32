/*
 * Builds outgoing market data request messages of type "i", or "I" when additive, each carrying a
 * request id, an account tag and the serialized market requests.
 */
package mktdata;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArrayList;

public class MarketDataMessage extends BaseMessage
{
    public static final String TYPE = "i";
    public static final String TYPE_ADDITIVE = "I";

    public MarketDataMessage() {
        this( TYPE );
    }

    public MarketDataMessage(String type) {
        super(type);
    }

    static public MarketDataMessage createAddtitiveClientRequest(String account, ArrayList marketRequests)
    {
        return createClientRequest( account, marketRequests, true );
    }

    static public MarketDataMessage createClientRequest(String account, ArrayList marketRequests)
    {
        return createClientRequest( account, marketRequests, false );
    }

    static public MarketDataMessage createClientRequest(String account, ArrayList marketRequests, boolean additive)
    {
        String type = additive ? TYPE_ADDITIVE : TYPE;

        // The anonymous subclass keeps a reference to marketRequests and serializes it whenever
        // addExtra runs, so changes made to the list after creation still appear in the output.
        MarketDataMessage ret =
                new MarketDataMessage( type)
                {
                    public void addExtra( StringBuffer buf)
                    {
                        MarketRequest.saveToStream( marketRequests, buf);
                    }
                };
        ret.addRequestId();
        ret.add( FixTags.ACCOUNT.mkTag( account));
        return ret;
    }
}
