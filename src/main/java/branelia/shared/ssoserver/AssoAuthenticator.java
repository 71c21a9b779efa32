/*
 * Fetches an account-management URL from a single-sign-on server and opens it. execute checks for
 * read-only login on the calling thread. A worker task then checks coverage, login, account and
 * base URL, shows a toast, and passes the Properties from getSsoResult (an "ERROR" or a "URL" key)
 * to notifyResult. notifyResult, on the UI thread, either opens the URL or shows an error dialog.
 * getSsoResult may post twice: when the first reply carries a Challenge, it posts again with a
 * hash of that challenge and the auth key. The two static fields carry state from the worker task
 * to later UI callbacks.
 */
package branelia.shared.ssoserver;

import account.Account;

import android.app.Activity;
import android.widget.Toast;

import auth2.AuthenticationHandler;
import auth2.Util;

import build.BuildId;

import control.Control;

import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import branelia.shared.R;
import branelia.shared.app.AWorker;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.DetailedErrorDialog;
import branelia.shared.util.BaseUIUtil;

import ssoserver.SsoAction;

import utils.AdvErrorDialogData;
import utils.BaseDeviceInfo;
import utils.BigInteger;
import utils.S;

public class AssoAuthenticator {
	/**
	 * Created on the UI thread when launching starts; notifyResult cancels it before showing the
	 * outcome.
	 */
	private static Toast s_toast;
	/**
	 * Set just before showDialog so createAccountManagementOpenFailDialog can read the message and
	 * details.
	 */
	private static AdvErrorDialogData s_errData;
	
