/*
 * Wraps one order parameter so it can be edited through up to four optional controls: an inline
 * text field, minus and plus buttons, and a drop-down button that opens a picker dialog. Typed
 * text reaches the item through the TextEditorListener and the abstract applyValue(String). Button
 * taps and holds reach it through UpDownButtonListener, which calls the abstract applyIncrement.
 * Either path ends in applyValue(T), which stores the value, notifies the OrderChangeCallback only
 * on a real change and rewrites the inline field. When the item shows as a label or is disabled,
 * the editing controls are hidden and the touch delegate that enlarges their hit areas is cleared.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import build.BuildId;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.CompositeTouchDelegate;

import utils.S;

/**
 * An order parameter that uses a wheel picker for editing.
 *
 * @param <T> String, Integer etc...
 */
public abstract class OrderParamItemWheelEditor<T> extends AOrderParamItem<T> {

    /**
     * One listener per direction, so each button keeps its own repeat timer and step counter.
     */
    private final UpDownButtonListener m_minusListener = new UpDownButtonListener(false);
    private final UpDownButtonListener m_plusListener = new UpDownButtonListener(true);
    private final TextEditorListener m_editorCallBack = new TextEditorListener();

    private final EditText m_inlineTextEditor;
    private final View m_dropDownButton, m_minusButton, m_plusButton;
    private final OrderEntryDataHolder m_dataHolder;

    private CompositeTouchDelegate m_delegate = null;
    private final View.OnClickListener m_dropDownListener;

