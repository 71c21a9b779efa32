/*
 * Integer wheel dialog that reads its start value and step from an IntegerInitValues extra and
 * reports the chosen value through OnClickListener. Reporting happens only when the value is
 * valid, and NotZeroIntegerWheelController also disables OK and shows a toast while the value is
 * invalid. After show, a delayed task re-centres the wheel.
 */
package branelia.shared.activity.wheeleditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import build.BuildId;

import lang.CL;

import branelia.shared.R;
import branelia.shared.ui.component.BaseWheelEditorController;
import branelia.shared.ui.component.IntegerWheelController;

import utils.S;

public class IntegerWheelEditorDialog extends BaseWheelEditorDialog<Integer> {
	/**
	 * The delay before re-centring the wheel is 50 ms on tablets and 200 ms elsewhere.
	 */
	private static final int WHEEL_CENTER_ADJUSTER_DELAY = BuildId.IS_TABLET ? 50: 200;

	private final Handler m_handler = new Handler();
	/**
	 * Assigned from createController while the super constructor runs; it has no initializer, so
	 * that value is not reset afterwards.
	 */
	private IntegerWheelController m_controller;
    private final IntegerWheelEditorDialog.OnClickListener m_clickListener;

    private final Runnable m_wheelCenterAdjuster = new Runnable() {
        @Override public void run() {
            if (m_controller != null) {
                m_controller.centerWheelAndPopulate();
            }
        }
    };
	
	public IntegerWheelEditorDialog(Context context, final Intent intent,
	        IntegerWheelEditorDialog.OnClickListener clickListener) {
        super(context, intent);
        m_clickListener = clickListener;

        // The intent must carry this extra: a missing one gives null, and initController
        // dereferences it whenever a controller exists.
        IntegerInitValues baseInitValues = intent.getParcelableExtra("branelia.activity.wheeleditor.intwheelcurvalue");
        initController(baseInitValues);
    }

    protected void controller(IntegerWheelController controller) {
        m_controller = controller;
    }

    @Override
    protected BaseWheelEditorController<Integer> controller() {
        return m_controller;
    }
	
    @Override
    protected void createController(ViewGroup view) {
        m_controller = new NotZeroIntegerWheelController(view, (Button) findViewById(R.id.button_ok));
    }

    protected void initController(IntegerInitValues baseInitValues) {
        if (m_controller != null) {
            m_controller.init(baseInitValues.initValue(), baseInitValues.step());
        }
    }

    @Override
    protected void saveResult() {
        commitText();
        if (m_controller != null) {
            // Controllers other than NotZeroIntegerWheelController always report; that one reports
            // only when hasValidValue holds.
            if (!(m_controller instanceof NotZeroIntegerWheelController) || 
                    ((NotZeroIntegerWheelController) m_controller).hasValidValue() ) {
                m_clickListener.onClick(this, controller().getValue() );
            }
        }
    }

    protected void commitText() {
        controller().commitText();
    }

    @Override
    public void show() {
        super.show();
        // centerWheelAndPopulate runs once, WHEEL_CENTER_ADJUSTER_DELAY ms after show, on the
        // handler's thread.
        m_handler.postDelayed(m_wheelCenterAdjuster, WHEEL_CENTER_ADJUSTER_DELAY);
    }

    public void applyWheelEditorTextColor(int color) {
        if (m_controller != null) {
            m_controller.applyWheelTextColor(color);
        }
    }

    public static class NotZeroIntegerWheelController extends IntegerWheelController {
        private final Button m_okButton;
        
        public NotZeroIntegerWheelController(ViewGroup container, Button okButton) {
            super(container);
            m_okButton = okButton;
        }

        protected boolean hasValidValue() {
            Integer value = getValue();
            // A null value, or one that S.isNull rejects, counts as invalid.
            return value != null && !S.isNull(value.intValue());
        }

        /**
         * After each text update, an invalid value disables OK and shows a toast; a valid value
         * re-enables OK only if it was disabled.
         */
        @Override protected void updateText(CharSequence text) {
            super.updateText(text);
            if (!hasValidValue() ) {
                m_okButton.setEnabled(false);
                Toast.makeText(m_container.getContext(), CL.get(
                        CL.INVALID_QUANTITY), Toast.LENGTH_SHORT).show();
            } else if (!m_okButton.isEnabled() ) {
                m_okButton.setEnabled(true);
            }
        }
    }
    
    public interface OnClickListener {
        void onClick(DialogInterface dialog, Integer value);
    }
}