	public static void execute(final SsoAction action) {
		// When this returns true, no request is sent and notifyResult is never called.
		if (SharedFactory.startFullAuthIfNeeded()) {
			S.log("SSO action omitted due to read-only login! " + action, true);
			return;
		}

		AWorker.instance().addTask(new Runnable() {
			@Override
			public void run() {
				IClient client = SharedFactory.getClient();
				Control control = Control.instance();
				boolean coverage = BaseDeviceInfo.instance().haveCoverage();
				boolean loggedIn = control.isLoggedIn();
				Account account = control.baseSsoAccount();

				// Each early failure still goes through notifyResult, so the user sees the error
				// dialog instead of nothing.
				if (!coverage || !loggedIn || account == null) {
					// no coverage, not logged in or no SSO account
					String strErr = "AssoAuthenticator error: haveCoverage=" + coverage + ", isLoggedIn=" + loggedIn + ", baseSsoAccount=" + account;
					S.log(strErr, true); 
					Properties err = new Properties();
					err.put( "ERROR", L.getString( R.string.ACCOUNT_MANAGEMENT_ACCESS_FAILED) );
					notifyResult(err);
					return;
				}
				if( S.isNull( client.ssoBaseUrl() ) ) {
					S.log("AssoAuthenticator error: ssoBaseUrl is null", true);
					Properties err = new Properties();
					err.put( "ERROR", L.getString( R.string.ACCOUNT_MANAGEMENT_NOT_AVAILABLE) );
					notifyResult( err);
					return;
				}

				// The toast is only a progress hint; without a top activity it is skipped and the
				// request still proceeds.
				final Activity topActivity = SharedFactory.topMostActivity();
				if (topActivity != null) {
					topActivity.runOnUiThread(new Runnable() {
						public void run() {
							s_toast = Toast.makeText( SharedFactory.getTwsApp().instance(), R.string.LAUNCHING_ACCOUNT_MANAGEMENT, Toast.LENGTH_LONG);
							s_toast.show();
						}
					});
				}

				String hardwareInfo = BaseDeviceInfo.instance().hardwareInfo();
				// Blocking network call, which is why the whole sequence runs as a worker task.
				Properties result = getSsoResult(client.paidUsername(), AuthenticationHandler.k(),
						account.account(), action, hardwareInfo);
				notifyResult(result);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static Properties getSsoResult(String userName, BigInteger authK, String acctId, SsoAction action, String hardwareInfo) {
		Properties rc;
		HttpClient httpclient = null;
		try {
			HttpPost post = createPostRequest();
			
			// Hardware info is added to the log line and the form only when present.
			String hwInfoString = S.isNotNull( hardwareInfo) ?  " hardware_info=" + hardwareInfo : "";
			S.log( "SSO at " + post.getURI().toString() + hwInfoString, true );

			List<NameValuePair> vars = new ArrayList<NameValuePair>();
			vars.add( new BasicNameValuePair( "user_name", userName));
			if ( S.isNotNull( hardwareInfo)) {
				vars.add( new BasicNameValuePair( "hardware_info", hardwareInfo));
			}
			vars.add(new BasicNameValuePair("ACCESS_TYPE", "WEB"));
			vars.add(new BasicNameValuePair("acct_id", acctId));

			if( S.isNotNull(action.service()) ) {
				vars.add( new BasicNameValuePair("service", action.service()) );
			}
			vars.add( new BasicNameValuePair("action", action.action()) );

			// Extra parameters are sent as form fields, with both key and value converted by
			// toString.
			Hashtable<Object, Object> h = action.extraParams();
			if( h != null && !h.isEmpty() ) {
				for( Object key : h.keySet() ) {
					vars.add(new BasicNameValuePair( key.toString(), h.get(key).toString() ) );
				}
			}

			post.setEntity( new UrlEncodedFormEntity(vars, "UTF-8"));
			// The full encoded form is logged only when Control.logAll() allows it.
			S.log( "SSO Params:"	+ EntityUtils.toString(post.getEntity() ), Control.logAll() );

			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(post);

			StatusLine statusLine = response.getStatusLine(); 
			if( statusLine.getStatusCode() == HttpStatus.SC_OK ) {
				rc = readSsoResponse( response);
				String challengeStr = rc.getProperty("Challenge");
				if (challengeStr != null) {
					// The challenge arrives as hexadecimal text.
					BigInteger challenge = new BigInteger( challengeStr, 16);
					String challengeResponse = getChallengeResponse( challenge, authK);

					// step 2 - send challenge response
					post = createPostRequest();
					// The second request resends every first-request field plus "response", so
					// vars must not be cleared in between.
					vars.add( new BasicNameValuePair( "response", challengeResponse));
					post.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));

					// The first client is shut down before a new one is built; the finally block
					// shuts down whichever client is current.
					httpclient.getConnectionManager().shutdown();
					httpclient = new DefaultHttpClient();
					response = httpclient.execute(post);
					if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
						rc = readSsoResponse(response);
						// A missing URL is only logged here; notifyResult then reports the
						// MISSING_URL text as the failure details.
						if( rc.getProperty("URL") == null) {
							S.err("Auth Error!" + " Ch,Resp: " + challengeStr + "," + response);
						}
					} else {
						rc = new Properties();
						rc.setProperty("ERROR", response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
					}
				}
			} else {
				// A non-200 status becomes "code reason", for example "503 Service Unavailable",
				// under the ERROR key.
				rc = new Properties();
				rc.setProperty("ERROR", statusLine.getStatusCode() + " " + statusLine.getReasonPhrase() );
			}
		} catch( SAXParseException e) {
			rc = new Properties();
			rc.put( "ERROR", "invalid SSO response: " + e.getMessage() );
		} catch( Exception e) {
			S.err("getSsoResult error: " + e, e);
			rc = new Properties();
			rc.put("ERROR", e.toString() );
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		if( rc.containsKey("ERROR") ) 
			S.err("URL connection Error: " + rc.getProperty("ERROR") );
		return rc;
	}

	private static HttpPost createPostRequest() {
		HttpPost post = new HttpPost( SharedFactory.getClient().ssoBaseUrl() );
		post.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1.5) Gecko/20091102 Firefox/3.5.5");
		post.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		return post;
	}

	/**
	 * Reads the whole body into a string, parses it with SAX, and returns the properties the
	 * handler gathered.
	 */
	private static Properties readSsoResponse(HttpResponse resp) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory saxpf = SAXParserFactory.newInstance();
		SAXParser saxp = saxpf.newSAXParser();
		XMLReader xmlReader = saxp.getXMLReader();
		// never load external entities from the response
		xmlReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		AssoResponseHandler srh = new AssoResponseHandler();
		xmlReader.setContentHandler(srh);
		String xmlStr = EntityUtils.toString(resp.getEntity()); 
		InputSource is = new InputSource(new StringReader(xmlStr));
		xmlReader.parse(is);
		return srh.processedResponse();
	}

	/**
	 * Hashes the challenge bytes and then the key bytes, in that order, and returns the digest as
	 * a base-16 string.
	 */
	private static String getChallengeResponse(BigInteger challenge, BigInteger K) {
		try {
			MessageDigest hash = MessageDigest.getInstance("SHA-1");
			hash.update(Util.trim(challenge.toByteArray()));
			hash.update(Util.trim(K.toByteArray()));
			BigInteger clientChallenge = new BigInteger(1, hash.digest());
			
			return clientChallenge.toString(16);
		} catch( NoSuchAlgorithmException e) {
			S.err(e);
			// Null reaches the caller and is sent as the "response" value.
			return null;
		}
	}

	private static void notifyResult(final Properties result) {
		final Activity topMostActivity = SharedFactory.topMostActivity();
		if (topMostActivity != null) {
			final String error = result.getProperty("ERROR");
			final String url = result.getProperty("URL");
			// Used only on the failure path: the server or HTTP error if there is one, else the
			// MISSING_URL text.
			final String details = S.isNotNull( error) ? error : L.getString( R.string.MISSING_URL);
			topMostActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (s_toast != null) {
						s_toast.cancel();
					}
					// Success needs both no error and a URL; an error together with a URL still
					// counts as failure.
					if (error == null && url != null) {
						S.log("Account management auth done", true);
						// On tablets the URL opens through the tab provider, and nothing happens
						// if there is none; other builds hand it to the client.
						if (BuildId.IS_TABLET) {
							ITabMainProvider provider = SharedFactory.getTabMainProvider( topMostActivity);
							if( provider != null) {
								provider.showAccManagement( url);
							}
						} else {
							SharedFactory.getClient().openUrl( url);
						}
					} else {				
						S.err("Failed to access to account management:" + details);
						s_errData = new AdvErrorDialogData( L.getString( R.string.ACCOUNT_MANAGEMENT_ACCESS_FAILED), details); 
						topMostActivity.showDialog( SharedDialogId.ACCOUNT_MANAGEMENT_ACCESS_FAILED);
					}
				}
			});
		}
	}

    /**
     * s_errData holds the latest failure reported by notifyResult and is null before any failure.
     */
    public static DetailedErrorDialog createAccountManagementOpenFailDialog( Activity activity) {
        return BaseUIUtil.createAdvErrorDialog( activity, SharedDialogId.ACCOUNT_MANAGEMENT_ACCESS_FAILED, L.getDrawable(R.drawable.warning), s_errData);
    }
}