    /**
     * Configure the associated controls and their listeners.
     * <code>dropDownId, inlineEditorId, minusId, plusId</code> may be unset; only the controls
     * whose ids are set are looked up in the container.
     * <code>minusId, plusId</code> correspond to the - and + buttons respectively.
     */
    @SuppressWarnings("deprecation")
    public OrderParamItemWheelEditor(OrderEntryDataHolder dataHolder, final Activity ctx, ArrayList<T> data, View container, int editorId,
                                     int labelId, OrderChangeCallback callback, int dropDownId,
                                     int inlineEditorId, int minusId, int plusId) {
        super(ctx, data, container, editorId, labelId, callback);
        m_dataHolder = dataHolder;
        // An unset id leaves the control null, and every later use of these fields checks for null
        // first.
        m_dropDownButton = S.isNull(dropDownId) ? null : container.findViewById(dropDownId);
        m_inlineTextEditor = S.isNull(inlineEditorId) ? null : (EditText) container.findViewById(inlineEditorId);
        m_minusButton = S.isNull(minusId) ? null : container.findViewById(minusId);
        m_plusButton = S.isNull(plusId) ? null : container.findViewById(plusId);

        // With a drop-down button present, the regular editor is hidden and the dialog replaces
        // it.
        if (m_dropDownButton != null) {
            // remove the regular spinner if exists
            View spinner = editor();
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            m_dropDownListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Commits any text still being typed before the dialog opens, so the picker
                    // starts from that value.
                    m_editorCallBack.applyChange(m_inlineTextEditor);
                    if (displayingDialog() != null) {
                        return; //it is already showing.
                    }
                    showDropDownDialog(ctx, view);
                }
            };
            m_dropDownButton.setOnClickListener(m_dropDownListener);
        } else {
            m_dropDownListener = null;
        }

        if (m_inlineTextEditor != null) {
            BaseUIUtil.configureTextEditor(m_inlineTextEditor, m_editorCallBack, m_inlineTextEditor.getId(), hiddenFocusRequester());
            m_inlineTextEditor.setOnFocusChangeListener(m_editorCallBack);
        }

        if (m_minusButton != null) {
            m_minusButton.setOnTouchListener(m_minusListener);
        }
        if (m_plusButton != null) {
            m_plusButton.setOnTouchListener(m_plusListener);
        }
    }


    /**
     * Called instead of starting an activity on tablets; does nothing unless a subclass overrides
     * it.
     */
    protected void startEditorFragment(Activity ctx) {
        // noop
    }

    /**
     * Return a {@link EditText} that can be used in an inline editing.
     */
    public EditText inlineTextEditor() {
        return m_inlineTextEditor;
    }

    protected Button getEditor() {
        return (Button) editor();
    }

    protected OrderEntryDataHolder dataHolder() {
        return m_dataHolder;
    }
    
    /** use super to build UI, then initEditor. */
    @Override
    protected void setData(ArrayList<T> data) {
        // noop
    }

    @Override
    public void setContainerVisible(boolean visible) {
        super.setContainerVisible(visible);
        if (visible) {
        	// The delegate is rebuilt on every show, because the buttons' positions may only be
        	// final once the container is visible.
        	configureCompositeDeligateIfNeeded();
        }
    }
    
    /**
     * Fills a CompositeTouchDelegate on the minus button's parent with enlarged touch areas for
     * each present button, but only while the item is visible and enabled. An existing delegate is
     * cleared and refilled, so repeated calls do not stack duplicate entries.
     */
    protected void configureCompositeDeligateIfNeeded() {
        if ((isVisible() || container().getVisibility() == View.VISIBLE) && isEnabled()) {
            if (m_delegate != null) {
                m_delegate.clear();
            } else if (m_minusButton != null) {
                m_delegate = new CompositeTouchDelegate((View) m_minusButton.getParent());
                ((View) m_minusButton.getParent()).setTouchDelegate(m_delegate);
            }
            // enlarge the touch areas of the buttons
            if (m_minusButton != null) {
            	m_delegate.addDelegate(m_minusButton, -20, -20, 20, 15);
            }
            if (m_plusButton != null) {
            	m_delegate.addDelegate(m_plusButton, -20, -15, 20, 20);
            }
            if (m_dropDownButton != null) {
            	m_delegate.addDelegate(m_dropDownButton, -20, -20, 20, 20);
            }
        }
    }

   
    /** 
     * configure m_editor, after UI has been generated 
     */
    @Override
    protected void initEditor(
            final Activity ctx,
            ArrayList<T> data) {
        Button editor = getEditor(); // normally a button

        if (editor != null) {
            editor.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On tablets editing goes to startEditorFragment; elsewhere a separate
                        // activity opens, with the field id as request code so its result can be
                        // matched to this field.
                        if (BuildId.IS_TABLET) {
                            startEditorFragment(ctx);
                        } else {
                            ctx.startActivityForResult(createIntent(ctx), getFieldDescription().fieldId());
                        }
                    }
                });
        }
    }
   
    protected abstract Intent createIntent(Activity ctx);
    
    protected abstract void showDropDownDialog(Activity ctx, View anchor);
    
    protected abstract void applyIncrement(boolean up);
    
    protected abstract void applyValue(String value);
    
    @Override
    public T getValue() {
        return getObject(getInnerValue());
    }

    /**
     * Reads the current text in priority order: the label when in label mode, otherwise the inline
     * editor, otherwise the editor button. Returns null when none of these exists.
     */
    protected String getInnerValue() {
        String value = null;
        if (isLabel()) {
            value = label().getText().toString();
        } else {
            EditText inner = inlineTextEditor();
            if (inner != null) {
                value = inner.getText().toString();
            } else {
                Button editor = getEditor();
                value = editor != null ? getEditor().getText().toString() : null;
            }
        }
        return value;
    }

    @Override
    protected void setEditorValue(T value) {
        // Writes the same string to both the button and the inline editor, so whichever one is
        // visible shows the value.
        String strValue = getString(value);
        Button editor = getEditor();
        if (editor != null) {
            editor.setText(strValue);
        }
        setValueInEditor(strValue);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // show color if changed by user and in edit mode
        BaseUIUtil.applyFontIfChanged(m_inlineTextEditor != null ? m_inlineTextEditor : getEditor(), changedByUser() && inEditMode());
    }

    @Override
    public void setEnabled(boolean value) {

        super.setEnabled(value);
        // Disabled items show as a label, just as read-only ones do.
        applyEditorLabelVisibility(isLabel() || !isEnabled());

        if (value) {
        	configureCompositeDeligateIfNeeded();
        } else if (m_delegate != null) {
        	m_delegate.clear();
        }
    }

    @Override
    protected void setLabelValue(T value) {
        // A null value shows as an empty label instead of failing in getString.
        label().setText(value != null ? getString(value).trim() : "");
    }

    
    @Override
    protected void processLabel() {
        super.processLabel();
        applyEditorLabelVisibility(isLabel() || !isEnabled());
    }
    
    /**
     * Shows either the label or the editing controls, never both. The regular editor stays hidden
     * whenever a drop-down button exists.
     */
    private void applyEditorLabelVisibility(boolean labelVisible) {
        int labelGone = View.GONE;
        if (m_inlineTextEditor != null) {
            m_inlineTextEditor.setVisibility(labelVisible ? labelGone : View.VISIBLE);
        }
        if (m_minusButton != null) {
            m_minusButton.setVisibility(labelVisible ? labelGone : View.VISIBLE);
        }
        if (m_plusButton != null) {
            m_plusButton.setVisibility(labelVisible ? labelGone : View.VISIBLE);
        }

        if (m_dropDownButton != null) {
            // remove the regular spinner if exists
            View spinner = editor();
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            m_dropDownButton.setVisibility(labelVisible ? labelGone : View.VISIBLE);
            // Removing the click listener as well stops a hidden drop-down from opening the
            // dialog.
            m_dropDownButton.setOnClickListener(labelVisible ? null : m_dropDownListener);
        }

        TextView label = label();
        if (label != null) {
            label.setVisibility(labelVisible ? View.VISIBLE : labelGone);
        }
    }

    /**
     * Notifies only when the new value differs from the old one under S.equals. For example,
     * entering the same value twice fires the callback once. A callback that also takes the
     * previous value gets both values.
     */
    public void applyValue(T value) {
        T prevValue = curentValue();
        // only notify and update if value has changed
        setValue(value);
        if (!S.equals(value, prevValue)) {
            changedByUser(true);
            invalidate();
            OrderChangeCallback callback = callback();
            if (callback instanceof OrderChangeWithPrevValueCallback) {
                ((OrderChangeWithPrevValueCallback) callback).onValueChanged(this, value, prevValue);
            } else {
                callback.onValueChanged(this, value);
            }
            
        }

        // Runs even when nothing changed, so typed text is always replaced by the formatted form
        // of the stored value.
        setValueInEditor(getStringValue());
    }
    
    /**
     * Stops the repeat timers of the - and + buttons.
     */
    @Override
    public void destroyGui() {
    	super.destroyGui();
    	m_minusListener.destroy();
    	m_plusListener.destroy();
    }
    
    protected void setValueInEditor(String value) {
        if (m_inlineTextEditor != null) {
            m_inlineTextEditor.setText(value);
        }
    }
    
    /**
     * A touch listener that turns a short tap into one step. A press held 300 ms becomes repeated
     * steps that speed up over time. Timer work runs on a background thread, so each step is
     * posted to a Handler bound to the thread that built the listener.
     */
    private class UpDownButtonListener implements View.OnTouchListener {
       
        private Timer m_timer;
        private final boolean m_up;
        /**
         * Set on the timer thread and read on the touch thread, hence volatile.
         */
        private volatile boolean m_held;
        private static final int LONG_CLICK_DETECT_DELAY = 300;
        private static final int INCREMENT_MIN_DELAY = 50;
        private static final int INCREMENT_NAX_DELAY = 500;
        private final AtomicInteger m_counter = new AtomicInteger();
        private final Handler m_handler = new Handler();
        
        UpDownButtonListener(boolean up) {
            m_up = up;
        }
        
        /**
         * Moves focus to the hidden view and commits the inline text before stepping, so the
         * increment applies to what the user typed.
         */
        public void onClick() {
            // post to event queue
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    requestFocusToHiddenView();
                    m_editorCallBack.applyChange(m_inlineTextEditor);
                    applyIncrement(m_up);
                }
            });
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            boolean handled = false;
            int action = ev.getAction();
            // Returning true from DOWN makes the view deliver the matching UP or CANCEL, which
            // ends the timer.
            if (action == MotionEvent.ACTION_DOWN) {
                // Cancels any timer left from an earlier gesture before starting a new one.
                destroy();
                m_held = false;
                m_timer = new Timer("Long Press-" + (m_up ? "UP" : "DOWN") + "-Spinner");
                m_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        m_held = true;
                        sheduleStepTask(false);
                    }
                }, LONG_CLICK_DETECT_DELAY);
                handled = true;
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && m_timer != null) {
                // The held flag is copied before destroy, so a press that already repeated is not
                // counted as an extra tap on release.
                boolean held = m_held;
                destroy();
                if (action == MotionEvent.ACTION_UP && !held) {
                    onClick();
                }
                handled = true;
            }
            return handled;
        }
            
        /**
         * Synchronized with sheduleStepTask, so a step task running on the timer thread sees the
         * null timer and stops rescheduling, instead of scheduling on a cancelled Timer.
         */
        private synchronized void destroy() {
            if (m_timer != null) {
                m_timer.cancel();
                m_timer = null;
                m_counter.set(0);
            }
        }

        /**
         * The first step after the long press runs at once. Each later step waits 500 minus 50
         * times the step count, with 50 as the floor: 450, 400, and so on, down to 50 from the
         * ninth step on.
         */
        private synchronized void sheduleStepTask(boolean increaseSpeed) {
            if (m_timer != null) {
                int delay = 0;
                if (increaseSpeed) {
                    int counterVal = m_counter.incrementAndGet();
                    delay = INCREMENT_NAX_DELAY - counterVal * INCREMENT_MIN_DELAY;
                    delay = delay > 0 ? delay : INCREMENT_MIN_DELAY;
                }
                m_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onClick();
                        sheduleStepTask(true);
                    }
                }, delay);
            }

        }
        
    }
    
    /**
     * Commits inline text either when BaseUIUtil reports a commit or when the field loses focus.
     */
    private class TextEditorListener implements BaseUIUtil.TextEditorCommitCallBack, View.OnFocusChangeListener {
            
        @Override
        public void commitText(EditText target) {
            applyChange(target);
        }
        
        private void applyChange(EditText target) {
            OrderParamItemWheelEditor.this.applyValue(target.getText().toString());
        }
        
        @Override
        public void onFocusChange(View target, boolean hasFocus) {
            final EditText editText = (EditText)target;
            if (!hasFocus) {
                // Losing focus hides the soft keyboard and applies the text as the new value.
                BaseUIUtil.hideVK(container().getContext(), editText.getWindowToken());
                applyChange(editText);
            } else {
                final Editable text = editText.getText();
                if (text != null && S.isNotNull(text.toString())) {
                    // The cursor move is posted so it runs after the current focus handling, which
                    // would otherwise override it.
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setSelection(text.toString().length());
                        }
                    });
                }
            }
        }
       
        
    }
    
}
