/*
 * Listener for Record changes; it also exposes a flags value read by the caller.
 */
package control;

public interface IRecordListener {
    long flags();

    void onRecordChanged(Record quote);
}
