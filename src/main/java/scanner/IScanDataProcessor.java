package scanner;

/** conveys 
 * sucess and failure of Complete Scan Data 
 * request to the caller
 * */
public interface IScanDataProcessor {
	/**
	 * Receives the parsed response. On failure, fail gets the error text instead.
	 */
	void onScanData( ScanDataResponseMessage msg);
	void fail( String msg);
}
