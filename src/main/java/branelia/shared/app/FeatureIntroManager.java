/*
 * Shows at most one feature-introduction dialog per check cycle. checkIntro takes the top stored
 * intro and asks the activity to show that intro's dialog id. getDialog, called with the same id,
 * builds the dialog, then marks the intro as shown with the current time and saves it.
 * m_wasCheckedOnce blocks further checks until resetChecked is called.
 */
package branelia.shared.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import branelia.shared.persistent.FeatureIntro;
import branelia.shared.persistent.FeatureIntroStorage;
import branelia.shared.persistent.PersistentStorage;

public class FeatureIntroManager {
	public static FeatureIntroManager INSTANCE = new FeatureIntroManager();
	
	private boolean m_wasCheckedOnce;
	private FeatureIntro m_featureIntro;
	
	private FeatureIntroManager() {
	}
	
	public void resetChecked() {
		m_wasCheckedOnce = false;
	}
	
	/**
	 * Only an intent whose extras hold the boolean branelia.check.feature.intro set to true
	 * triggers a check.
	 */
	public void checkIntro(Activity activity, Intent intent) {
		if (intent != null && 
			intent.getExtras() != null && 
			intent.getExtras().getBoolean("branelia.check.feature.intro") == true) {
			checkIntro(activity);
		}
	}
	
	public void checkIntro(Activity activity) {
	    if( m_wasCheckedOnce )
	        return;
	        
	    m_wasCheckedOnce = true;
	    
	    FeatureIntro featureIntro = FeatureIntroStorage.instance().getTopFeatureIntro();
	    
	    if( featureIntro != null ) {
	    	m_featureIntro = featureIntro;
	        final int dialogId = m_featureIntro.getDialogId();

	        // An id of 0 means no dialog is shown, but the check still counts as done.
	        if (dialogId != 0)
	    		activity.showDialog( dialogId );
	    }
	}
	
	public Dialog getDialog( int dialogId, Activity mainActivity ) {
	    Dialog dlg = null;
	    
	    // Returns null for a different id or when the intro builds no dialog. Only a built dialog
	    // is marked shown and persisted.
	    if( m_featureIntro != null ) {
	    	if (m_featureIntro.getDialogId() == dialogId) {
	    		dlg = m_featureIntro.getDialog( mainActivity );
	    		
	    		if( dlg != null ) {
		            m_featureIntro.state( FeatureIntro.State.STATE_SHOWN );
		            m_featureIntro.lastShown( System.currentTimeMillis() );
		            PersistentStorage.instance().saveFeatureIntro();
		        }
	    	}
	    }
	    
	    return dlg;
	}
}
