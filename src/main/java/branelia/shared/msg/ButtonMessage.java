/*
 * Shows a suppressible message whose buttons are built from labels, and remembers the chosen label
 * once the user asks for it not to be shown again. Checking the box hides every button whose label
 * did not end in "|s". A click while checked stores the label under the message id in the
 * hidden-messages settings and saves them. isSuppressed then reports true, and a suppressed
 * showing or the default action passes the stored label to the listener as if the button had been
 * pressed.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import persistent.AbstractConfigMap;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;

import utils.ArString;
import utils.S;

public class ButtonMessage extends SuppressibleMessage {
	/**
	 * The "|s" suffix keeps the OK button visible even when the box is checked.
	 */
	public static final ArString OK_OPTIONS = new ArString( new String[]{ L.getString( R.string.OK) + "|s"});
    public interface ISelectionListener {
    	void optionSelected( String name);
    }

	@SuppressWarnings("deprecation")
	protected static AbstractConfigMap getSettings() {
		return getStorage().getHiddenMessages();
	}
	
	protected boolean allowClickProcessing() {
		return true;
	}

	// buttons
	private final ViewGroup m_buttons;
	
	/**
	 * Uses the Boolean tag set by setButtonLabel: with the box checked only suppressible buttons
	 * remain visible, and unchecking shows them all again.
	 */
	private final CompoundButton.OnCheckedChangeListener m_checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton b, boolean isChecked) {
			for( int i=0; i < m_buttons.getChildCount(); i++) {
				View button = m_buttons.getChildAt( i);
				button.setVisibility( ( ! isChecked || ((Boolean)button.getTag()).booleanValue() ) ? View.VISIBLE : View.GONE);
			}
		}
	};
	
	// payload - some unique and persistent id
	private String	m_messageId;
	private ISelectionListener m_listener;

	// not suppressed by default
	public ButtonMessage(Activity activity, final int id, String messageId, boolean hasSuppress) {
		this( activity, id, messageId, hasSuppress, false);
	}
	
	public ButtonMessage(Activity activity, final int id, String messageId, boolean hasSuppress, boolean suppressed) {
		super( activity, id, R.layout.message_suppressible_buttons);

		m_messageId = messageId;
		
		m_checkbox.setOnCheckedChangeListener( m_checkBoxListener);

		if( ! hasSuppress) {
			m_checkbox.setVisibility( View.GONE);
		}

		m_buttons = (ViewGroup)findViewById( R.id.buttons);
		
		m_checkbox.setChecked( suppressed);
		
		setCancelable( false);
		
		// ok, behave as if one of the buttons was pressed
		setDefaultAction( new Runnable() {
			@Override
			public void run() {
				String buttonLabel = (String)getSettings().get( m_messageId);
				
				if( m_listener != null) {
					m_listener.optionSelected(buttonLabel);
				}
			}
		} );
	}

	// labels ending with "|s" mark buttons that stay visible when the message is suppressed
	public void addButtons(ArString buttonNames, final Runnable onClose, ISelectionListener listener) {
		// Replaces any earlier listener, so the listener from the latest call receives all
		// selections, including replays on suppressed showing.
		m_listener = listener;
		
		final View.OnClickListener clickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				if( allowClickProcessing()) {
					String buttonLabel = ((Button)view).getText().toString();

					// Only a choice made with the box checked is remembered, so later showings can
					// skip the dialog and reuse it.
					if( m_checkbox.isChecked() ) {
						getSettings().put( m_messageId, buttonLabel); 
						SharedFactory.getPersistentStorage().saveHiddenMessages();
					}
					
					if( m_listener != null) {
						m_listener.optionSelected(buttonLabel);
					}
					
					// onClose is stored as the callback to run, and dismiss follows.
					m_callbackToInvoke = onClose;
					dismiss();
				}
			}
		};
		
		// Initial visibility uses the checkbox state at the time the buttons are added.
		boolean checked = m_checkbox.isChecked();
		LayoutInflater factory = LayoutInflater.from( m_activity);
		
		for( Object name: buttonNames) {
			Button button = (Button)factory.inflate( R.layout.suppressible_button, null);
			
			// link 'em
			button.setOnClickListener(clickListener);
			// ok, configure & add
			setButtonLabel( (String)name, button, checked);
			m_buttons.addView( button);
			// and setup layout
			((LinearLayout.LayoutParams)button.getLayoutParams()).weight = 1;
		}
	}
	
	@Override
	protected void onSuppressedShow() {
		if( m_listener != null) {
			m_listener.optionSelected( (String)getSettings().get( m_messageId));
		}
		
		super.onSuppressedShow();
	}
	
	// sets proper button caption 
	private static void setButtonLabel(final String text, Button b, final boolean isChecked) {
		// For "OK|s" the text becomes "OK" and the tag true; "Cancel" keeps its text and gets the
		// tag false.
		Boolean isSuppressible = text.endsWith( "|s");
		b.setText( isSuppressible ? text.substring( 0, text.length() - 2 ) : text );
		// read back by the checkbox listener
		b.setTag( isSuppressible);
		b.setVisibility( ( ! isChecked || isSuppressible) ? View.VISIBLE : View.GONE);
	}

	// overridden - just does nothing
	@Override
	public void setPositiveButton(String title, Runnable onClose) {}

	// overridden - just does nothing
	@Override
	public void setNegativeButton(String title, Runnable onClose) {}
	
	// overridden - use the custom persistent settings instead
	// note that this one must return TRUE only if suppressed AND option selected
	@Override
	public boolean isSuppressed() {
		// Suppressed only when a non-empty label has been stored for this message id.
		Object obj = getSettings().get( m_messageId);
		return obj != null && S.isNotNull( obj.toString() );
	}

	// overridden - use the custom persistent settings instead
	@Override
	public void suppress() {
		
	}
}
