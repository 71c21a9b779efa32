/*
 * Forwards record updates to the matching row of the current quotes adapter and builds the
 * subscription flags from the adapter's visible columns. The adapter can be cleared while unbound,
 * so the last column field is kept in mktDataFlag and used in its place.
 */
package branelia.activity.quotes;

import control.IRecordListener;
import control.Record;

import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.persistent.Config;

final class RecordListener implements IRecordListener {
    static final long DEFAULT_FLAGS = 0xd4000008fc001L;
    private QuotesAdapter adapter;
    /**
     * Last adapter column field saved by backupMktDataFlag; flags() reads it only while the
     * adapter is null.
     */
    private long mktDataFlag;

    public void adapter(QuotesAdapter adapter) {
        this.adapter = adapter;
    }

    QuotesAdapter getAdapter() {
        return adapter;
    }

    public RecordListener(QuotesAdapter adapter) {
        this.adapter = adapter;
    }

    public void backupMktDataFlag() {
        if (adapter != null)
            mktDataFlag = adapter.getColumnsMktDataField();
    }

    @Override
    public void onRecordChanged(Record record) {
        // Reads the field once so that the null check and the calls below use the same adapter,
        // even if adapter(null) runs meanwhile.
        QuotesAdapter adapter = this.adapter;
        if (adapter != null) {
            QuotesTableRow qtr = adapter.findRow(record);
            if (qtr != null) {
                qtr.onRecordChanged(record);
                // An expired record's row is removed before the adapter is notified, so the
                // refresh already leaves it out.
                if (record.isExpired())
                    adapter.removeRow(qtr);
                adapter.notifyChange();
                adapter.notifyOnData();
            }
        }
    }

    @Override
    public long flags() {
        long flags = DEFAULT_FLAGS;
        // Default bits are always present; column bits come from the live adapter or, when
        // unbound, the saved copy, and futureRoll adds one more bit.
        flags |= adapter == null ? mktDataFlag : adapter.getColumnsMktDataField();
        if (Config.INSTANCE.futureRoll())
            flags |= 0x2000000000000L;
        return flags;
    }
}
