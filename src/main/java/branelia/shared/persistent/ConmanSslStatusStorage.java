/*
 * Keeps the latest SSL check result for each host:port and turns the whole set into one string and
 * back. Each entry is a ConmanSSLStatusData that stores its fields in an AbstractConfigMap under
 * small integer keys. encode joins the entry encodings with a doubled field separator, and decode
 * splits on that separator and rebuilds the map keyed by hostPort. setConmanSSLStatusData replaces
 * any earlier entry for the same host:port.
 */
package branelia.shared.persistent;

import connect.ConmanSslChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import persistent.AbstractConfigMap;
import persistent.IDecodable;
import persistent.IEncodable;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class ConmanSslStatusStorage implements IEncodable, IDecodable {
    /**
     * The separator is two field separators in a row, which marks where one entry ends and the
     * next begins.
     */
    private static final String ITEMSEPARATOR = StringUtils.concatAll(AbstractConfigMap.FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);

    private final Map<String, ConmanSSLStatusData> m_data = new HashMap<String, ConmanSSLStatusData>();

    
    @Override
    public void decode(String data) {
        // Earlier contents are dropped first. If two tokens share a hostPort, the later one wins.
        m_data.clear();
        StringTokenizer st = new StringTokenizer( data, ITEMSEPARATOR);
        while( st.hasMoreTokens() ) {
            ConmanSSLStatusData item = new ConmanSSLStatusData( st.nextToken());
            m_data.put( item.hostPort(), item);
        }
    }

    @Override
    public String encode() {
        StringBuilder ret = new StringBuilder();
        // HashMap order is unspecified, so the order of entries in the output can vary. A
        // separator follows every entry, including the last.
        for (ConmanSSLStatusData item : m_data.values() ) {
            ret.append( item.encode()).append( ITEMSEPARATOR);
        }
        return ret.toString();
    } 

    public void setConmanSSLStatusData( long timestamp, String hostPort, ConmanSslChecker.SslStatus status) {
        ConmanSSLStatusData data = new ConmanSSLStatusData( timestamp, hostPort, status);
        S.log( "Conman SSL status updated:" + data.encode());
        m_data.put( hostPort, data);
    }
    
    /**
     * Scans every value and compares hostPort with S.equals rather than using the map key. Returns
     * null when nothing matches.
     */
    public ConmanSSLStatusData findData( String hostPort) {
        for( Iterator<ConmanSSLStatusData> iterator = m_data.values().iterator(); iterator.hasNext(); ) {
            ConmanSSLStatusData data = iterator.next();
            if (S.equals(data.hostPort(), hostPort) ) {
                return data;
            }
        }
        return null;
    }
    
    public void clear() {
        m_data.clear();
    }

    public static class ConmanSSLStatusData implements IEncodable {
        private static final int HOST_PORT = 1;
        private static final int SSL_STATUS = 2;
        private static final int TIMESTAMP = 3;

        AbstractConfigMap m_data = new AbstractConfigMap();
        
        public ConmanSSLStatusData( long timestamp, String hostPort, ConmanSslChecker.SslStatus status) {
            m_data.put( HOST_PORT, hostPort);
            m_data.put( TIMESTAMP, timestamp);
            // The status is stored as its toString form, and sslStatus() turns it back with
            // SslStatus.decode.
            m_data.put( SSL_STATUS, status.toString());
        }

        /**
         * Only the outer decode uses this. It parses one token produced by encode().
         */
        private ConmanSSLStatusData(String data) {
            m_data.decode( data);
        }

        public String hostPort() {
            return m_data.getStr( HOST_PORT);
        }

        public ConmanSslChecker.SslStatus sslStatus() {
            return ConmanSslChecker.SslStatus.decode( m_data.getStr( SSL_STATUS));
        }

        public long timestamp() {
            return m_data.getLong( TIMESTAMP);
        }

        @Override
        public String encode() {
            return m_data.encode();
        }
    }
}
