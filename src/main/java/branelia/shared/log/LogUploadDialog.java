/*
 * Dialog that collects a comment and a screenshot choice before a log upload. The constructor
 * inflates the layout and fills it from the Uploader's message and screenshot state. It then wires
 * OK to pass the trimmed comment and the checkbox state to setUploadSettings, followed by
 * startUpload. Cancel gets no action beyond dismissal.
 */
package branelia.shared.log;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.msg.CustomDialogButtonsAdapter;

public class LogUploadDialog extends Dialog {
	private final Activity m_activity;
	private final Uploader m_uploader;
	private EditText m_comment;
	private CheckBox m_checkBox;

	public LogUploadDialog(Activity activity, Uploader uploader) {
		super(activity, R.style.IconDialog);
		m_activity = activity;
		m_uploader = uploader;

		// initCommonView reads m_uploader, so the assignment above must come first.
		View commonView = initCommonView(activity);
		setContentView(commonView);

		setCancelable(true);

		CustomDialogButtonsAdapter adapter = new CustomDialogButtonsAdapter( commonView, this);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The settings are stored before startUpload, which then runs with the activity
				// captured at construction.
				m_uploader.setUploadSettings(m_comment.getText().toString().trim(), m_checkBox.isChecked());
				m_uploader.startUpload(m_activity);
			}
		};

		adapter.setOKButton( L.getString( R.string.UPLOAD), r);
		adapter.setCancelButton( L.getString( R.string.CANCEL), null);
	}

	private View initCommonView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.log_upload_dialog, null);

		m_comment = (EditText)view.findViewById(R.id.comment);
		m_checkBox = (CheckBox)view.findViewById(R.id.attach_screenshot);
		TextView details = (TextView)view.findViewById(R.id.details);
		String message = m_uploader.message();
		// With no message, the details view keeps whatever visibility the layout gives it.
		if (message != null) {
			details.setText(message);
			details.setVisibility(View.VISIBLE);
		}
		TextView status = (TextView)view.findViewById(R.id.status);
		// If screenshots are enabled but none was captured, the checkbox is shown disabled and the
		// status text appears. With a captured one, the checkbox is enabled and the status is
		// hidden.
		if (m_uploader.grabScreenShot()) {
			m_checkBox.setVisibility(View.VISIBLE);
			m_checkBox.setEnabled(m_uploader.screenShot() != null);
			
			status.setVisibility(m_uploader.screenShot() != null ? View.GONE : View.VISIBLE);
		}
		else {
			m_checkBox.setVisibility(View.GONE);
			status.setVisibility(View.GONE);
		}

		return view;
	}
}
