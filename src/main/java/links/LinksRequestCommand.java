/*
 * Turns a links response into LinkData objects and passes them, or a failure text, to the
 * ILinksProcessor given at construction. ok splits the FIX message into repeating groups keyed by
 * tag id and pairs the header, url and property lists by index.
 */
package links;

import command.BaseOkFailCommand;

import java.util.Hashtable;

import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArString;
import utils.ArrayList;

public class LinksRequestCommand extends BaseOkFailCommand {
	private final ILinksProcessor m_processor;
	
	public LinksRequestCommand( ILinksProcessor processor) {
		m_processor = processor;
	}
	
	protected void ok(MessageProxy response) {
		Hashtable hash = FixParsingHelper.splitToGroups(response.message());
		ArString headers = (ArString) hash.get(new Integer( FixTags.TEXT.fixId() ) );
		ArString urls = (ArString) hash.get(new Integer( FixTags.URL.fixId() ) );
		ArString linkProps = (ArString) hash.get(new Integer( FixTags.LINK_PROPERTY.fixId() ) );
		
		ArrayList newLinks = new ArrayList();
		// Without headers or urls, the processor is still called, with an empty list.
		if (headers != null && urls != null) {
			for( int i = 0; i < headers.size(); i++) {
				// Assumes urls, and linkProps when present, hold at least as many entries as
				// headers; every link built here gets URL type.
				String linkProp = linkProps == null ? null : (String)linkProps.get( i);   
				newLinks.add( new LinkData( (String)headers.get(i), (String)urls.get(i), linkProp));
			}
		}
		m_processor.onLinks( newLinks);
	}
	
	protected void fail(String error) {
		m_processor.fail( error);
	}
}
