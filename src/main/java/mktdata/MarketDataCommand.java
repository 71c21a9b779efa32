/*
 * Handles each server response for a market data subscription and reports to one processor.
 * process checks for error text first, then for a server id, and only then parses the message.
 * handleQuotes turns the raw fields into tags, all collected in a single MarketDataMessage, which
 * is then passed to onMarketData.
 */
package mktdata;

import command.ICommand;
import command.IContinuousCommand;
import command.INotTrackableCommand;

import messages.FixParsingHelper;
import messages.FixToken;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class MarketDataCommand implements ICommand, IContinuousCommand, INotTrackableCommand
{
    public MarketDataCommand( IMarketDataProcessor mktDataProcessor)
    {
        m_processor = mktDataProcessor;
    }

    public void process( MessageProxy message)
    {
        MapIntToString map = message.idMap();

        // Error text wins even when a server id is also present.
        if ( FixTags.TEXT.isSet( map))
        {
            m_processor.fail( FixTags.TEXT.get( map));
        }
        else if ( FixTags.SERVER_ID.isSet( map))
        {
            MarketDataMessage marketData = new MarketDataMessage();
            int type = m_processor.dataRequestType();
            // Only types 1 and 2 are parsed; type 3 or any other value still reaches onMarketData,
            // but with an empty message.
            switch ( type) {
                case IMarketDataProcessor.NORMAL_DATA_REQUEST_TYPE:
                case IMarketDataProcessor.SCANNER_DATA_REQUEST_TYPE:
                {
                    handleQuotes(marketData, message);
                    break;
                }
            }
            m_processor.onMarketData(marketData);
        }
        else
        {
            S.warning( "can't recognize response ["+message+"]");
        }
    }

    private static void handleQuotes(MarketDataMessage marketData, MessageProxy message) {
        // Splits the raw message into groups, each starting at a server id field. Every group
        // feeds the same message, so the group boundaries are lost.
        ArrayList lists = FixParsingHelper.splitByMarkersToList( new int[] { FixTags.SERVER_ID.fixId() }, message.message(), false);
        int listCount = lists.size();
        for( int i=0; i<listCount; i++)
        {
            ArrayList tokens = (ArrayList) lists.get(i);
            int tokenCount = tokens.size();

            for ( int j=0; j<tokenCount; j++)
            {
                FixToken token = (FixToken) tokens.get(j);
                FixTags.FixTagDescription f = FixTags.findTag(token.tag());

                // Tags that have no known description are skipped without any warning.
                if ( f != null)
                {
                    String value = token.getString();
                    marketData.add( f.fromString(value));
                }
            }
        }
    }

    public String toString()
    {
        return "MarketDataCommand["+hashCode()+ ", m_processor="+m_processor+ ']';
    }

    private final IMarketDataProcessor m_processor;
}
