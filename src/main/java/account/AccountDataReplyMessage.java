/*
 * Parses an account data reply into columns of rows. The message is split at column-name and
 * attribute-name tags. A column-name tag opens a new column and an attribute-name tag opens a new
 * row in the current column. Every tag, the markers included, is added to whichever container is
 * open.
 */
package account;

import java.util.Vector;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;

public class AccountDataReplyMessage  {

    private final ArrayList m_columns = new ArrayList();
    private final String m_infoType;

    public AccountDataReplyMessage( MessageProxy message ) {
        // The info type is read from the tag map, separately from the column walk below.
        m_infoType = FixTags.INFO_TYPE.fromStream( message.idMap() );

        int[] markers = new int[]{
                FixTags.COLUMN_NAME.fixId(),
                FixTags.GENERIC_ATTRIBUTE_NAME.fixId()
        };

        ArrayList list = FixParsingHelper.splitByMarkersToList( markers, message.message(), false );
        // Example: the tokens column-name X, attribute-name a, attribute-value 1, attribute-name b
        // give one column X with rows {a,1} and {b}; tokens before the first marker have no
        // container and are dropped.
        AccountDataColumn column = null;
        BaseMessage container = null;
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            Vector tokens = (Vector) list.elementAt( i );
            for ( int j = 0, tokenCount = tokens.size(); j < tokenCount; j++ ) {
                FixToken fixToken = (FixToken) tokens.elementAt( j );
                FixTags.FixTagDescription f = FixTags.findTag( fixToken.tag() );
                if ( f == FixTags.COLUMN_NAME ) {
                    column = new AccountDataColumn();
                    m_columns.addElement( column );
                    container = column;
                } else if ( f == FixTags.GENERIC_ATTRIBUTE_NAME ) {
                    BaseMessage row = new BaseMessage("");
                    container = row;
                    if ( column != null ) column.add( row ); // on bad data would be null
                }
                if ( container != null )  { // add all the rest into simple container
                    String value = fixToken.getString();
                    FixTag fixTag = f.fromString( value );
                    container.add(fixTag);
                }
            }
        }
    }

    public ArrayList columns() {
        return m_columns;
    }

    public String infoType() {
        return m_infoType;
    }
}
