/*
 * Backs a screen for editing an alert's message text and email. init fills both fields from the
 * intent extras. The screen is left in one of four ways: the back key, the OK click, the email
 * field's Done action, or the save/discard dialog. Each ends in saveChanges or discardChanges,
 * which set the activity result through the provider and finish the activity. isChanged compares
 * the fields with the original extras, so the back key asks the user only when something differs.
 * Views, the intent and the activity are all reached through the IAlertEditMessageProvider given
 * to the constructor.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class AlertEditMessageActLogic {
    private final IAlertEditMessageProvider m_provider;
    private EditText m_messageText;
    private EditText m_emailText;
    
    public AlertEditMessageActLogic( IAlertEditMessageProvider provider) {
        m_provider = provider;
    }

    protected EditText emailText() {
        return m_emailText;
    }
    
    /**
     * Must run before isChanged, saveChanges or onOkayClick, since those read the two fields
     * assigned here, and it expects the launching intent to carry extras.
     */
    public void init() {
        m_messageText = (EditText)findViewById( R.id.edit_alert_message);
        m_emailText = (EditText)findViewById( R.id.edit_email);
        
        final Bundle extras = getIntent().getExtras();
        m_messageText.setText( extras.getString( "branelia.activity.alerts.text"));
        m_emailText.setText( extras.getString( "branelia.activity.alerts.email") );
        
        m_emailText.setOnEditorActionListener( 
                new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        boolean ret = false;
                        if ( actionId == EditorInfo.IME_ACTION_DONE) {
                            saveChanges();
                            ret = true;
                        }
                        return ret;
                    }
                });
        // The flag defaults to true when the extra is absent; when false, both fields are
        // disabled.
        final boolean isEditable = extras.getBoolean("branelia.activity.alerts.isEditable", true);
        m_emailText.setEnabled( isEditable);
        m_messageText.setEnabled( isEditable);
    }

    /**
     * Returns null for every id except SAVE_CANCEL_DIALOG.
     */
    public Dialog onCreateDialog( int dialogId) {
        Dialog ret = null;
        switch (dialogId) {
        case SharedDialogId.SAVE_CANCEL_DIALOG:
            ret = createExitDialog();
            break;
        }
        return ret;
    }

    /**
     * The SAVE button is tied to SAVE_CHANGES and the DISCARD button to CANCEL_CHANGES.
     */
    private Dialog createExitDialog() {
        return BaseUIUtil.createOKCancelDiscardDialog(
                getActivity(), L.getString(R.string.SAVE_TEXT_MESSAGE_AND_EMAIL),
                L.getDrawable(R.drawable.question),
                R.string.SAVE,
                R.string.DISCARD,
                R.string.CANCEL,
                SAVE_CHANGES,
                CANCEL_CHANGES,
                null);
    }

    private Runnable SAVE_CHANGES = new Runnable() {
        public void run() {
            saveChanges();
        }
    };
    
    private Runnable CANCEL_CHANGES = new Runnable() {
        public void run() {
            discardChanges();
        }
    };
    
    /**
     * Only the back key is consumed. With edits it asks the provider to show the save/cancel
     * dialog; without edits it cancels and finishes at once. Other keys return false so normal
     * handling continues.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChanged()) {
                m_provider.showTheDialog( SharedDialogId.SAVE_CANCEL_DIALOG);
            } else {
                CANCEL_CHANGES.run();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Each field is compared separately with its original extra. For example, text "Hi" edited to
     * "Hi!" returns true even when the email is unchanged.
     */
    public boolean isChanged() {
        final Bundle extras = getIntent().getExtras();
        return !S.equals( extras.getString( "branelia.activity.alerts.text"),
                m_messageText.getText().toString())
                ||
               !S.equals( extras.getString( "branelia.activity.alerts.email"),
                m_emailText.getText().toString());
    }
    
    /**
     * The result reuses the incoming extra keys, so the caller reads the edited values back with
     * the same keys it sent.
     */
    public void saveChanges() {
        Intent data = new Intent();
        data.putExtra( "branelia.activity.alerts.text", m_messageText.getText().toString());
        data.putExtra( "branelia.activity.alerts.email", m_emailText.getText().toString());
        m_provider.setResult( Activity.RESULT_OK, data);
        finish();
    }

    public void discardChanges() {
        m_provider.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * OK with no edits returns RESULT_CANCELED rather than RESULT_OK.
     */
    public void onOkayClick( View view) {
        if ( isChanged()) {
            saveChanges();
        } else {
            discardChanges();
        }
    }

    protected Intent getIntent() {
        return m_provider.getIntent();
    }

    public View findViewById( int id) {
        return m_provider.findViewById( id);
    }

    private Activity getActivity() {
        return m_provider.getActivity();
    }

    protected void finish() {
        getActivity().finish();
    }

}
