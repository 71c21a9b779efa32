package branelia.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import branelia.shared.R;
import branelia.shared.i18n.L;

/** Displays a vertical MORE label drawn along the right edge of the view. */
public class MoreImageView extends ImageView {
	private final Paint 	m_paint = new Paint();
	private final Path 		m_path = new Path();
	private int m_scrollInset;
	private String m_moreStr;
	
	/**
	 * Constructor used when the view is created programmatically.
	 */
	public MoreImageView( Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor used when the view is inflated from xml resources.
	 */
	public MoreImageView( Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Constructor used when the view is inflated from xml resources.
	 */
	public MoreImageView( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/** Initialize the view. */
	private void init() {
		// In edit mode fixed fallbacks replace every L lookup: inset 10, "MORE" and size 20.
		m_scrollInset = isInEditMode() ? 10 : L.getDimensionPixels( R.dimen.standart_scroll_inset);
		m_moreStr = isInEditMode() ? "MORE" : L.getString( R.string.MORE);
		m_paint.setColor( 0xFF5E5E5E);
		int size = isInEditMode() ? 20 : L.getDimensionPixels( R.dimen.extended_cd_more_button_font);
		m_paint.setTextSize( size);
		m_paint.setTypeface( Typeface.DEFAULT_BOLD);
		m_paint.setAntiAlias( true);
		m_paint.setStyle( Paint.Style.FILL);
	}
	
	/**
	 * Returns the same colour as the label paint in init; the two must stay in step.
	 */
	public static int getColorFromRGB(){
		return 0xFF5E5E5E;
	}
	
	/** {@inheritDoc} */ @Override protected void onDraw( Canvas canvas) {
		super.onDraw( canvas);
		// The path is reused across draws and the view size may change, so it is rebuilt each
		// time.
		m_path.reset();
		// The line runs bottom to top at m_scrollInset from the right edge, so the text reads
		// upward. For example, a 100x200 view with inset 10 gives (90,190) to (90,5).
		m_path.moveTo( getWidth() - m_scrollInset, getHeight() - 10);
		m_path.lineTo( getWidth() - m_scrollInset, 5);
		canvas.drawTextOnPath( m_moreStr, m_path, 0, 0, m_paint);
	}
}
