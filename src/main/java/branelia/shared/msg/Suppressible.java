/*
 * Base for message dialogs whose layout must provide a scrollable label, a don't-show-again
 * checkbox, and positive and negative buttons. A button click stores its callback and dismisses
 * the dialog. The dismiss listener then persists suppression if the box is ticked, runs the stored
 * callback and clears it, so suppression is written before the callback runs. The static helpers
 * keep two separate hidden sets in persistent storage, one for dialogs and one for messages, keyed
 * by string id. showDialog asks the subclass's isSuppressed and then either runs the default
 * action or asks the activity to show the managed dialog.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.IPersistentStorage;

public abstract class Suppressible extends Dialog implements ISuppressible{
	protected Runnable 			m_callbackToInvoke = null;
	protected final int 		m_id;
	protected final Activity	m_activity;
	protected final TextView	m_text;
	protected final CheckBox 	m_checkbox;
	private   final Button	 	m_positiveButton;
	private   final Button	 	m_negativeButton;
	private   Runnable			m_defaultAction;

	protected Suppressible(Activity activity,int id, int theme, int contentViewLayoutId ) {
		// Tablet builds pass theme 0, the platform default, and ignore the requested theme.
		super(activity, BuildId.IS_TABLET ? 0 : theme );

		m_id = id;
		m_activity = activity;

		// Runs inside this constructor and before setContentView, so overrides can adjust the
		// window first. They must not read subclass fields, which are not yet assigned.
		preLayoutInit();

		setContentView( contentViewLayoutId );

		m_text			 	= (TextView) 					findViewById( R.id.label);
		m_text.setMovementMethod( new ScrollingMovementMethod() );
		m_checkbox		 	= (CheckBox)					findViewById( R.id.dont_show_again);
		m_positiveButton 	= (Button)	findViewById( R.id.buttons).findViewById( R.id.positive_button);
		m_negativeButton 	= (Button)	findViewById( R.id.buttons).findViewById( R.id.negative_button);
		
		setOnDismissListener( new OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				suppressIfChecked();					
				invokeRunnable( m_callbackToInvoke);
				// Cleared so that a later dismiss without a button click, such as a cancel, runs
				// no stale callback.
				m_callbackToInvoke = null;	// remove reference
			}
		});
	}

	static IPersistentStorage getStorage(){
		return SharedFactory.getPersistentStorage();
	}
	public static boolean getDialogHidden(String id){
		// Only key presence matters; stored values are empty strings.
		return getStorage().getHiddenDialogs().containsKey( id);
	}
	public static boolean getDialogHidden(int id) {
		// Int ids become decimal keys, so 42 becomes "42", which matches the String overloads.
		return getDialogHidden( String.valueOf( id));
	}

	public static boolean getMessageHidden(int id) {
		return getMessageHidden( String.valueOf( id));
	}

	public static boolean getMessageHidden(String key) {
		return getStorage().getHiddenMessages().containsKey( key);
	}

	public static void setDialogHidden(int id) {
		setDialogHidden( String.valueOf( id));
	}	
	
	public static void setDialogHidden(String id) {
		getStorage().getHiddenDialogs().put( id, "");
		SharedFactory.getPersistentStorage().saveHiddenDialogs();
	}

	public static void setDialogShowable(int id) {
		setDialogShowable( String.valueOf( id));
	}

	public static void setDialogShowable(String id) {
		getStorage().getHiddenDialogs().remove( id);
		SharedFactory.getPersistentStorage().saveHiddenDialogs();
	}

	static void setMessageHidden(int id) {
		getStorage().getHiddenMessages().put(String.valueOf(id), "");
		SharedFactory.getPersistentStorage().saveHiddenMessages();
	}
	
	static void invokeRunnable(final Runnable proc) {
		// isInstance is false for null, so a null callback is skipped without error.
		if (Runnable.class.isInstance( proc ) ) {
			proc.run();
		}
	}
	
	protected void preLayoutInit() { }
	
	protected void onSuppressedShow() { }


	protected abstract void suppress();
	
	public boolean isChecked() {
		return m_checkbox.isChecked();
	}
	
    private void setButtonProperties(Button btn, String caption, final Runnable callback) {
		btn.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View v) {
				// Remembered here and not run yet; the dismiss listener runs it after suppression
				// is recorded.
				m_callbackToInvoke = callback;
				dismiss();
			}
		});

    	btn.setText( caption );
    	btn.setVisibility( View.VISIBLE );
    }

	@Override
	public Runnable getDefaultAction() {
		return m_defaultAction;
	}

	@Override
	public void setDefaultAction(Runnable defaultAction) {
		m_defaultAction = defaultAction;
	}
	
	@Override
	public void setMessage(final String msg) {
		m_text.setText( msg);
	}
	
	@Override
	public void setMessage(final int msgId) {
		setMessage( L.getString(msgId));
	}

	public void setMessage(Spanned msg) {
		m_text.setText( msg);
	}
	
	@Override
	public void setPositiveButton(final String caption,
			final Runnable callback) {
		setButtonProperties(m_positiveButton, caption, callback);
	}
	
	@Override
	public void setNegativeButton(final String caption,
			final Runnable callback) {
		setButtonProperties(m_negativeButton, caption, callback);
	}
	
	@Override
	public void suppressIfChecked() {
		if( m_checkbox.isChecked() ) {
			suppress();
		}
	}

	@Override
	public boolean showDialog() {
		boolean result;
		// if not suppressed, show it, else invoke the default action
		if ( isSuppressed() ){
			if ( getDefaultAction() != null ){
				getDefaultAction().run();
			}
			result = false;
		}else {
			// Goes through the activity's managed-dialog id instead of show(), so the activity
			// creates or reuses the dialog registered for m_id.
			this.m_activity.showDialog( m_id );
			result = true;
		}
		return result;
	}
}
