package scanner;

/**
 * Receives the scanner instruments reply, or fail with the reason.
 */
public interface IScannerInstrumentProcessor {
    void onScannerInstrument(ScannerInstrumentResponseMessage msg);

    void fail(String msg);
}
