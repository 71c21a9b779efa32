/*
 * Drives the two confirmation dialogs of the login flow when a server's SSL certificate has a
 * problem. The problem state shows the error with three buttons. Accepting the risk stores the
 * certificate as accepted for the host, logs out and connects again. Viewing the certificate opens
 * the certificate state, whose OK brings the problem dialog back with the same message. Both
 * states are inner classes bound to the StatefullSubscription passed in. initStates must run
 * before either state is used, since both start out null.
 */
package branelia.shared.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import connect.ConnectionParams;

import control.LogoutState;

import java.security.cert.X509Certificate;

import login.UserType;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.DetailedErrorDialog;
import branelia.shared.msg.IconDialog;

import utils.AdvErrorDialogData;
import utils.S;

public class SharedLoginSubscription {
    private final StatefullSubscription<?> m_subscription;
    private final ILoginSubscription m_interface;

    private SslCertificateState m_sslCertificateState;
	private SslCertificateProblemState m_sslCertificateProblemState;


	public SslCertificateProblemState sslCertificateProblemState() { return m_sslCertificateProblemState; }

	/**
	 * The interface supplies the last user credentials used for the relogin.
	 */
	public SharedLoginSubscription( StatefullSubscription<?> subscription, ILoginSubscription theInterface) {
    	m_subscription = subscription;
    	this.m_interface = theInterface;
    }

    public void initStates() {
    	m_sslCertificateProblemState = new SslCertificateProblemState();
    	m_sslCertificateState = new SslCertificateState();
    }

    /**
     * The certificate is saved first so that isAccepted returns true for this host and certificate
     * on the next connection. The redirect flag and host come from connection params read before
     * the logout. If the last connection was a redirect, the same host and port is redirected
     * again; otherwise the client logs in again as a production user.
     */
    private void confirmBadSslCertificate( String where, String host, X509Certificate cert) {
    	S.debug( "User confirmed BadSslCertificate in " + where + " dialog for host=" + host);
    	SslHandshakeManager.saveAccepted( host, cert);

		IClient client = SharedFactory.getClient();
		ConnectionParams cp = client.lookupConnectionParams();
		S.debug( "ConnectionParams=" + cp);
		boolean redirected = cp.redirected();

		LogoutManager.applicationLogOut( LogoutState.SSL_SWITCH);

		if ( redirected) {
			String hostPort = cp.hostPort();
			S.debug( "repeat redirect to =" + hostPort);
			client.redirect( hostPort);
		} else {
			S.debug( "relogin");
			client.login( m_interface.lastUserCredentials(), UserType.PROD_USER);
		}
    }

    /**
     * Shows one certificate in an SSLCertificateDialog with only an OK button and runs a
     * caller-supplied action on OK.
     */
    public final class SslCertificateState extends StatefullSubscription.ConfirmationState {
    	private X509Certificate m_certificate;
		private Runnable m_onOk;

		private SslCertificateState() {
			m_subscription.super( R.string.OK, Integer.MAX_VALUE, Integer.MAX_VALUE); // hide opposite buttons
		}

		/**
		 * The certificate and action are stored before the message is shown because the dialog is
		 * built from m_certificate. The text is empty since the dialog's content comes from the
		 * certificate.
		 */
		public void showMessage( X509Certificate cert, Runnable onOk) {
			m_certificate = cert;
			m_onOk = onOk;
			showMessage( "");
		}

    	@Override
    	protected IconDialog createOKCancelDiscardDialog(
    			Activity activity, String msg, Drawable icon,
    			int positiveTextId, int negativeTextId, int neutralTextId,
    			Runnable okCallback, Runnable cancelCallback, Runnable discardCallback) {
    		return new SSLCertificateDialog(
    				activity,
    				positiveTextId,
					negativeTextId,
    				okCallback,
    				cancelCallback,
    				m_certificate);
    	}

		/**
		 * From the problem state, this action shows the problem dialog again.
		 */
		@Override protected void onOk() {
			m_onOk.run();
		}

		@Override protected void onCancel() {
			S.debug( "User canceled SslCertificate dialog");
		}
    }

    /**
     * Warns that the certificate for a host has a problem. The buttons accept the risk (OK),
     * cancel, or view the certificate (the neutral button, handled in onDiscard).
     */
    public final class SslCertificateProblemState extends StatefullSubscription.ConfirmationState {
    	private String m_host;
		private X509Certificate m_certificate;
		private AdvErrorDialogData m_errorData;

		private SslCertificateProblemState() {
			m_subscription.super( R.string.I_UNDERSTAND_THE_RISKS, R.string.CANCEL, R.string.VIEW_CERTIFICATE);
		}

		/**
		 * Builds the message from the localized problem text for the host and keeps the details;
		 * host and certificate are stored for onOk and onDiscard.
		 */
		public void showMessage( String host, X509Certificate cert, String errorDetails) {
			m_certificate = cert;
			m_host = host;
			m_errorData = new AdvErrorDialogData(
					L.getString( R.string.SSL_CERTIFICATE_PROBLEM, host),
					errorDetails);
			showMessage( m_errorData.msg());
		}

    	@Override
    	protected IconDialog createOKCancelDiscardDialog(
    			Activity activity, String msg, Drawable icon,
    			int positiveTextId, int negativeTextId, int neutralTextId,
    			Runnable okCallback, Runnable cancelCallback, Runnable discardCallback) {
    		// Stacks the buttons vertically and shows the error details right away, with the
    		// button that toggles them hidden and the stored error data marked as expanded.
    		return new DetailedErrorDialog(
    				activity,
    				m_errorData,
    				icon,
    				positiveTextId,
					negativeTextId,
    				neutralTextId,
					okCallback,
					cancelCallback,
					discardCallback) {
    			@Override protected boolean verticalButtonsPanel() { return true; }

    			@Override protected void init( AdvErrorDialogData errorData) {
    				super.init( errorData);

    				detailsButton().setVisibility( View.GONE);
    				detailsText().setVisibility( View.VISIBLE);

    				SslCertificateProblemState.this.m_errorData.errorMsgExpanded( true);
    			}
    		};
    	}

		@Override protected void onOk() {
			confirmBadSslCertificate( "SslCertificateProblem", m_host, m_certificate);
		}

		@Override protected void onCancel() {
			S.debug( "User canceled SslCertificateProblem dialog");
		}

		/**
		 * The runnable reshows this dialog with the same message when the certificate dialog's OK
		 * is used. Back does the same, because SSLCertificateDialog runs its OK callback on back.
		 */
		@Override protected void onDiscard() {
			S.debug( "open SslCertificate dialog");
			m_sslCertificateState.showMessage( m_certificate, new Runnable() { @Override public void run() {
					showMessage( m_errorData.msg());
				}
			});
		}
    }
}
