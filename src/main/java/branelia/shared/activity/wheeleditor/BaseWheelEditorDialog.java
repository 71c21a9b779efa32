/*
 * Base dialog that hosts a wheel editor and runs a fixed build sequence in its constructor:
 * inflate the content, install it, let the subclass create its controller on the wheel_editor
 * view, wire the OK button and hide parts according to Intent extras, then set the window
 * attributes. Pressing OK commits the controller's text and then calls the subclass's saveResult.
 * Because createController and customizeContent are called from this constructor, subclass
 * overrides run before the subclass's own field initializers and constructor body.
 */
package branelia.shared.activity.wheeleditor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.BaseWheelEditorController;

public abstract class BaseWheelEditorDialog<T> extends Dialog {
	private final View.OnClickListener m_okButtonListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            saveChanges();
        }
    };

    private final Intent m_intent;
	
	public BaseWheelEditorDialog(Context context, final Intent intent) {
        super(context, R.style.WheelEditorDialog);

        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        
        m_intent = intent;

        // createController looks up R.id.wheel_editor with findViewById, which only finds views
        // once setContentView has run, so these three steps must stay in this order.
        ViewGroup containerView = createContent(context);

        setContentView(containerView);

        createController((ViewGroup) findViewById(R.id.wheel_editor) );
        
        customizeContent(containerView);
        
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // The window's flags are replaced as a whole by FLAG_DITHER rather than combined with
        // existing ones.
        params.flags = WindowManager.LayoutParams.FLAG_DITHER;
        params.gravity = Gravity.CENTER;
        params.width = LayoutParams.WRAP_CONTENT;
    }
	
    protected Intent intent() {
        return m_intent;
    }
	
    protected ViewGroup createContent(Context context) {
        // Tablets inflate the body layout, and other devices inflate the container layout.
        return (ViewGroup) LayoutInflater.from(context).inflate(
                BuildId.IS_TABLET ? R.layout.wheel_editor_body : R.layout.wheel_editor_container, null);
    }

    protected void customizeContent(ViewGroup containerView) {
        Button okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(m_okButtonListener);
        okButton.setText(L.getString(R.string.SELECT));

        // With a null intent nothing is hidden: the step buttons, the edit field and the
        // market-data holder all stay visible.
        if (m_intent != null) {
            // The default is true, so the step buttons are hidden unless the extra is explicitly
            // false.
            boolean hideSteps = m_intent.getBooleanExtra("branelia.activity.wheeleditor.hideStepButtons", true);
            if (hideSteps) {
                findViewById(R.id.button_minus).setVisibility(View.GONE);
                findViewById(R.id.button_plus).setVisibility(View.GONE);
                // The edit field is hidden only on tablets; the null check allows layouts that
                // have no edit_wheel view.
                if (BuildId.IS_TABLET) {
                    EditText editText = (EditText) findViewById(R.id.edit_wheel);
                    if (editText != null) {
                        editText.setVisibility(View.GONE);
                    }
                }
            }

            // When false, or when the extra is absent, the market-data holder is hidden.
            boolean hasMktData = m_intent.getBooleanExtra("branelia.activity.wheeleditor.hasMktData", false);
            if (!hasMktData) {
                containerView.findViewById(R.id.mkt_data_holder).setVisibility(View.GONE);
            }
        }

        containerView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams wheelContainerParams = (RelativeLayout.LayoutParams) containerView.findViewById(R.id.wheel_editor_container).getLayoutParams();
        // addRule with 0 clears that rule, which removes horizontal centring from the wheel
        // container.
        wheelContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        wheelContainerParams.height = LayoutParams.WRAP_CONTENT;

        // The OK button is moved to the right of the wheel container, centred vertically, and
        // released from the bottom of its parent.
        RelativeLayout.LayoutParams okButParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
        okButParams.addRule(RelativeLayout.RIGHT_OF, R.id.wheel_editor_container);
        okButParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        okButParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        okButParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    }
	
	private void saveChanges() {
        // The typed text is committed first so that saveResult reads the edited value, not the
        // previous one.
        controller().commitText();
        saveResult();
    }
	
	protected abstract void saveResult();
    protected abstract BaseWheelEditorController<T> controller();
    protected abstract void createController(ViewGroup view);

}
