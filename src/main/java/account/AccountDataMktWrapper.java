/*
 * Tracks account summary values as market data records, each keyed by a contract key built from a
 * negative id on the ACCOUNT exchange. One shared record listener forwards every record change to
 * a single IAccountDataMktListener. subscribe and unsubscribe attach or detach that listener on
 * each record through the Control singleton, then ask Control once for market data. forceNotify
 * replays the current record values without touching subscriptions.
 */
package account;

import control.Control;
import control.IRecordListener;
import control.Record;

import utils.StringUtils;

public class AccountDataMktWrapper  {
    private static final String EXCHANGE = "ACCOUNT";
    public static final String NET_LIQ_GAP = StringUtils.conidEx( -10, EXCHANGE );
    public static final String NET_LIQ = StringUtils.conidEx( -20, EXCHANGE );
    public static final String BUYING_POWER = StringUtils.conidEx( -11, EXCHANGE );
    public static final String CASH = StringUtils.conidEx( -12, EXCHANGE );
    public static final String RLZD_PNL = StringUtils.conidEx( -13, EXCHANGE );
    public static final String RLZD = StringUtils.conidEx( -25, EXCHANGE );
    public static final String UNRLZ_PNL = StringUtils.conidEx( -14, EXCHANGE );
    public static final String UNRLZ = StringUtils.conidEx( -24, EXCHANGE );
    public static final String MAINT_MGN = StringUtils.conidEx( -21, EXCHANGE );
    public static final String EX_LIQ = StringUtils.conidEx( -22, EXCHANGE );
    public static final String SMA = StringUtils.conidEx( -23, EXCHANGE );
    public static final String DAILY_PNL = StringUtils.conidEx( -26, EXCHANGE );

    /**
     * Contract keys watched by this wrapper, kept as the caller passed them.
     */
    private final String[] m_conidsEx;
    private final IAccountDataMktListener m_listener;

    /**
     * One listener instance serves every record, so unsubscribe removes exactly what subscribe
     * added; each update passes the record's key, its first description line and its last price as
     * the value.
     */
    private final IRecordListener m_recordListener = new IRecordListener() {
        @Override public void onRecordChanged(Record r) {
            final IAccountDataMktListener listener = m_listener;
            if (listener != null) {
                listener.onUpdate( r.conidExch(),
		                r.contractDescription1(),
		                r.lastPrice() );
            }
        }

        @Override public long flags() {
            return 32769L;
        }
    };

    public AccountDataMktWrapper( String[] conids, IAccountDataMktListener listener ) {
        m_conidsEx = conids;
        m_listener = listener;
    }

    public void subscribe() {
        Control c = Control.instance();
        for (int i = 0; i < m_conidsEx.length; i++) {
            Record record = c.getRecord(m_conidsEx[i]);
            record.subscribe( m_recordListener, true );
        }
        // Called once after all records are subscribed rather than once per record.
        c.requestMktData();
    }

    public void unsubscribe() {
        Control c = Control.instance();
        for (int i = 0; i < m_conidsEx.length; i++) {
            Record record = c.getRecord(m_conidsEx[i]);
            record.unsubscribe( m_recordListener, true );
        }
        c.requestMktData();
    }

    /**
     * Pushes each record's present state straight to the listener on the calling thread; the
     * forwarder's null check on the listener still applies.
     */
    public void forceNotify() {
        Control c = Control.instance();
        for (int i = 0; i < m_conidsEx.length; i++) {
            Record record = c.getRecord(m_conidsEx[i]);
            m_recordListener.onRecordChanged(record);
        }
    }


    public interface IAccountDataMktListener  {
        void onUpdate(String conidEx, String description, String value);
    }
}
