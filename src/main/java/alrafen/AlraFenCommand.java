/*
 * Handles the reply to a request. When the reply's IS_OK tag is absent or true, its known tags are
 * rebuilt into an AlraFenResponseMessage and passed to the processor's onData. Otherwise the
 * reply's TEXT tag goes to the processor's onFail.
 */
package alrafen;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import messages.AbstractMapIntToString;
import messages.FixToken;
import messages.FixTokenizer;
import messages.MessageProxy;
import messages.tags.FixTags;

public class AlraFenCommand extends BaseOkFailCommand implements IContinuousCommand	{
    private IAlraFenProcessor m_processor;
	
	public AlraFenCommand( IAlraFenProcessor processor) {
	    m_processor = processor;
	}

	@Override
	public void process( MessageProxy message) {
		if( success( message) ) {
			ok( message);
		} else {
			fail( message.tagValue( FixTags.TEXT.fixId() ) );
		}
	}
	
	/**
	 * A missing IS_OK tag counts as success, so replies that carry only data still reach ok.
	 */
	private static boolean success( MessageProxy message) {
	    String isOk = message.tagValue( FixTags.IS_OK.fixId() );
	    return isOk == null || AbstractMapIntToString.getBool( isOk);
	}

	@Override
	protected void fail( String msg) {
	    m_processor.onFail( msg);
	}

	@Override
	protected void ok( MessageProxy message) {
	    AlraFenResponseMessage msg = new AlraFenResponseMessage();
	    FixTokenizer tokenizer = new FixTokenizer( message.message() );
	    while( tokenizer.hasNext() ) {
	        FixToken token = tokenizer.next();
	        // skip the message type tag
	        if( token.tag() == 35) continue;
	        // Tags that FixTags.findTag does not know are dropped. Each known tag is parsed by its
	        // description's fromString before it is added.
	        FixTags.FixTagDescription f = FixTags.findTag( token.tag() );
            if( f != null) {
                String value = token.getString();
                msg.add( f.fromString( value) );
            }
	    }
	    
	    m_processor.onData( msg);
	}
}
