/*
 * Builds the client request of message type "p" for scanner instruments; createClientRequest adds
 * a request id and the predefined scanners tag made from the given flag.
 */
package scanner;

import messages.BaseMessage;
import messages.tags.FixTags;

public class ScannerInstrumentMessage extends BaseMessage {
	public static final String TYPE = "p";
	
	public ScannerInstrumentMessage() {
		super( TYPE );
	}
	
	public static ScannerInstrumentMessage createClientRequest( boolean predefinedScan) {
		ScannerInstrumentMessage msg = new ScannerInstrumentMessage();
		msg.addRequestId();
		msg.add(FixTags.PREDEFINED_SCANNERS.mkTag(predefinedScan) );
		return msg;
	}

}
