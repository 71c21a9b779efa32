/*
 * Preference row that, once inflated, shows one of three lock images in its state_image child for
 * the current connection's SSL certificate. It reads the certificate from the connection wrapper
 * held by Control. It then asks SslHandshakeManager whether that certificate is accepted for
 * either the remote host name or the remote address.
 */
package branelia.shared.activity.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import control.Control;

import java.security.cert.X509Certificate;

import branelia.shared.R;
import branelia.shared.app.AConnectionWrapper;
import branelia.shared.app.SslHandshakeManager;
import branelia.shared.i18n.L;

public class SslItemRelativeLayout extends RelativeLayout {

	public SslItemRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SslItemRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SslItemRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up as a plain View and cast only after the null check, so a layout without
		// state_image leaves the row unchanged.
		final View imageView = findViewById(R.id.state_image);
		if ( imageView != null ) {
			imageView.setVisibility( View.VISIBLE );
			final ImageView stateImageView = (ImageView) imageView;
			AConnectionWrapper connectionWrapper = (AConnectionWrapper) Control.instance().connection().connectionWrapper();
			X509Certificate certificate = connectionWrapper.getCertificate();

			int drawBaleId = -1;
			// No certificate selects lock_ssl_03. A certificate accepted for the host name or the
			// address selects lock_ssl_02. A certificate accepted for neither selects lock_ssl_01.
			if (certificate == null) {
				drawBaleId = R.drawable.lock_ssl_03;
			} else {
				if ( ( SslHandshakeManager.isAccepted( connectionWrapper.getRemoteHostName(), certificate ) 
					|| SslHandshakeManager.isAccepted( connectionWrapper.getRemoteAddress(), certificate ) ) ) {
					drawBaleId = R.drawable.lock_ssl_02;
				} else {
					drawBaleId = R.drawable.lock_ssl_01;
				}
			}
			
			final Drawable drawBale = L.getDrawable( drawBaleId );
			stateImageView.setImageDrawable(drawBale);
		}
	}

}
