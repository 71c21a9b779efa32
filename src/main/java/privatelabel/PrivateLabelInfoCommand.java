package privatelabel;

import command.BaseOkFailCommand;

import links.LinkData;

import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

/**
 * The reply holds one group per item, each opened by its header (TEXT): a URL group
 * "58=header 7259=url" is a link, a WHITE_LABELED_PHONE group "58=header 6057=number" is a phone.
 */
public class PrivateLabelInfoCommand extends BaseOkFailCommand {
	private final IPrivateLabelsProcessor m_processor;

	public PrivateLabelInfoCommand( IPrivateLabelsProcessor processor) {
		m_processor = processor;
	}

	protected void ok(MessageProxy response) {
		ArrayList links = new ArrayList();
		ArrayList phones = new ArrayList();
		ArrayList groups = FixParsingHelper.splitByMarkersMap( FixTags.TEXT.fixId(), response.message());
		for( int i = 0; i < groups.size(); i++) {
			MapIntToString group = (MapIntToString) groups.get( i);
			String header = FixTags.TEXT.get( group);
			String url = FixTags.URL.get( group);
			String phone = FixTags.WHITE_LABELED_PHONE.get( group);
			// A group with neither a URL nor a phone number is skipped.
			if (S.isNotNull( url)) {
				links.add( LinkData.createUrlData( header, url));
			} else if (S.isNotNull( phone)) {
				phones.add( LinkData.createPhoneData( header, phone));
			}
		}
		// Called even when nothing was parsed, with empty lists.
		m_processor.onPrivateLabelInfo( links, phones);
	}

	protected void fail(String error) {
		m_processor.fail( error);
	}
}
