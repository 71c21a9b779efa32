/*
 * ConidEx parses and builds string keys made of a contract id, an optional exchange and, for
 * combos, a strategy code, an options string and a list of legs. The key is split on
 * KEY_TOKEN_SEPARATOR: the first token holds the conid and exchange, and the next three hold
 * strategy, options and comma-separated legs. Each leg is a nested ConidEx plus a signed ratio,
 * written as conid and exchange, then '/', then the ratio. createComboConIdExchangeKey rebuilds
 * that layout from the parsed parts.
 */
package contract;

import utils.ArrayList;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

/**
 * Conid with Exchange information.
 * Used for handling Combo (BAG) contracts
 */
public class ConidEx {

    /**
     * Separates legs inside the fourth key token; each leg itself is split on LEG_DATA_SEPARATOR
     * into its conid part and its ratio.
     */
    public static final String LEGS_SEPARATOR = ",";
    public static final char LEG_DATA_SEPARATOR = '/';
    public static final String KEY_TOKEN_SEPARATOR = ";";
    /**
     * An exchange matching this name, in any case, is removed by normalizeExchange.
     */
    public static final String SMART_EXCHANGE = "SMART";

    private final int m_conid;
    private final String m_exchange;
    /**
     * Holds the key as given, or after normalizeExchange; toString and equals use it.
     */
    private final String m_conIdExchangeKey;
    /**
     * Created lazily by legs(), so it stays null for keys without combo data.
     */
    private ArrayList m_legs;
    private final String m_comboStrategyCode;
    private final String m_options;

    public int conid() { return m_conid; }
    public String exchange() { return m_exchange; }
    public String comboStrategyCode() {
        return m_comboStrategyCode;
    }
    public String options() {
        return m_options;
    }
    public String conIdExchange() { return m_conIdExchangeKey; }
    /**
     * A key with a strategy and options but an empty legs token still reports false, because no
     * leg gets added.
     */
    public boolean isCombo() { return m_legs != null && m_legs.size() > 0; }

    public ConidEx( int conId, String exchange) {
        m_conid = conId;
        m_exchange = exchange;
        // Builds the key from the two parts, so a ConidEx made this way never has combo data.
        m_conIdExchangeKey = StringUtils.conidEx( m_conid, m_exchange);
        m_comboStrategyCode = null;
        m_options = null;
    }

    /**
     * Normalizes the key by default, so SMART and no exchange give the same key.
     */
    public ConidEx( String key) {
        this( key, true);
    }

    /**
     * Creates the list on first call, so callers, including createComboConIdExchangeKey, may add
     * to or read it without a null check.
     */
    public ArrayList legs() {
        if (m_legs == null)
            m_legs = new ArrayList();
        return m_legs;
    }

    /**
     * Constructor from String: 'conid'['exchange'] or Combo data.
     * @param key String: 'conid'['exchange'] or Combo data
     * @param normalizeExchange if true - fix exchange for instrument key
     */
    public ConidEx( String key, boolean normalizeExchange) {
        // Normalization runs first so that the parsed exchange and the stored key agree.
        m_conIdExchangeKey = normalizeExchange ? normalizeExchange( key) : key;
        StringTokenizer tok = new StringTokenizer( m_conIdExchangeKey, KEY_TOKEN_SEPARATOR, true);
        String conidEx = tok.nextToken();
        m_conid = StringUtils.parseConid( conidEx);
        m_exchange = StringUtils.parseExchange( conidEx);
        // Any token after the conid part marks combo data; the strategy, options and legs tokens
        // are then read in that order.
        if ( tok.hasMoreTokens() ) {
            // combo data found
            // (strategy, options, legs)
            m_comboStrategyCode = tok.nextToken();
            m_options = tok.nextToken();
            String legsData = tok.nextToken();
            // S.notNull guards the legs token before it is split into legs.
            StringTokenizer legTok = new StringTokenizer( S.notNull( legsData), LEGS_SEPARATOR);
            while ( legTok.hasMoreTokens() ) {
                String legData = legTok.nextToken();
                ComboLeg comboLeg = new ComboLeg( legData);
                legs().add( comboLeg);
            }
        } else {
            m_comboStrategyCode = null;
            m_options = null;
        }
    }

