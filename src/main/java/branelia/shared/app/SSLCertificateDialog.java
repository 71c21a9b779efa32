/*
 * Shows the details of one X509 certificate in a dialog: who it was issued to and by, when it is
 * valid, and which host names it covers. The constructor passes the button labels and callbacks to
 * IconDialog, sizes the dialog to the screen, and then fills the layout. Each block of the layout
 * holds three rows, each a header and a value, filled by TableAdapter. PrincipalAdapter reuses
 * that table for a subject or issuer name, taking its common name, organization and organizational
 * unit. Pressing back runs the OK callback when one was given.
 */
package branelia.shared.app;

import android.app.Activity;
import android.view.View;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.msg.IconDialog;
import branelia.shared.util.BaseUIUtil;

/**
 * Shows an SSL certificate: subject, issuer, validity dates and
 * subject alternative names.
 *
 */
public class SSLCertificateDialog extends IconDialog {
    /**
     * Attribute keys looked up in the map that AConnectionLogic.parsePrinciple builds from a
     * principal's string form.
     */
    private static final String COMMON_NAME = "CN";
    private static final String ORGANIZATION = "O";
	private static final String ORGANIZATIONAL_UNIT = "OU";
	/**
	 * Kept so onBackPressed can run it.
	 */
	private final Runnable m_okCallback; 
	
	/**
	 * Dialog with only an OK button; no cancel callback is passed.
	 */
	public SSLCertificateDialog( Activity activity, Runnable okCallback, X509Certificate cert) {
		// Integer.MAX_VALUE goes where the negative button's text id would be, the same value the
		// constructor gives the neutral button and the value SslCertificateState uses for buttons
		// it hides.
		this( activity, 
				R.string.OK, 
				Integer.MAX_VALUE, 
				okCallback, 
				null, 
				cert);
	}
	
    public SSLCertificateDialog( Activity activity, 
    		int positiveTextId, 
    		int negativeTextId, 
    		Runnable okCallback,
    		Runnable cancel,
    		X509Certificate cert) {
    	
        super( activity, 
        		L.getString( R.string.SSL_CERTIFICATE),
        		null,
        		positiveTextId, // positive text id 
        		negativeTextId, // negative text id 
        		Integer.MAX_VALUE, // neutral text id 
        		okCallback, // positive callback
        		cancel, // negative callback 
        		null // neutral callback
        );
         
        m_okCallback = okCallback;
		
        // Minimum width is the screen width less 30 pixels in portrait and two thirds of it in
        // landscape, e.g. 1080 gives 1050, 1920 gives 1280.
        int gap = 30;
        int width = BaseUIUtil.getDisplayDimension().widthPixels;
        containerView().setMinimumWidth( 
				BaseUIUtil.inPortraitNow( activity )
					? width - gap
					: width * 2/3);
        
        init( cert);
    }

    @Override protected int rootLayoutId() { return R.layout.ssl_certificate_dialog; }
	
	/** Does the actual initialization of dialog after creation. */
	private void init( X509Certificate cert) {
        // Fills the issued-to, issued-by and tail blocks of the layout; each block must contain
        // row1, row2 and row3 views.
        View container = containerView();
        
        // Issued To
        View issuedToView = container.findViewById( R.id.issued_to);
        new PrincipalAdapter( 
        		issuedToView, 
        		L.getString( R.string.ISSUED_TO) + ":",
        		cert.getSubjectDN()
        );
        
        // Issued By
        View issuedByView = container.findViewById( R.id.issued_by);
        new PrincipalAdapter( 
        		issuedByView, 
        		L.getString( R.string.ISSUED_BY) + ":",
        		cert.getIssuerDN()
        );
        
		// Strips the brackets Arrays.toString adds, so ["a.com", "b.com"] becomes "a.com, b.com"
		// and an empty array becomes an empty string.
		String[] certHosts = HostnameVerifier.getCertficateHostnameList(cert);
		String certHostsStr = Arrays.toString(certHosts);
		certHostsStr = certHostsStr.substring(1, certHostsStr.length() - 1);
        // Tail
		View tailView = container.findViewById( R.id.tail);
        new TableAdapter( 
        		tailView,
        		L.getString( R.string.ISSUED_ON) + ":", 
        		cert.getNotBefore( ).toString( ),
        		L.getString( R.string.EXPIRES_ON) + ":", 
        		cert.getNotAfter( ).toString( ),
        		L.getString( R.string.SUBJECT_ALTERNATIVE_NAME) + ":", 
        		certHostsStr
        		);

	}

    /**
     * With an OK callback, back acts like OK instead of just closing the dialog.
     */
    @Override public void onBackPressed() {
    	if ( m_okCallback != null) {
    		m_okCallback.run();
    	} else {
    		super.onBackPressed();
    	}
    }

    
    /**
     * Fills rows row1 to row3 inside a container from header and value pairs; data must hold at
     * least three rows of two strings each.
     */
    private static class TableAdapter {
        public TableAdapter( View container, 
        		String row1header, String row1cell, 
        		String row2header, String row2cell, 
        		String row3header, String row3cell) {

        	this( container, new String[][] {
        			{ row1header, row1cell},
        			{ row2header, row2cell},
        			{ row3header, row3cell}
        	});
        }
        
        public TableAdapter( View container, String[][] data) {
            View row = container.findViewById( R.id.row1);
            init( row, data[0]);
            
            row = container.findViewById( R.id.row2);
            init( row, data[1]);
            
            row = container.findViewById( R.id.row3);
            init( row, data[2]);
        }
        
        /**
         * A null value is shown as the localized not-part-of-certificate text inside angle
         * brackets, so a missing attribute still gets a visible row.
         */
        private static void init( View row, String[] data) {
        	BaseUIUtil.findTextView( row, R.id.header).setText( data[0]);
        	String value = data[1];
        	if ( value == null) {
        		value = new String( "<" + L.getString( R.string.NOT_PART_OF_CERTIFICATE) + ">");
        	}
        	BaseUIUtil.findTextView( row, R.id.value).setText( value);
        }
    }
    
    /**
     * Shows a subject or issuer principal as a three-row table and puts the given header text on
     * the container.
     */
    private static class PrincipalAdapter extends TableAdapter {
        public PrincipalAdapter( View container, String header, Principal principal) {
            super( container, parsePrincipal( principal));
            BaseUIUtil.findTextView( container, R.id.header).setText( header);
        }
        
        /**
         * An attribute absent from the principal gives null from the map, which TableAdapter.init
         * then shows as the placeholder.
         */
        private static String[][] parsePrincipal(Principal principal) {
			Map<String, String> parsed = AConnectionLogic.parsePrinciple( principal.toString());
			return new String[][] {
	        	{ L.getString( R.string.COMMON_NAME) + ":", parsed.get(COMMON_NAME)},
	        	{ L.getString( R.string.ORGANIZATION) + ":", parsed.get(ORGANIZATION)},
	        	{ L.getString( R.string.ORGANIZATIONAL_UNIT) + ":", parsed.get(ORGANIZATIONAL_UNIT)}
			};
        }
	}
}
