/*
 * Shows a single web page in a WebView under a window header, taking the caption and the URL from
 * intent extras. Without an intent or without extras, neither the caption nor a page is set.
 */
package branelia.activity.links;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class WebViewActivity extends BaseActivity implements INavMenuHeaderContainer {

	@Override protected void initActivity(Bundle savedInstanceState) {
		// Must precede setContentView, as Android rejects feature requests once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		WindowHeaderAdapter header = new WindowHeaderAdapter(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		
		WebSettings webSettings = webView.getSettings();
		// Cached resources are used whenever present, even if expired, and the network only when
		// nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		Intent intent= getIntent();
		if( intent != null) {
			Bundle extras = intent.getExtras();
			if( extras != null) {
				// set window title 
				header.setCaption( extras.getString("branelia.activity.links.webviewCaption") );
				
				// getString gives null when this extra was not supplied.
				String url = extras.getString("branelia.activity.links.webviewUrl");
				
				// set url
				webView.loadUrl(url);
			}
		}
	{if( BaseActivity.sDisplayFlag )LinksListActivity.reopenCount++;}
	}
	
}
