package scanner;

/**
 * Told when a scanner record got new values.
 */
public interface IScannerRecordListener {
    void onRecordChanged(ScannerRecord record);
}
