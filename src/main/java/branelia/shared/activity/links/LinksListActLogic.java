/*
 * Drives a list screen of links. It binds a list view to an adapter and fills it from saved state,
 * or else from an optional nse link plus an asynchronous link request. A clicked link opens in an
 * in-app web view activity. init must run before onCreateGuarded, which must run before anything
 * that sets the status, because setStatus writes to the adapter and to the empty-text view created
 * there. Every received batch is appended to one accumulating list handed to the adapter, and the
 * state decides the empty-view message and whether rows are saved.
 */
package branelia.shared.activity.links;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import build.BuildId;

import control.Control;

import links.ILinksProcessor;
import links.LinkData;

import branelia.shared.R;
import branelia.shared.activity.config.ConfigurationActLogic;
import branelia.shared.activity.scanners.FixedSingleRowListAdapter;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class LinksListActLogic {
	public static final String URL_KEY = "branelia.activity.links.webviewUrl";
	public static final String CAPTION_KEY = "branelia.activity.links.webviewCaption";
	private static final String LINK_PROPS_KEY = "LINK_PROPS";
	private static final String URLS_KEY = "URLS";
	private static final String CAPTIONS_KEY = "CAPTIONS";
	private static final String LINK_TYPE_KEY = "LINK_TYPE";
	private static final String FAILED_KEY = "FAILED";

	public static enum STATE {
		OK, LOADING, FAILED, NO_DATA;
	}
	
	private TextView m_emptyTextView;

	private LinksListAdapter m_adapter;
	private ILinksListProvider m_provider;
	private STATE m_state;
	private String m_linksType;
	private Intent m_intent;
	/**
	 * Only ever appended to here, never cleared, so each batch passed to addLinks adds to the
	 * earlier ones.
	 */
	private ArrayList m_links = new ArrayList();
	
	public STATE state()  { return m_state; }
	
	public LinksListAdapter adapter() { return m_adapter; }
	
	protected ILinksListProvider provider() { return m_provider; }	
	
	public void linksType(final String linksType) { this.m_linksType = linksType; }

	public void init(ILinksListProvider provider, Intent  intent) {
		m_provider = provider;
		m_intent  = intent;
	}
	
	public void onCreateGuarded(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The type may arrive as a string array, of which only the first entry is used, or
				// else as a single string under the same key.
				String[] linksTypes = extras.getStringArray( "branelia.activity.links.linksType");
				m_linksType = linksTypes != null ? linksTypes[0] : null;
				if (m_linksType == null)
					m_linksType = extras.getString( "branelia.activity.links.linksType");
			}
		}

		((TextView)findViewById( R.id.column_0)).setVisibility( View.GONE);
		ListView listView = (ListView) findViewById( R.id.scanners_list);
		
		// The adapter and empty-text view must exist before loadFromCache or addLinks run, since
		// setStatus writes to both.
		m_adapter = createLinksListAdapter();
		listView.setAdapter( m_adapter );
		listView.setOnItemClickListener( createItemClickListener() );
		
		m_emptyTextView = BaseUIUtil.bindEmptyViewText( provider().contentView(), listView);

		// A restored list skips the request entirely; only a fresh start adds the nse link and
		// asks for links.
		if (!loadFromCache( savedInstanceState)) {
			// add nse link if it exists
			String nseLinks = Control.instance().nseLinks();
			if ( S.isNotNull( nseLinks) ) {
				ArrayList list = new ArrayList();
				// The value splits on '|' into caption then URL, e.g. "Guide|u" gives caption
				// Guide and URL u. With fewer than two parts the list stays empty, and addLinks
				// just sets NO_DATA until requestLinks switches to LOADING.
				ArString split = StringUtils.stringSplit( nseLinks, "|");
				if ( split.size() > 1)
					list.add( new LinkData( split.getString( 0), split.getString( 1) ) );
				addLinks( list );
			}
	
			requestLinks();
		}
	}

	private Activity getActivity() {
		return m_provider.getActivity();
	}

	private Intent getIntent() {
		return m_intent;
	}
	
	private View findViewById( int viewId) {
		return m_provider.findViewById( viewId);
	}

	public void onSaveInstanceStateGuarded( Bundle outState) {
		// The failure flag is saved even when no rows are, so a restored screen shows the failure
		// message again.
		outState.putBoolean( FAILED_KEY, m_state == STATE.FAILED);
		
		// Rows are stored only when the provider reports OK and the adapter has at least one item.
		// Otherwise a restore finds no captions and requests again.
		if (!m_adapter.loaded())
			return;
		
		int count = m_adapter.getCount();
		String[] captions = new String[count];
		String[] urls = new String[count];
		String[] props = new String[count];
		String[] types = new String[count];
		// Four parallel arrays are written, indexed by row; the type goes in as text so it fits a
		// string array.
		for (int ii = 0; ii < count; ++ii) {
			LinkData linkData = (LinkData)m_adapter.getItem( ii);
			captions[ii] = linkData.header();
			urls[ii] = linkData.url();
			props[ii] = linkData.linkProp();
			types[ii] = String.valueOf( linkData.type() );
		}
		outState.putStringArray( CAPTIONS_KEY, captions);
		outState.putStringArray( URLS_KEY, urls);
		outState.putStringArray( LINK_PROPS_KEY, props);
		outState.putStringArray( LINK_TYPE_KEY, types);
	}

	private boolean loadFromCache( Bundle savedInstanceState) {
		// restores the adapter list after the activity was destroyed in memory,
		// otherwise the activity would look as if it had been recreated
		boolean loadedFromCache = false;
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean( FAILED_KEY, false) )
				setStatus( STATE.FAILED);

			String[] captions = savedInstanceState.getStringArray( CAPTIONS_KEY);
			String[] urls = savedInstanceState.getStringArray( URLS_KEY);
			String[] props = savedInstanceState.getStringArray( LINK_PROPS_KEY);
			String[] types = savedInstanceState.getStringArray( LINK_TYPE_KEY);
			// Rows are rebuilt only when both captions and URLs were saved, and the row count
			// follows the URL array.
			if (captions != null && urls != null) {
				int count = urls.length;
				ArrayList toAdd = new ArrayList();
				for (int ii = 0; ii < count; ++ii) {
					// A missing or unparsable type leaves linkType at -1, and such a row is
					// rebuilt with just its caption and URL.
					String type = ii < types.length ? types[ii] : null;
					int linkType = -1;
					try {
						linkType = S.isNotNull( type) ? Integer.valueOf( type) : -1;
					} catch (Exception e) {
						S.err( "Failed to restore Link Type ='" + type + "'", e);
					}
					toAdd.add( linkType >= 0
						? new LinkData( captions[ii], urls[ii], props[ii], linkType)
						: new LinkData( captions[ii], urls[ii] ) );
				}
				
				addLinks( toAdd );
				loadedFromCache = true;
			}
		}
		return loadedFromCache;
	}

	public void requestLinks() {
		setStatus( STATE.LOADING);
		// Both callbacks post their view changes through runOnUiThread. On success the help-menu
		// setting is updated before posting.
		Control.instance().requestLinks( m_linksType, new ILinksProcessor() {
			@Override
			public void onLinks(final ArrayList links) {
				S.log( StringUtils.concatAll("requestLinks.OK: ", links) );
				// init internal variable for Links
				ConfigurationActLogic.setShowLinkInHelpMenu( links);
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						addLinks( links);
					}
				});
			}

			@Override
			public void fail(String err) {
				S.warning( "requestLinks.failed: " + err);
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						setStatus( STATE.FAILED);

						// do not show the bulletin link in the Help menu when loading failed
						Control.instance().bulletinLinkInHelpMenu(false);
					}
				});
			}
		});
	}

	protected void runOnUiThread( Runnable task) {
		// When the provider returns no activity the task is dropped, so a response arriving after
		// the screen is gone changes nothing.
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread( task);
	}
	
	protected void startActivity( Intent intent) {
		getActivity().startActivity( intent);
	}

	public int captionID() { return R.string.RESEARCH; }


	/** Creates a {@link LinksListAdapter} instance.
	 * 
	 * Can be overridden by derived classes to change the behaviour
	 * ({@link AboutLinksActLogic.AboutLinksListAdapter} for example)
	 *  */ 
	public LinksListAdapter createLinksListAdapter() {
		return new LinksListAdapter( m_provider);
	}
	
	public android.widget.AdapterView.OnItemClickListener createItemClickListener() {
		return new LinkItemClickListener();
	}
	
	private void setStatus(STATE status) {
		m_state = status;
		int strId = Integer.MAX_VALUE;
		// Only FAILED and NO_DATA map to a message; OK and LOADING keep the placeholder value.
		if (status == STATE.FAILED)
			strId = R.string.LOADING_DATA_FAILED;
		else if (status == STATE.NO_DATA)
			strId = R.string.NO_DATA;
		
		if (!S.isNull( strId)) {
			m_adapter.setData( new ArrayList() );
			m_emptyTextView.setText( strId);
		}
	}

	public void addLinks(final ArrayList links) {
		// A null or empty batch changes no data but still recomputes the status. For example, null
		// with three stored links gives OK, and null with none gives NO_DATA.
		if (links != null && !links.isEmpty() ) {
			m_links.addAll( links);
			// The same accumulating list instance is passed each time, so the adapter is handed
			// every link received so far.
			m_adapter.setData( m_links );
		}
		setStatus( m_links.isEmpty() ? STATE.NO_DATA : STATE.OK);
	}

	public void openUrl( LinkData linkData) {
		if ( linkData != null && !S.isNull( linkData.url()) ) {
			final String url = linkData.url();

			// The web view activity class comes from the shared class provider; caption and URL
			// travel as extras under the public keys above.
			Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getWebViewActivity() );
			intent.putExtra( CAPTION_KEY, linkData.header() );
			intent.putExtra( URL_KEY, url);
			
			S.log( "open internal link: " + url, true);
			startActivity( intent );
		}
	}
	
	public static class LinksListAdapter extends FixedSingleRowListAdapter<ArrayList> {
		private final ILinksListProvider  m_provider;
		/**
		 * Saving depends on this. Rows count only after a successful load, not while LOADING or
		 * after FAILED.
		 */
		private boolean loaded() { return m_provider.state() == STATE.OK && this.getCount() > 0; }

		@Override
		protected String getText(final ArrayList list, int position) {
			return ((LinkData)list.get(position)).header();
		}
		
		protected ILinksListProvider provider() { return m_provider; }		
		
		protected LinksListAdapter( ILinksListProvider provider) {
			// Starts with an empty list; later setData calls supply the real rows.
			super( new ArrayList(), provider.getActivity() );
			m_provider = provider;
		}
		
		@Override 
		public View getView( int position, View convertView, ViewGroup parent) {
			View view = super.getView( position, convertView, parent);
			if (view != null) {
				TextView text = (TextView)view.findViewById( R.id.row_text);
				// Tablet builds use the links-list item style; otherwise the login list title
				// style is applied to each row's text.
				int style = BuildId.IS_TABLET ? R.style.tablet_linkslist_item : R.style.login_list_item_title;
				text.setTextAppearance( m_provider.getActivity(), style);
			}
			return view;
		}
	}
	
	/**
	 * Non-static so it can read the outer adapter and call openUrl, which a subclass such as the
	 * about logic overrides.
	 */
	public class LinkItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
			LinkData linkData = linkData( position);
			openUrl( linkData );
		}
		
		protected LinkData linkData( int pos) {
			return (LinkData)m_adapter.getItem( pos);
		}
	}	
}
