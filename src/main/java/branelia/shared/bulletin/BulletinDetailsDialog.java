/*
 * Shows notification bulletins one at a time in a dialog, rendering each bulletin's HTML in a
 * WebView, with previous, next and done buttons whose click handlers come from the caller. The
 * BulletinsMessageHandler holds the bulletins and the current position. updateFromBulletinHandler
 * renders a bulletin, marks it read and refreshes the button states and the "index/count" label.
 * Links tapped in a bulletin are intercepted: SSO links go to AssoAuthenticator and all other
 * links to the client's openUrl. destroy detaches every listener the constructor set.
 */
package branelia.shared.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import notify.NotifyBulletinMessage;

import branelia.shared.R;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ssoserver.AssoAuthenticator;
import branelia.shared.util.BaseUIUtil;

import ssoserver.SsoAction;

import utils.S;

public class BulletinDetailsDialog extends Dialog
{
	private final BulletinsMessageHandler m_bulletinsHandler;
	private final Button m_prevButton;
	private final Button m_nextButton;
	private final Button m_doneButton;
	private final WebView m_webView;
	private final int m_darkGray;
	private final TextView m_bulletinCountIndex;
	private final ViewGroup m_containerView;
	
	public BulletinDetailsDialog(Context context,
			BulletinsMessageHandler bulletinsHandler, 
			DialogInterface.OnDismissListener dialogDismissListener,
			View.OnClickListener nextButtonListener,
			View.OnClickListener prevButtonListener,
			View.OnClickListener doneButtonListener,
			boolean shiftToUnreadBulletin
			)
	{
		super(context, R.style.IconDialog);
		
		m_containerView = (ViewGroup)LayoutInflater.from( context).inflate( R.layout.bulletin_dialog, null);
		setContentView( m_containerView);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
		// Assigning the field replaces any flags that were already set.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_DITHER;
		
		// Sets the height to 70% of the display height; for example, 1920 px gives 1344.
		lp.height = (int) ( BaseUIUtil.getDisplayDimension().heightPixels * 0.7);
		
		m_bulletinsHandler = bulletinsHandler;
		
		m_prevButton = (Button) m_containerView.findViewById( R.id.prev_button);
		m_nextButton = (Button) m_containerView.findViewById( R.id.next_button);
		m_doneButton = (Button) m_containerView.findViewById( R.id.done_button);
		m_webView = (WebView) m_containerView.findViewById( R.id.bulletin_web_view);
		
		setOnDismissListener(dialogDismissListener);
		m_nextButton.setOnClickListener(nextButtonListener);
		m_prevButton.setOnClickListener(prevButtonListener);
		m_doneButton.setOnClickListener(doneButtonListener);
		
		m_darkGray = context.getResources().getColor( R.color.DARK_GRAY);
		m_bulletinCountIndex = (TextView)m_containerView.findViewById( R.id.bulletin_count_index);
		
		configureWebView();
		// The first bulletin shown is chosen by the handler, with shiftToUnreadBulletin passed
		// through to it.
		updateFromBulletinHandler(m_bulletinsHandler.currentBulletin( shiftToUnreadBulletin) );
		BaseUIUtil.makeDialogBig(this);
	}
	
	protected void updateFromBulletinHandler(NotifyBulletinMessage nbm) {
		
		// A null bulletin keeps the previously loaded page, but the buttons and the counter are
		// still refreshed.
		if (nbm != null) {
			m_bulletinsHandler.markAsRead( nbm);
			m_webView.loadDataWithBaseURL( null, nbm.text(), "text/html", "UTF-8", null);
		}
		
		m_nextButton.setEnabled( m_bulletinsHandler.hasNextBulletin() );
		m_prevButton.setEnabled( m_bulletinsHandler.hasPrevtBulletin() );

		// Disabled buttons are also greyed out so their state is visible.
		m_nextButton.setTextColor( m_bulletinsHandler.hasNextBulletin() ? Color.BLACK : m_darkGray);
		m_prevButton.setTextColor( m_bulletinsHandler.hasPrevtBulletin() ? Color.BLACK : m_darkGray);
		
		int cnt = m_bulletinsHandler.bulletinsCount();
		m_bulletinCountIndex.setVisibility( cnt > 0 ? View.VISIBLE : View.GONE);
		if (cnt > 0) {
			// The index is zero-based and shown one-based, so index 2 of 5 appears as "3/5".
			m_bulletinCountIndex.setText( (m_bulletinsHandler.currentBulletinInd() +1) + "/" + cnt);
		}
	}

	private void configureWebView() {
		WebSettings ws = m_webView.getSettings();
		ws.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setJavaScriptEnabled( true);
		ws.setPluginsEnabled( true);
		
		m_webView.setWebViewClient( new BulletinsWebClient() );
	}
	
	/**
	 * Clears the listeners supplied by the caller so the dialog stops referring to them; it does
	 * not dismiss the dialog.
	 */
	public void destroy() {
		setOnDismissListener(null);
		m_nextButton.setOnClickListener(null);
		m_prevButton.setOnClickListener(null);
		m_doneButton.setOnClickListener(null);
	}

	private static class BulletinsWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			IClient client = SharedFactory.getClient();
			SsoAction ssoAction = SsoAction.createSsoAction(url);
			if (ssoAction != null) {
				
				S.log("Bulletins: handled SSO Link'" + url + "'");
				AssoAuthenticator.execute( ssoAction);
			} else {
				try {
					client.openUrl(url);
				} catch (Exception e) {
					Toast.makeText( view.getContext(), R.string.LOADING_FAILED, Toast.LENGTH_SHORT).show();
					S.err("Bulletins: failed to open Link'" + url + "'");
				}
			}
			return true;
		}
	}
}