    /**
     * Only the part before the first separator is parsed and rebuilt, dropping the exchange when
     * it is SMART in any case; any combo tail, separator included, is appended unchanged.
     */
    private static String normalizeExchange( String conIdExchange) {
        int firstSeparator = conIdExchange.indexOf( KEY_TOKEN_SEPARATOR);
        String s;
        if ( firstSeparator >= 0) {
            s = conIdExchange.substring( 0, firstSeparator);
        } else {
            s = conIdExchange;
        }
        int conid = StringUtils.parseConid( s);
        String exchange = StringUtils.parseExchange( s);
        if ( SMART_EXCHANGE.equalsIgnoreCase( S.notNull( exchange) ) ) {
            exchange = null;
        }
        String newConidEx = StringUtils.conidEx( conid, exchange);
        if ( firstSeparator >= 0) {
            newConidEx =  StringUtils.concatAll( newConidEx, conIdExchange.substring( firstSeparator));
        }
        return newConidEx;
    }

    public String toString() {
        return m_conIdExchangeKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConidEx that = (ConidEx) o;
        if ( conid() != that.m_conid)
            return false;
        if ( ! S.notNull( this.m_exchange).equalsIgnoreCase( S.notNull( that.m_exchange)))
            return false;
        if ( ! S.notNull( this.m_conIdExchangeKey).equalsIgnoreCase( S.notNull( that.m_conIdExchangeKey)))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the conid, so objects that are equal, which always share a conid, always share
        // a hash.
        return m_conid;
    }

    /**
     * Produces conid and exchange, strategy, options and legs, joined by KEY_TOKEN_SEPARATOR;
     * calling legs() here creates an empty list on a non-combo ConidEx.
     */
    public static String createComboConIdExchangeKey( ConidEx conIdEx) {
        StringBuffer conIdExchangeKey = new StringBuffer( StringUtils.conidEx( conIdEx.conid(), conIdEx.exchange()));
        conIdExchangeKey.append( ConidEx.KEY_TOKEN_SEPARATOR);
        // strategy
        conIdExchangeKey.append( S.notNull( conIdEx.comboStrategyCode())).append( ConidEx.KEY_TOKEN_SEPARATOR);
        // options
        conIdExchangeKey.append( S.notNull( conIdEx.options())).append( ConidEx.KEY_TOKEN_SEPARATOR);
        // legs
        ArrayList legs = conIdEx.legs();
        for ( int i = 0; i < legs.size(); i++) {
            ConidEx.ComboLeg leg = (ConidEx.ComboLeg) legs.get( i);
            ConidEx legConidEx = leg.legConidEx();
            // Legs are joined by commas, with no separator before the first.
            conIdExchangeKey.append( i > 0 ? ConidEx.LEGS_SEPARATOR : "")
                    .append( StringUtils.conidEx( legConidEx.conid(), legConidEx.exchange()));
            int ratio = leg.ratio();
            // positive value of ratio is displayed as +
            conIdExchangeKey.append( String.valueOf( ConidEx.LEG_DATA_SEPARATOR))
                    .append( ratio > 0 ? "+" + String.valueOf( ratio) : String.valueOf( ratio));
        }
        return conIdExchangeKey.toString();
    }


    public static class ComboLeg {
        private final ConidEx m_legConidEx;
        private final int m_ratio;
        public ConidEx legConidEx() { return m_legConidEx; }
        public int ratio() { return m_ratio; }

        public ComboLeg( ConidEx legConidEx, int ratio) {
            m_legConidEx = legConidEx;
            m_ratio = ratio;
        }

        public ComboLeg( String legData) {
            // If the data has no '/', indexOf gives -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            int indx = legData.indexOf( ConidEx.LEG_DATA_SEPARATOR);
            String legConid = legData.substring( 0, indx);
            // The leg key goes through the normalizing constructor, so a SMART leg exchange is
            // dropped.
            m_legConidEx = new ConidEx( legConid);
            String ratio = legData.substring( indx + 1);
            // Stays Integer.MAX_VALUE when neither parse succeeds; the error is logged and
            // construction goes on.
            int ratioInt = Integer.MAX_VALUE;
            try {
                ratioInt = Integer.parseInt( ratio);
            } catch (NumberFormatException e) {
                // Retries with a leading '+' stripped, the sign that createComboConIdExchangeKey
                // writes for positive ratios.
                if ( ratio.startsWith( "+") ) {
                    try {
                        ratioInt = Integer.parseInt( ratio.substring( 1));
                    } catch (NumberFormatException nfe) {
                        S.err( "Wrong COMBO leg ratio format " + legData, nfe);
                    }
                } else {
                    S.err( "Wrong COMBO leg ratio format " + legData);
                }
            }
            m_ratio = ratioInt;
        }
    }



}
