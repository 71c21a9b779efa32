/*
 * Wraps a TextView with an empty-text placeholder. Null input shows m_default, or EMPTY when there
 * is no default, and a field left without text gets a transparent background. The default text
 * color is captured at construction so that setColor can restore it.
 */
package branelia.shared.activity.contractdetails;

import amc.util.TwsColor;

import android.view.View;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.util.BaseUIUtil;

import utils.S;

public class StringSubAdapter {
	public TextView textView() {
		return m_field;
	}

	protected final TextView m_field;
	private final int m_defaultTextColor;
	/**
	 * EMPTY is "-" on tablets and " " elsewhere; noText treats it the same as null.
	 */
	private final static String EMPTY = BuildId.IS_TABLET ? "-" : " ";
	private String m_default = null;
	
	public StringSubAdapter( View parent, int viewId, boolean resetText) {
		m_field = BaseUIUtil.findTextView(parent, viewId);
		m_defaultTextColor = m_field.getCurrentTextColor();
		
		if (resetText) {
			m_field.setText(emptyText() );
		}
	}

	public StringSubAdapter( View parent, int viewId) {
		this( parent, viewId, true);
	}

	/**
	 * m_default must be set before the reset, so this calls the no-reset constructor first and
	 * then writes emptyText itself.
	 */
	public StringSubAdapter(View parent, int viewId, String defaultString ) {
		this( parent, viewId, false);
		m_default = defaultString;
		m_field.setText(emptyText() );
	}
	
	private String emptyText() {
		return m_default == null 
				? EMPTY
				: m_default;
	}
	
	public void setText( String textIn) {
		String text = textIn;
		if (S.isNull(text)) {
			text = emptyText();
		}
		
		if ( !S.equals(text, m_field.getText().toString())) {
			m_field.setText(text);
		}
		
		if (noText( text) ) {
			m_field.setBackgroundColor( TwsColor.TRANSPARENT);
		}
	}

	public void setColor(int color) {
		// The check compares against the view's default text color; a color that S.isNull rejects
		// restores the color captured at construction.
		int textColors = m_field.getTextColors().getDefaultColor();
		if (textColors != color) {
			m_field.setTextColor( S.isNull(color)
					? m_defaultTextColor
					: color);
		}
	}

	private boolean noText(String text) {
		return S.isNull( text) || EMPTY.equals( text);
	}

	public boolean isEmpty() {
		return noText( m_field.getText().toString() );
	}

	public void setTextAndColor(String text, int color) {
		setText( text);
		setColor(color);
	}
	
	public void setBackgroundColor(int colorIn) {
		int color = colorIn;
		String text = m_field.getText().toString();
		// Example: a field showing EMPTY ignores colorIn and becomes transparent, so an empty cell
		// shows no colored block.
		if (noText( text) ) {
			color = TwsColor.TRANSPARENT;
		}
		m_field.setBackgroundColor( color);
	}

	public void setVisibility(int visibility) {
		if (m_field.getVisibility() != visibility) {
			m_field.setVisibility(visibility);
		}
	}
	
	public void setColors(int frgColor, int bgColor) {
		setColor( frgColor);
		setBackgroundColor(bgColor);
	}
}
