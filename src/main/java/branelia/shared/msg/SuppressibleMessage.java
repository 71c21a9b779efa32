/*
 * Message variant of Suppressible whose suppression uses the hidden-messages set, keyed by its id.
 * On phones a custom window header is installed in preLayoutInit, before the content view, and
 * captioned with the activity title. On tablets no header is made and title() returns null.
 */
package branelia.shared.msg;

import android.app.Activity;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class SuppressibleMessage extends Suppressible {
	private final WindowHeaderAdapter m_title;

	public WindowHeaderAdapter title() { return m_title; }

	@Override public boolean isSuppressed() { 
		return Suppressible.getMessageHidden( m_id);
	}

	@Override public void suppress() { 
		Suppressible.setMessageHidden( m_id);
	}

	public SuppressibleMessage(	Activity activity, int msgId) {
		this( activity, msgId, R.layout.suppressible_msg);
	}

	protected SuppressibleMessage(Activity activity, int msgId, int layoutId) {
		super( activity, msgId, BuildId.IS_TABLET ? R.style.MainTheme : R.style.Theme, layoutId );

		if( BuildId.IS_TABLET) {
			m_title 		= null;
		} else {
			m_title			= new WindowHeaderAdapter( getWindow() );
			m_title.setCaption( m_activity.getTitle());
		}
	}

	/**
	 * Called from the Suppressible constructor, so it uses only the window and BuildId, never
	 * m_title.
	 */
	@Override protected void preLayoutInit() {
		if( !BuildId.IS_TABLET) {
			WindowHeaderAdapter.changeHeaderToCustom( getWindow() );
		}
	}

}
