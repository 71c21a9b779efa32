/*
 * Hands the server's instrument reply to an IScannerInstrumentProcessor: ok builds a
 * ScannerInstrumentResponseMessage, whose constructor does all the parsing, and passes it on, and
 * fail forwards the error text.
 */
package scanner;

import command.BaseOkFailCommand;

import messages.MessageProxy;

/** Process Scanner Instrument type response*/
public class ScannerInstrumentCommand extends BaseOkFailCommand{
	private final IScannerInstrumentProcessor m_processor;

	public ScannerInstrumentCommand(IScannerInstrumentProcessor processor) {
		m_processor = processor;
	}

	/** @see command.BaseOkFailCommand#fail(java.lang.String)
	 */
	protected void fail(String msg) {
		m_processor.fail(msg);
	}

	/** @see command.BaseOkFailCommand#ok(messages.MessageProxy)
	 */
	protected void ok(MessageProxy proxy) {
		m_processor.onScannerInstrument( new ScannerInstrumentResponseMessage(proxy));	
	}

}
