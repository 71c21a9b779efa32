/*
 * Shows a help list of links and phone numbers fetched through Control's private-label info
 * request. Tapping a URL item opens it, tapping a phone item starts a call, and other items go to
 * the parent's handling. requestLinks hands Control a processor. On success the processor logs the
 * lists, puts phones before links and passes them to addLinks on the UI thread. On failure it
 * passes an empty list.
 */
package branelia.shared.activity.privatelabel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import build.BuildId;

import control.Control;

import links.LinkData;

import privatelabel.IPrivateLabelsProcessor;

import branelia.shared.R;
import branelia.shared.activity.links.LinksListActLogic;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class PrivateLabelInfoActLogic extends LinksListActLogic {
    private static final String EMPTY_LIST = "empty list";
	private static final String SCHEME_TEL = "tel";


	/** {@inheritDoc} */
    @Override public AdapterView.OnItemClickListener createItemClickListener() {
        return new LinkItemClickListener() {
            @Override public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                final LinkData data = linkData(position);
                String url = data != null? data.url() : null;
                // A null item or a null URL falls through to the parent handler, so only items
                // that carry a value are handled here.
                if (S.isNotNull( url ) ) {
                    // Items with a value that are neither URL nor phone do nothing on click.
                    if (data.isUrl()) {
	                    try {
                            // On tablets the openUrl hook is used, which does nothing in this
                            // class. Other builds hand the URL to the shared client.
                            if (BuildId.IS_TABLET) {
                                openUrl(url, data.header() );
                            }
		                    else {
                                SharedFactory.getClient().openUrl(url);
                            }
	                    }
                        catch (Exception e) {
                            S.err("Failed to open URL '" + url + "'", e);
	                    }
                    }
                    else if (data.isPhone() ) {
                    	makeCall(url);
                    }
                }
                else {
                    super.onItemClick(a, view, position, id);
                }
            }
        };
    }

    /** {@inheritDoc} */ @Override public int captionID() { return R.string.HELP; }	

    /**
     * Hook for subclasses to show a URL with its header as title; empty here.
     */
    protected void openUrl(String url, String title) {
    }

	private void makeCall(String phone) {
		if (!S.isNull(phone) ) {
			try {
				// fromParts builds a "tel" URI with the phone text as its scheme-specific part, so
				// the number is not inserted into a string by hand.
				final Uri uri = Uri.fromParts(SCHEME_TEL, phone, null);
				final Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
				// The NEW_TASK flag starts the dialer activity in its own task.
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
			catch (Exception e) {
				// After logging, the failure goes to the showCallFailureMsg hook, which subclasses
				// override to tell the user; here it does nothing.
				S.err("Activity to make a call could not be created", e);
                showCallFailureMsg(phone);
			}
		}
	}

    protected void showCallFailureMsg(String phone) {
    }

    @Override public LinksListAdapter createLinksListAdapter() {
        return new LinksListAdapter(provider() ) {
            @Override protected String getText(ArrayList items, int position) {
                final String txt;
                final Object item = items.get(position);
                if (item instanceof LinkData) {
                    LinkData privItem = (LinkData)item;
					// Phone items show the header plus the localized call label in parentheses,
					// e.g. header "Support" becomes "Support (" + MAKE_CALL text + ")".
					if (privItem.isPhone() ) {
						txt = StringUtils.concatAll(privItem.header(), " (", L.getString(R.string.MAKE_CALL),  ")");
					}
					else {
						txt = privItem.header();
					}
                }
                else {
                    txt = super.getText(items, position);
                }
                return txt;
            }
        };
    }

    @Override public void requestLinks() {
        IPrivateLabelsProcessor processor = new IPrivateLabelsProcessor() {
            @Override public void onPrivateLabelInfo(ArrayList links, final ArrayList phones) {
                // Null or empty lists are logged as the text "empty list" rather than an empty
                // value.
                S.log(StringUtils.concatAll(
                		"requestPrivateLabelInfo.OK: ",
                		"links=", (links != null && links.size() > 0 ? links : EMPTY_LIST),
                		"phones=", (phones != null && phones.size() > 0 ? phones : EMPTY_LIST)
                		) );
                final ArrayList fLinks = links;
                final ArrayList fPhones = phones;
                // The merged list is built and passed to addLinks inside runOnUiThread, so the
                // list is updated on the UI thread; null lists are skipped and phones come first.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ArrayList list = new ArrayList();
                        if (fPhones != null) list.addAll(fPhones);
                        if (fLinks != null) list.addAll(fLinks);
                        addLinks(list);
                    }});
            }
            @Override public void fail(String errMsg) {
                S.warning("requestPrivateLabelInfo.failed: " + errMsg);
                // Failure still supplies an empty list, so the screen gets a result either way.
                addLinks(new ArrayList() );
            }};
        Control.instance().requestPrivateLabelInfo(processor);
    }
}
