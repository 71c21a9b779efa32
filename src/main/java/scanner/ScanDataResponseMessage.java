package scanner;

import messages.BaseMessage;

/**
 * Reply to a scan data request: ScanDataCommand adds every registered tag of the reply in order,
 * and ScannerRecordManager reads the column names and splits the rows at each server id.
 */
public class ScanDataResponseMessage extends BaseMessage {

	public ScanDataResponseMessage() {
		super( "?");
	}
}
