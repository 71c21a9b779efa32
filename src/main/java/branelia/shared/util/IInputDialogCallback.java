/*
 * Callback whose onOK receives the entered string and returns a boolean, with a nested Wrapper
 * holding a Dialog and its EditText so both travel together.
 */
package branelia.shared.util;

import android.app.Dialog;
import android.widget.EditText;

public interface IInputDialogCallback {   
    public boolean onOK(String s);   
    
    class Wrapper {
        private final Dialog m_dialog;
        private final EditText m_textField;

        public Dialog dialog() {
            return m_dialog;
        }
        
        public EditText textField() {
            return m_textField;
        }
        
        public Wrapper(Dialog dialog, EditText textField) {
            m_dialog = dialog;
            m_textField = textField;
        }
        
    }
}
