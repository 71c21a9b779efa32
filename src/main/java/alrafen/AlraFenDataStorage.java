/*
 * Keeps the rows of one data table in step with replies. requestAlraFenData sends a request whose
 * command routes replies back to onData. parseMessage resizes and fills the row list, caches
 * parsed column colors and reports the touched row indexes to the listener. Replies are ignored
 * until one carries the current request id, and after that every update is accepted until clear. A
 * listener must be set before any reply or failure arrives, because both call it directly.
 */
package alrafen;

import control.Control;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.tags.FixTags;

import utils.ArrayList;

public class AlraFenDataStorage implements IAlraFenProcessor {
    
    private static final int INITIAL_ROWS_COUNT = 21;
    private final ArrayList m_rows = new ArrayList( INITIAL_ROWS_COUNT);

    private int m_colAskColor;
    private int m_colBidColor;
    private String m_requestId;
    private String m_toolId;
    private boolean m_firstMessageRecieved;

    /**
     * Maps a color string to its parsed ColorPair, so each distinct string goes through
     * DataRow.parseHexColor only once. The ask and bid colors share this cache, and it is also
     * handed to each new DataRow.
     */
    private Hashtable m_colorCache = new Hashtable();
    
    public ArrayList rows() { return m_rows; }

    public String toolId() {
        return m_toolId;
    }
    
    IAlraFenListener m_listener;
    
    public void listener( IAlraFenListener listener) {
        m_listener = listener;
    }

	private static Control conrol() {
		return Control.instance();
	}

    @Override
    public void onData( AlraFenResponseMessage message) {
        if( m_firstMessageRecieved || ( m_requestId != null && m_requestId.equals( message.requestId() ) ) ) {
            parseMessage( message);
            m_firstMessageRecieved = true;
        }
    }

    @Override
    public void onFail( String reason) {
        m_listener.onFail( reason);
    }

    public int getRowsCount() {
        return m_rows.size();
    }

    public DataRow getRow( int index) {
        return (DataRow) m_rows.get( index);
    }

    public int getDefaultAskColor() {
        return m_colAskColor;
    }

    public int getDefaultBidColor() {
        return m_colBidColor;
    }

    /**
     * The previous command is removed first, so replies to the old request stop arriving. A null
     * conid still sends the request, but then drops the new command and forgets its id, so no
     * reply to it is processed.
     */
    public void requestAlraFenData( String account, Integer conid, String exchange) {
        conrol().removeCommand( m_requestId);
        BaseMessage message = AlraFenMessage.createRequest( account, conid, exchange);
        AlraFenCommand command = new AlraFenCommand( this);
        m_requestId = FixTags.REQUEST_ID.get( message);

        conrol().sendMessage( message, command);
        if( conid == null) {
            conrol().removeCommand( m_requestId);
            m_requestId = null;
            conrol().unsetCommand( new AlraFenCommand( null));
        }
    }

    private void parseMessage( AlraFenResponseMessage message) {
        boolean snapshot = false;
        // A message that carries a request id is treated as the first reply, which also forces the
        // listener to recreate its rows.
        boolean first = message.requestId() != null ? true : false;
        Integer rowCount = message.rowsCount();
        boolean needRecreate = first;
        
        // A non-negative row count marks a snapshot, and the list is cut or padded with null to
        // exactly that size. With 5 rows and a count of 3, indexes 4 and 3 are removed and
        // needRecreate is set. With a count of 8, three null slots are added.
        if( rowCount != null && rowCount >= 0 ) {      // new alraFenData available
            if( rowCount < m_rows.size() ) {
                needRecreate = true;
                for( int i = ( m_rows.size() - 1 ); i >= rowCount; i-- ) {
                    m_rows.removeElementAt( i );
                }
            }
            if( rowCount > m_rows.size() ) {
                m_rows.setSize( rowCount);
            }
            snapshot = true;
        }

        String colorString = message.columnAskColor();
        DataRow.ColorPair colorPair;
        if( colorString != null ) {
            colorPair = (DataRow.ColorPair) m_colorCache.get( colorString);
            if( colorPair == null) {
                m_colAskColor = DataRow.parseHexColor( colorString);
                m_colorCache.put( colorString, new DataRow.ColorPair( -1, m_colAskColor));
            } 
            else {
                m_colAskColor = colorPair.color2();
            }
        }
        
        colorString = message.columnBidColor();
        if( colorString != null ) {
            colorPair = (DataRow.ColorPair) m_colorCache.get( colorString);
            if( colorPair == null) {
                m_colBidColor = DataRow.parseHexColor( colorString);
                m_colorCache.put( colorString, new DataRow.ColorPair( -1, m_colBidColor));
            } 
            else {
                m_colBidColor = colorPair.color2();
            }
        }

        if( message.toolId() != null ) {
            m_toolId = message.toolId();
        }

        ArrayList rows = FixParsingHelper.splitByMarkerToList( FixTags.ROW_NO.fixId(), message);

        int focusedRow = -1;
        int[] toUpdate = new int[ rows.size()];
        int updateCount = 0;
        for( int i = 0; i < rows.size(); i++ ) {
            BaseMessage dataRow = (BaseMessage) rows.get( i);
            int id = FixTags.ROW_NO.get( dataRow);
            // Row numbers outside the current list are skipped, so updates never grow the table;
            // only a row count can.
            if( id < 0 || id >= m_rows.size() ) {
                continue;
            }
            if( FixTags.ROW_HAS_FOCUS.get( dataRow) != null && FixTags.ROW_HAS_FOCUS.get( dataRow).booleanValue() ) {
                focusedRow = id;
            } 
            toUpdate[ updateCount++] = id;
            // In a snapshot, an empty slot gets a new DataRow and forces a recreate. Outside a
            // snapshot, updates for empty slots are dropped, but their index is still reported in
            // toUpdate.
            if( snapshot ) {
                DataRow row = (DataRow) m_rows.get( id);
                if( row != null ) {
                    row.message( dataRow);
                }
                else {
                    needRecreate = true;
                    m_rows.setElementAt( new DataRow( dataRow, m_colorCache), id);
                }
            } else {
                DataRow row = (DataRow) m_rows.get( id);
                if( row != null ) {
                    row.message( dataRow);
                }
            }
        }
        // The array was sized for every split row, so it is cut down to the ids that were kept.
        // For example, four rows with one out of range give three ids.
        if( updateCount < toUpdate.length ) {
            int[] updated = new int[ updateCount];
            System.arraycopy( toUpdate, 0, updated, 0, updateCount);
            toUpdate = updated;
        }
        m_listener.rowsChanged( toUpdate, snapshot, first, focusedRow, needRecreate);
    }
    
    /**
     * Detaches the listener and resets the request state. It then clears each row's message but
     * keeps the row objects and the list size.
     */
    public void clear() {
        m_listener = null;
        m_firstMessageRecieved = false;
        m_requestId = null;
        for( int i = 0; i < m_rows.size(); i++ ) {
            DataRow dataRow = (DataRow) m_rows.get( i);
            if( dataRow != null ) {
                dataRow.message( null);
            }
        }
    }
}
