/*
 * Turns a scan data reply into a ScanDataResponseMessage for an IScanDataProcessor: fail forwards
 * the error text, while ok walks every FIX token, converts each tag that FixTags knows with that
 * tag's fromString, adds the result, and drops tags FixTags does not know.
 */
package scanner;

import command.BaseOkFailCommand;

import messages.FixToken;
import messages.FixTokenizer;
import messages.MessageProxy;
import messages.tags.FixTags;

public class ScanDataCommand extends BaseOkFailCommand{
	private final IScanDataProcessor m_processor;

	public ScanDataCommand(IScanDataProcessor processor) {
		m_processor = processor;
	}

	/** @see command.BaseOkFailCommand#fail(java.lang.String)
	 */
	protected void fail(String msg) {
		m_processor.fail(msg);
	}

	/** @see command.BaseOkFailCommand#ok(messages.MessageProxy)
	 */
	protected void ok(MessageProxy message) {
		ScanDataResponseMessage msg = new ScanDataResponseMessage();
		FixTokenizer ftkn = new FixTokenizer(message.message() );
		while( ftkn.hasNext()){
			FixToken ft = ftkn.next();
			// skip the message type tag
			if( ft.tag() == 35 ){
				continue;
			}
			FixTags.FixTagDescription ftd = FixTags.findTag(ft.tag() );
			if( ftd != null ){
				String value = ft.getString();
				msg.add( ftd.fromString(value) );
			}
		}
		m_processor.onScanData( msg);
	}

}
