/*
 * Holds a keyed bitmap and error message for an expander: data() replaces both at once, keyEquals
 * and keyString use the key, and cleanup recycles the bitmap.
 */
package branelia.shared.ui.table;

import android.graphics.Bitmap;

import ui.table.IExpanderDataProvider;

import utils.S;

public class PdfExpanderDataProvider implements IExpanderDataProvider {
	private final String 	m_key;
	private Bitmap 			m_image;
	private String 			m_errorMsg;

	public String errorMessage() { return m_errorMsg; } 
	public Bitmap image() { return m_image; }

	public void data( Bitmap image, String error ) {
		m_image = image;
		m_errorMsg = error;
	}
	
	public PdfExpanderDataProvider( String key ) {
		m_key = key;
	}
	
	/**
	 * The copy shares the same Bitmap object, so cleanup on either instance recycles it for both.
	 */
	public PdfExpanderDataProvider( PdfExpanderDataProvider pdfExpanderDataProvider) {
		m_key = pdfExpanderDataProvider.m_key;
		m_image = pdfExpanderDataProvider.m_image;
		m_errorMsg = pdfExpanderDataProvider.m_errorMsg;
	}

	@Override public boolean keyEquals( Object key) {
		return S.equals( key, m_key);
	}

	@Override public void cleanup() {
		if ( m_image != null) {
			// m_image still refers to the recycled bitmap afterwards, so image() must not be drawn
			// after cleanup.
			m_image.recycle();
		}
	}

	@Override public String toLongString() {
		return m_key + " img=" + m_image + " err " + m_errorMsg;
	}

	@Override public String keyString() {
		return m_key;
	}
}
