/*
 * Drop-down form of the integer wheel dialog, placed at the top right of the screen relative to a
 * container and a target view. Its controller's click callback saves the result and dismisses the
 * dialog. The number of visible wheel items comes from the screen height divided by the height of
 * one line of text. The base OK-button setup and the text commit in saveResult are both skipped.
 */
package branelia.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.IntegerWheelController;
import branelia.shared.ui.component.IntegerWheelControllerForDropDown;
import branelia.shared.ui.component.WheelViewForDropDown;
import branelia.shared.util.BaseUIUtil;

public class IntegerWheelEditorDialogForDropDown extends IntegerWheelEditorDialog {
    /**
     * Horizontal gap in pixels, used both for the offset from the container and as the fallback
     * offset.
     */
    private static final int DIALOG_X_GAP = L.getDimensionPixels(R.dimen.dialog_editor_right_margin);
    
    /**
     * Dividing pixels by scaledDensity gives a scale-independent size; for example, 24 px at a
     * scaledDensity of 2.0 gives 12.
     */
    public static final int WHEEL_ITEM_TXT_PADDING = Math.round(L.getDimensionPixels(R.dimen.wheel_padding) 
            / BaseUIUtil.getDisplayDimension().scaledDensity);

    /**
     * Bridges the controller's clicks to saveResult and to dismissal of this dialog.
     */
    private final WheelClickCallback m_onClickCallback = new WheelClickCallback() {
        @Override public void saveResult() { IntegerWheelEditorDialogForDropDown.this.saveResult(); }

        @Override public void hideDropDown() { IntegerWheelEditorDialogForDropDown.this.dismiss(); }
    };

    public IntegerWheelEditorDialogForDropDown(Activity context, Intent intent, 
            IntegerWheelEditorDialog.OnClickListener clickListener, ViewGroup container, View targetView) {
        super(context, intent, clickListener);
        ((IntegerWheelControllerForDropDown) controller() ).onClickCallback(m_onClickCallback);
        
        final Window win = getWindow();
        final WindowManager.LayoutParams params = win.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DITHER;
        params.width = LayoutParams.WRAP_CONTENT;

        DisplayMetrics displayDimension = BaseUIUtil.getDisplayDimension();
        if (container != null) {
            final int[] location = new int[2];
            container.getLocationOnScreen(location); // x,y measured from top left corner
            int width = container.getWidth();
            int widthPixels = displayDimension.widthPixels;

            // With RIGHT gravity, x is measured from the screen's right edge; for example, a 1080
            // px screen with the container at 100 and width 400 gives 580 plus the gap.
            int x = widthPixels - location[0] - width + DIALOG_X_GAP;
            
            params.x = x;
        } else {
            params.x = DIALOG_X_GAP;
        }
        
        final int[] loc = new int[2];
        targetView.getLocationInWindow(loc); // x,y measured from top left corner of window
        // With TOP gravity, the dialog's top sits one target-height above the target's top in the
        // window.
        params.y = loc[1] - targetView.getHeight();

        params.gravity = Gravity.TOP | Gravity.RIGHT;

        // A transparent background leaves only the inflated layout visible.
        win.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
    }
    
    @Override
    protected void createController(ViewGroup view) {
        IntegerWheelController controller = new IntegerWheelControllerForDropDown(view);
        controller(controller);
    }

    /**
     * Visible items equal the screen height divided by the height of one line of "100000" at wheel
     * text size, using integer division, then multiplied by 1.1 and rounded up; for example, 1920
     * / 40 = 48, and 52.8 becomes 53.
     */
    @Override protected void initController(final IntegerInitValues baseInitValues) {
        Rect rect = new Rect();
        String text = "100000";
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(WheelViewForDropDown.WHEEL_ITEM_TXT_SIZE);
        textPaint.getTextBounds(text, 0, text.length(), rect);
        
        int height = new StaticLayout(text, textPaint, rect.width(), 
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getHeight();

        double visibleItems = BaseUIUtil.getDisplayDimension().heightPixels / height * 1.1;
        
        IntegerWheelController integerWheelController = (IntegerWheelController) controller();
        integerWheelController.init(baseInitValues.initValue(), baseInitValues.step(), 
                (int) Math.ceil(visibleItems), baseInitValues.max() );
    }
    
    @Override protected ViewGroup createContent(Context context) {
        return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wheel_for_qty_drop_down, null);
    }
    

    /**
     * Left empty, so none of the base steps run: no OK listener, no hiding driven by extras, and
     * no layout rule changes.
     */
    @Override protected void customizeContent(ViewGroup containerView) {
    }
    
    /**
     * Left empty, so saveResult reports the value without a second commit; the base saveChanges
     * still commits the controller's text directly.
     */
    @Override protected void commitText() {
    }

    /**
     * Callback the drop-down controller uses to save the result and to close the drop-down.
     */
    public interface WheelClickCallback {
        void saveResult();
        void hideDropDown();
    }
}
