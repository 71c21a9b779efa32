/*
 * Handles the reply to a read-only access key request and passes the outcome to an
 * IReadOnlyAccessKeyProcessor.
 */
package login;

import command.BaseOkFailCommand;

import lang.CL;

import messages.MessageProxy;
import messages.tags.FixTags;

public class ReadOnlyAccessKeyCommand extends BaseOkFailCommand {
    private final IReadOnlyAccessKeyProcessor m_processor;
    public ReadOnlyAccessKeyCommand(IReadOnlyAccessKeyProcessor processor) {
        m_processor = processor;
    }
    
    @Override
    protected void ok(MessageProxy msg) {
    	Integer roAccessMode = FixTags.READ_ONLY_ACCESS_MANAGEMENT.fromStream(msg.idMap());
    	// A reply without a request id that carries mode 2 is an unsolicited switch to read-write;
    	// any other OK delivers the AUTH_MESSAGE string, which may be null.
    	if (!FixTags.REQUEST_ID.isSet(msg.idMap()) && roAccessMode != null && roAccessMode.intValue() == ReadOnlyAccessKeyMessage.READ_WRITE_ACCESS_MODE) {    		
    		m_processor.onRWSwitch();
    	}
    	else {
    		String pc = msg.idMap().getStr(FixTags.AUTH_MESSAGE.fixId());
    		m_processor.onOK(pc);
    	}
    }
    @Override
    protected void fail(String msg) {
    	m_processor.fail(msg);
    }
	@Override
	public void failOnTimeout() {
		m_processor.fail(CL.get(CL.FAILED_BY_TIMEOUT));
	} 
}
