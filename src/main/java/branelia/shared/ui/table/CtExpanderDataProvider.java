/*
 * Keeps what an expanded table row shows for one contract: the ConidEx key, its Record and, once
 * timeSeriesData is called, a chart Bitmap or an error text. The copy constructor shares the same
 * key, record and Bitmap, so cleanup on either copy recycles the image both of them hold.
 */
package branelia.shared.ui.table;

import android.graphics.Bitmap;

import contract.ConidEx;

import control.Record;

import ui.table.IExpanderDataProvider;

import utils.S;

public class CtExpanderDataProvider implements IExpanderDataProvider {
	private final ConidEx m_key;
	private final Record m_record;
	private Bitmap m_image;
	private String m_timeSeriesErrorMessage;
	
	/** Returns the conid/exchange string of {@link #m_key} */
	public String key() {
		return m_key.conIdExchange();
	}

	public ConidEx conidEx() {
		return m_key;
	}
	
	public Record record() {
		return m_record;
	}
	
	public String timeSeriesErrorMessage() {
		return m_timeSeriesErrorMessage;
	}
	
	public Bitmap image() {
		return m_image;
	}
	
	/**
	 * Replaces image and message together, so any earlier value of either is overwritten even when
	 * the new one is null.
	 */
	public void timeSeriesData(Bitmap image, String text) {
		this.m_image = image;
		this.m_timeSeriesErrorMessage = text;
	}

	public CtExpanderDataProvider(Record record, String key) {
		this( record, new ConidEx( key));
	}
	
	public CtExpanderDataProvider(Record record, ConidEx key) {
		this.m_record = record;
		this.m_key = key;
	}
	
	public CtExpanderDataProvider(CtExpanderDataProvider target) {
		this.m_key = target.m_key;
		this.m_record = target.m_record;
		this.m_image = target.m_image;
		this.m_timeSeriesErrorMessage = target.m_timeSeriesErrorMessage;
	}

	@Override public String keyString() {
		return String.valueOf( m_key);
	}

	@Override public boolean keyEquals(Object obj) {
		// Any object that is not a ConidEx is compared as null against the key.
		return S.equals(obj instanceof ConidEx ? (ConidEx) obj : null, m_key);
	}

	@Override public void cleanup() {
		if( m_image != null) {
			// Recycling frees the bitmap's pixels, but image() still returns the recycled object
			// afterwards.
			m_image.recycle();
		}
	}
	
    @Override
    public String toLongString() {
        return m_key + " img=" + m_image + " text " + m_timeSeriesErrorMessage;
    }
}
