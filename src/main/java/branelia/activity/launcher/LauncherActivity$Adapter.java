package branelia.activity.launcher;

import android.view.View;
import android.widget.Button;
import branelia.R;

class LauncherActivity$Adapter {
	
	private final Button startButton, uploadButton;
	private final LauncherActivity activity;

	LauncherActivity$Adapter(View root, LauncherActivity activity) {
		// root must contain both buttons, otherwise findViewById returns null and
		// setOnClickListener throws.
		startButton = (Button) root.findViewById(R.id.launcher_start_button);
		startButton.setOnClickListener(clickListener);
		
		uploadButton = (Button) root.findViewById(R.id.launcher_submit_button);
		uploadButton.setOnClickListener(clickListener);

		this.activity = activity;
	}
	
	void enableUploadButtonNow() {
		uploadButton.setEnabled(true);
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {  
	    @Override
	    public void onClick(View v) {
	    	// One listener serves both buttons and tells them apart by identity.
	    	if (v == startButton) {
	    		activity.openStartupActivity();
	    	}
	    	if (v == uploadButton) {
	    		activity.uploadCrashReport();
	    	}
	    }
	};
}
