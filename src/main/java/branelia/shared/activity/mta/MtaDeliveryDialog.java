/*
 * Dialog where the user picks how an assistant alert is delivered: the alert's default method or
 * an email address. The two checkboxes act as a radio pair through one shared listener. The choice
 * is reported only on cancel, triggered by back, Enter in the email field or, on tablets, the Done
 * action: the callback gets the typed email when email is checked, otherwise an empty string.
 * Initial state comes from the alert, with the configured email as a prefill fallback.
 */
package branelia.shared.activity.mta;

import alerts.AlertInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.persistent.Config;
import branelia.shared.util.IInputDialogCallback;

import utils.S;

public class MtaDeliveryDialog extends Dialog implements DialogInterface.OnCancelListener {
	private final View m_separator;
	private final CheckBox m_checkBoxDefaultMetchod;
	private final CheckBox m_checkBoxEmail;
	private final View m_defaultMethodContainer;
	private final View m_emailContainer;
	private final IInputDialogCallback m_callBack;
	private final EditText m_editorEmail;
	private final TextView m_textViewDefMethod;
	/**
	 * Keeps exactly one box checked: the tapped box is forced on and the other off, so tapping a
	 * checked email box leaves it checked. Listeners are detached while setting states so
	 * setChecked does not re-enter this handler, then reattached.
	 */
	private final CompoundButton.OnCheckedChangeListener m_checkBoxListener = 
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id =  buttonView.getId();
			m_checkBoxEmail.setOnCheckedChangeListener(null);
			m_checkBoxDefaultMetchod.setOnCheckedChangeListener(null);
			if(id == R.id.email_check_id){
				m_checkBoxEmail.setChecked(true);
				m_checkBoxDefaultMetchod.setChecked(false);
			} else if (id == R.id.default_metchod_check_id) {
				m_checkBoxEmail.setChecked(false);
				m_checkBoxDefaultMetchod.setChecked(true);
			}
			m_checkBoxEmail.setOnCheckedChangeListener(this);
			m_checkBoxDefaultMetchod.setOnCheckedChangeListener(this);
		}
	};
	
	public MtaDeliveryDialog(Context context, AlertInfo alert, IInputDialogCallback callBack) {
		// Tablets use theme 0, the default; other devices use the full-screen black theme without
		// a title bar.
		super(context, BuildId.IS_TABLET ? 0 : android.R.style.Theme_Black_NoTitleBar);
		m_callBack = callBack;
	    setTitle(R.string.TRADING_ASSISTANT );
	    setContentView(R.layout.delivery_dialog);
	    m_separator = findViewById(R.id.separator);
	    m_checkBoxDefaultMetchod = (CheckBox)findViewById(R.id.default_metchod_check_id);
	    m_checkBoxEmail = (CheckBox)findViewById(R.id.email_check_id);
	    m_defaultMethodContainer = findViewById(R.id.default_method_row_container);
	    m_emailContainer = findViewById(R.id.email_container_id);
	    m_editorEmail = (EditText)findViewById(R.id.entry_edit);
	    m_textViewDefMethod = (TextView)findViewById(R.id.default_method_id);
	    // initUI runs before the checkbox listeners are attached, so its setChecked calls skip the
	    // radio logic.
	    initUI(alert);
		// Enter pressed down in the email field closes the dialog through cancel, which reports
		// via onCancel.
		m_editorEmail.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((v.getId() == R.id.entry_edit) && 
						(event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER) ) {
					cancel();
					handled = true;
			    }
				return handled;
			}
        });
		// On tablets the keyboard's Done action closes the dialog the same way.
		if (BuildId.IS_TABLET) {
	  		m_editorEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						cancel();
					    handled = true;
					 }
				    return handled;
				}
			});
		}
	    setOnCancelListener(this);
		m_checkBoxEmail.setOnCheckedChangeListener(m_checkBoxListener);
		m_checkBoxDefaultMetchod.setOnCheckedChangeListener(m_checkBoxListener);
	  }
	
	private EditText emailEditor() {
		return m_editorEmail;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		String email = "";
		if (m_checkBoxEmail.isChecked()) {
			email = emailEditor().getText().toString();
		}
		m_callBack.onOK(email);
	}
	
	private void initUI(AlertInfo alert) {
		m_separator.setBackgroundColor(getContext()
				.getResources().getColor(R.color.MEDIUM_GRAY));
		// A null alert counts as having no default method.
		boolean defMethodAvailable = (alert != null) &&  alert.isDefaultDeliveryAvailable();
		if (defMethodAvailable) {
			m_defaultMethodContainer.setVisibility(View.VISIBLE);
			m_textViewDefMethod.setText(MtaAdapter.formatAlertDestination(alert));
		}
		else {
			// Without a default method only the email row remains. Its checkbox is hidden because
			// email is the only choice and is checked below.
			m_defaultMethodContainer.setVisibility(View.GONE);
			m_separator.setVisibility(View.GONE);
			m_checkBoxEmail.setVisibility(View.GONE);
			
			((RelativeLayout.LayoutParams)m_emailContainer.getLayoutParams()).addRule(
					RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		
		// The alert's email takes priority; the configured email only prefills the field and does
		// not count as defined, so it does not check the email box.
		String email = alert != null ?  alert.email(): null;
		boolean isEmaiDefined = !S.isNull(email);
		if (isEmaiDefined) {
			m_editorEmail.setText(email);
		} else {
			email = Config.INSTANCE.email();
			if (!S.isNull(email)){
				m_editorEmail.setText(email);
			}
		}
		
		// Email is checked when the alert has one or when it is the only choice; for example
		// default available and no alert email gives email unchecked and default checked.
		m_checkBoxEmail.setSelected(isEmaiDefined || !defMethodAvailable);
		m_checkBoxEmail.setChecked(isEmaiDefined || !defMethodAvailable);

		// The default box is touched only when its row is visible.
		if (defMethodAvailable) {
			m_checkBoxDefaultMetchod.setSelected(!isEmaiDefined);
			m_checkBoxDefaultMetchod.setChecked(!isEmaiDefined);
		}
	}
}
