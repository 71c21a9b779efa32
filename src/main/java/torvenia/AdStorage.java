/*
 * Keeps ad images in memory keyed by name, along with a width and height set by the caller. init
 * and saveToPersistent are empty here and can be overridden.
 */
package torvenia;

import java.util.Hashtable;

import utils.S;

public class AdStorage {

	private final Hashtable m_images = new Hashtable();
	private int m_width;
	private int m_height;

	public AdStorage() {
	}

	public AdStorage(int width, int height) {
		m_width = width;
		m_height = height;
	}

	public int width() {
		return m_width;
	}

	public int height() {
		return m_height;
	}

	public void width( int w ) {
		m_width = w;
	}

	public void height( int h ) {
		m_height = h;
	}

	protected Hashtable images() {
		return m_images;
	}

	public void init() {
	}

	public void saveToPersistent(boolean changed) {
	}

	public int size() {
	    return m_images.size();
    }

	public boolean hasImage( String name ) {
		return m_images.containsKey( name );
	}

	public AdImage getImage(String name) {
		return ( AdImage ) m_images.get( name );
	}

	/**
	 * returns true if image has been successfully stored
	 */
	public boolean putImage( AdImage image ) {
		// A rejected image is logged and not stored; an accepted one replaces any stored image
		// with the same name.
		if ( !image.validate() ) {
			S.err( "Image was ignored" + image.toString() );
			return false;
		} else {
			m_images.put( image.name(), image );
			return true;
		}
	}
}
