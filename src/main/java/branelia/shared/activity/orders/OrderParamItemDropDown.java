/*
 * Backs an order field whose value is picked from a list of T, shown as strings from getString and
 * chosen in a small pop-up list instead of a platform spinner. The private ButtonBaseSpinner keeps
 * the selected string and binds the editor button and an optional label to a single-choice
 * AlertDialog over the shared ArrayAdapter. It also widens their touch areas through a
 * CompositeTouchDelegate. A pick flows from the dialog listener set in initEditor to the spinner,
 * the label and the change callback. setData rebuilds the adapter from m_data through the optional
 * filter and restores the last selection when its string is still present.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import orders.OrderRulesResponse;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.WheelViewForDropDown;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.CompositeTouchDelegate;

import utils.ICriteria;
import utils.S;

public abstract class OrderParamItemDropDown<T> extends AOrderParamItem<T> {
    /**
     * Sizes in pixels for the pop-up: its minimum width, its gap from the right edge and the item
     * padding used in windowWidthText.
     */
    private final static int DROP_DOWN_ITEM_MIN_WIDTH = L.getDimensionPixels(R.dimen.wheel_for_drop_item_min_width);
    private final static int DIALOG_X_GAP = L.getDimensionPixels(R.dimen.dialog_drop_dwn_right_margin);
    private final static int ITEMS_GAP = L.getDimensionPixels(R.dimen.dialog_drop_down_item_gap);

    /**
     * Touch-area extensions for the button and the spinner label, passed to addDelegate as top,
     * left, bottom, right; the label's rect differs only in its left value, -60 against -20.
     */
    private final static Rect BUTTON_EXTEND_RECT = new Rect(-20, -20, 20, 20);
    private final static Rect LABEL_EXTEND_RECT = new Rect(-60, -20, 20, 20);

    private ArrayAdapter<String> m_adapter;
    /**
     * String of the last item reported through the callback; the selection listener compares
     * against it so picking the same item again fires no callback.
     */
    private String m_lastSelectedItem;
    private ArrayList<T> m_data;
    /**
     * Optional; when set, setData leaves out every item it rejects.
     */
    private ICriteria m_filter;
    private ButtonBaseSpinner m_spinnerEditor;
    private OrderRulesResponse m_orderRules;
    private final IOrderEditProvider m_oeProvider;

    protected OrderRulesResponse orderRules() {
        return m_orderRules;
    }

    void filter(ICriteria filter) {
        m_filter = filter;
    }

    protected ArrayList<T> data() {
        return m_data;
    }

    ICriteria filter() {
        return m_filter;
    }

    protected void orderRules(OrderRulesResponse response) {
        m_orderRules = response;
    }

    @Override
    protected boolean applyContainerSelection() {
        return false;
    }

    public OrderParamItemDropDown(IOrderEditProvider oeProvider, ArrayList<T> data, 
            View container, int resId, int labelId, int spinnerLableId, OrderChangeCallback callback) {
        
        super(oeProvider.getActivity(), data, container, resId, labelId, callback);
        m_oeProvider = oeProvider;
        // Integer.MAX_VALUE as the label id means there is no spinner label.
        TextView spinnerLabel = spinnerLableId == Integer.MAX_VALUE ? null : (TextView) container.findViewById(spinnerLableId);
        
        if (spinnerLabel != null) {
            // m_spinnerEditor is created in initEditor, so it exists here only if initEditor ran
            // during the super constructor.
            getSpinner().label(spinnerLabel);
            getSpinner().updateLabel();
        }    
    }
    
    private ButtonBaseSpinner getSpinner() {
        return m_spinnerEditor;
    }

    @Override
    protected void initEditor(Activity ctx, ArrayList<T> data) {
        // The adapter holds the items' strings in list order; the spinner later finds items by
        // string, not by index.
        m_spinnerEditor = new ButtonBaseSpinner(editor());
        m_data = data;
        m_adapter = new ArrayAdapter<String>(ctx, R.layout.order_entry_spinner_item, prepareData(m_data)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View p = super.getView(position, convertView, parent);
                if (!(p instanceof TextView)) {
                    return p;
                }
                // The selected row gets the drop-down background and every other row a transparent
                // one; the first and last rows get the corner variant, the boolean telling which
                // end, and a single row uses the first-row variant.
                if (position == m_spinnerEditor.getSelectedItemPosition()) {

                    GradientDrawable selBg = (GradientDrawable) L.getDrawable(R.drawable.wheel_val_dropdown);
                    if (position == 0) {
                        selBg = WheelViewForDropDown.makeCornersForSelectionBackground(selBg, true);
                    } else if (position == m_adapter.getCount() - 1){
                        selBg = WheelViewForDropDown.makeCornersForSelectionBackground(selBg, false);
                    }
                    p.setBackgroundDrawable(selBg);
                } else {
                    p.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
                }
                return p;
            }
        };

        // Starts on the current value's string, or on the first item when there is none.
        String selection = getStringValue();
        if (selection != null) {
            m_spinnerEditor.setSelectedItem(selection);
        } else {
            m_spinnerEditor.setSelection(0);
        }

        m_spinnerEditor.setSpinnerListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in the adapter.
                String selectedObject = m_adapter.getItem(which);
                m_spinnerEditor.setSelectedItem(selectedObject);

                m_spinnerEditor.dismissDialog();
            
                if (label() != null) {
                    label().setText(selectedObject);
                }

                // The callback fires only when the pick differs from the last one; a
                // with-previous-value callback also gets the old value parsed, or null when none
                // was recorded.
                if (m_lastSelectedItem == null || !m_lastSelectedItem.equals(selectedObject)) {
                    String oldValue = m_lastSelectedItem;
                    m_lastSelectedItem = selectedObject;
                    OrderChangeCallback callback = callback(); 
                    if (callback instanceof OrderChangeWithPrevValueCallback) {
                    	((OrderChangeWithPrevValueCallback) callback).onValueChanged(OrderParamItemDropDown.this, 
                    			OrderParamItemDropDown.this.getObject(selectedObject), 
                    			S.isNotNull(oldValue) ? OrderParamItemDropDown.this.getObject(oldValue) : null);
                    } else {
                    	callback.onValueChanged(OrderParamItemDropDown.this, getObject(selectedObject));
                    }
                }
                BaseUIUtil.applyFontIfChanged(m_spinnerEditor.label(), changedByUser() && inEditMode());
            }
        });
    }

    @Override
    public void setData(final ArrayList<T> data) {
        // The work runs at once on the calling thread. Null data keeps the current list, so
        // setData(null) just rebuilds the adapter, for example after setValue appended a value or
        // the filter changed.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    m_data = data;
                }
                // Saved before clear() so the selection can be restored if its string survives
                // into the new list.
                String selection = getSpinner().getSelectedItem();
                m_adapter.setNotifyOnChange(false);  // to prevent multiple firing when clear() and add() called.
                m_adapter.clear();
        
                boolean wasInCollection = false;
                if (m_data != null && !m_data.isEmpty()) {
                    for (T object : m_data) {
                        if (m_filter != null && !m_filter.accept(object)) {
                            continue;
                        }
                        String objString = getString(object);
                        m_adapter.add(objString);
                        // Only the first item whose string matches the saved selection sets the
                        // label.
                        if (!wasInCollection && objString.equals(selection)) {
                            setLabelValue(object);
                            wasInCollection = true;
                        }
                    }
        
                    // Restores the saved selection, else falls back to the first item; when
                    // nothing passes the filter the last selection is cleared. With no data at all
                    // this block is skipped, leaving the adapter empty and the last selection
                    // unchanged.
                    if (wasInCollection && selection != null) {
                        m_lastSelectedItem = selection;
                        setLabelValue(getObject(m_lastSelectedItem));
                        getSpinner().setSelection(m_adapter.getPosition(m_lastSelectedItem));
                    } else {
                        if (m_adapter.getCount() > 0) {
                            m_lastSelectedItem = m_adapter.getItem(0);
                            setLabelValue(getObject(m_lastSelectedItem));
                            getSpinner().setSelection(0);
                                    
                        } else {
                            m_lastSelectedItem = null;
                        }
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        };
        r.run();
    }
    
    /**
     * Uses equals of T and needs m_data to be set.
     */
    protected boolean contains(T value) {
        return m_data.contains(value);
    }
    
    @Override
    public void setValue(T value) {
        // A value not in the list is appended to m_data so it can be offered; the adapter shows it
        // only after the next setData.
        if (m_data == null ) {
            m_data = new ArrayList<T>();
        }
        
        if (value != null && !contains(value)) {
            m_data.add(value);
        }
        
        super.setValue(value);
        
    }
    
    @Override
    protected void setEditorValue(T value) {
        // Moves the spinner only when the value's string is in the adapter and not already
        // selected; a null or unknown value leaves the selection as is but still updates
        // m_lastSelectedItem.
        int selectedPos = getSpinner().getSelectedItemPosition();
        m_lastSelectedItem = value == null ? null : getString(value);
        int i = value == null ? -1 : m_adapter.getPosition(m_lastSelectedItem);
        if (i >= 0 && i != selectedPos) {
            getSpinner().setSelection(i);
        }
    }
    
    @Override
    public T getValue() {
        // In label mode the value is read back from the label text, otherwise from the spinner's
        // selected string, and either is parsed with getObject.
        return getObject(isLabel() ? label().getText().toString() : getSpinner().getSelectedItem());
    }

    @Override
    public void invalidate() {
        super.invalidate();
        m_adapter.notifyDataSetChanged();
        BaseUIUtil.applyFontIfChanged(m_spinnerEditor.label(), changedByUser() && inEditMode());
    }

    private ArrayList<String> prepareData(ArrayList<T> data) {
        ArrayList<String> ret = new ArrayList<String>();
        for (T el : data) {
            ret.add(getString(el));
        }
        return ret;
    }
    @Override
    protected void processLabel() {
        // The editor is hidden in label mode or when there is at most one choice.
        applyEditorAndLabelVisibility(isLabel() || m_adapter.getCount() <= 1);
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled field shows only the label, as does one with at most one choice.
        applyEditorAndLabelVisibility(!enabled || m_adapter.getCount() <= 1);
    }
    /**
     * The editor and the base label are shown in turn; the spinner label and both click listeners
     * follow the editor.
     */
    private void applyEditorAndLabelVisibility(boolean hideEditor) {
        View editor = editor();
        editor.setVisibility(hideEditor ? View.GONE : View.VISIBLE);
        label().setVisibility(hideEditor ? View.VISIBLE : View.GONE);
        if (m_spinnerEditor != null) {
            m_spinnerEditor.processLabel(hideEditor);
        }
    }
    
    @Override
    public void setContainerVisible(boolean visible) {
        super.setContainerVisible(visible);
        if (visible) {
            // Touch areas are set up again each time the container is shown.
            configureCompositeDeligateIfNeeded(BUTTON_EXTEND_RECT, LABEL_EXTEND_RECT);
        }
    }
    
    @Override
    public void checkVisibility()  {
        super.checkVisibility();
        configureCompositeDeligateIfNeeded(BUTTON_EXTEND_RECT, LABEL_EXTEND_RECT);
    }
    
    protected void configureCompositeDeligateIfNeeded(Rect buttonExtendRect, Rect labelExtendRect) {
        m_spinnerEditor.configureCompositeDeligateIfNeeded(buttonExtendRect, labelExtendRect);
    }
    
    private class ButtonBaseSpinner {
        private TextView m_label;
        private String m_selectedItem;
        private final TextPaint m_textPaint = new TextPaint();
        private DialogInterface.OnClickListener m_spinnerListener;
        private final View m_spinnerButton;
        private CompositeTouchDelegate m_delegate = null;
           
    

        ButtonBaseSpinner(View button) {
            m_spinnerButton = button;
            m_spinnerButton.setOnClickListener(m_onClickListener);
                    
            m_textPaint.setTextSize(L.getDimension(R.dimen.wheel_for_drop_down_text_size));
        }

    
        private TextView label() {
            return m_label;
        }
    
        private String getSelectedItem() {
            return m_selectedItem;
        }
    
        private void setSpinnerListener(DialogInterface.OnClickListener listener) {
            m_spinnerListener = listener;
        }

        private void label(TextView label) {
            m_label = label;
            m_label.setOnClickListener(m_onClickListener);
            
        }
    
        private void setSelection(int position) {
            // Positions outside the adapter are ignored, leaving the selection as it was.
            if (position >= 0 && position < m_adapter.getCount()) {
                m_selectedItem = m_adapter.getItem(position);
                updateLabel();
            }
        }
        
        private int getSelectedItemPosition() {
            // ArrayAdapter.getPosition gives -1 when the stored string is no longer in the
            // adapter.
            return m_adapter.getPosition(m_selectedItem);
        }
        
        View.OnClickListener m_onClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // A dialog already registered through displayingDialog blocks a second one, so
                // repeated clicks open a single list.
                if (displayingDialog() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setCancelable(true);
                    int position = m_adapter.getPosition(m_selectedItem);
                    // The current row is checked; position -1 checks none.
                    builder.setSingleChoiceItems(m_adapter, position, m_spinnerListener);
                    
                    
                    final AlertDialog d = builder.create();
                    d.setCanceledOnTouchOutside(true);
                    displayingDialog(d);
                    d.show();
                    ListView listView = d.getListView();
                    listView.setBackgroundDrawable(L.getDrawable(R.drawable.wheel_bg_dropdown));
                    listView.setFadingEdgeLength(0);
                    listView.setDivider(null);
                    
                    // Any touch on the list area, its scroll container or the window closes the
                    // dialog; returning false leaves the event unconsumed.
                    View.OnTouchListener dismisser = new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            dismissDialog();
                            return false;
                        }
                    };
                    
                    // fit the dialog width to the longest item and place the dialog at the top right, by the label
                    
                    View listContainer = (View) listView.getParent();
                    View scrollContainer = (View) listContainer.getParent();
                    listContainer.setOnTouchListener(dismisser);
                    scrollContainer.setOnTouchListener(dismisser);
                    listContainer.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
                    
                    Window window = d.getWindow();
                    window.getDecorView().setOnTouchListener(dismisser);
                    WindowManager.LayoutParams lp =  window.getAttributes();
                    
                    
                    // Assigning the flags replaces them all, so only FLAG_DITHER is left and
                    // default flags such as dimming behind the dialog are dropped.
                    lp.flags = WindowManager.LayoutParams.FLAG_DITHER;
                    lp.width = windowWidthText();
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    
                    ViewGroup content = m_oeProvider.contentView();
                    if (content != null) {
                        int[] location = new int[2];
                        content.getLocationOnScreen(location);
                        // With TOP|RIGHT gravity, x is measured from the screen's right edge. A
                        // 1080-pixel screen with content at 0 and 800 wide gives x = 280 +
                        // DIALOG_X_GAP, so the dialog's right edge sits DIALOG_X_GAP pixels inside
                        // the content's right edge.
                        lp.x = BaseUIUtil.getDisplayDimension().widthPixels - location[0] - content.getWidth() + DIALOG_X_GAP; // translate location to X
                    } else {
                        lp.x = DIALOG_X_GAP;
                    }
                    int[] loc = new int[2];
                    m_label.getLocationInWindow(loc);
                    
                    // The top lines up with the label when there is content, otherwise it is
                    // raised by the label's height.
                    lp.y = content != null ? loc[1] : loc[1] - m_label.getHeight();
                    lp.gravity = Gravity.TOP | Gravity.RIGHT;
                    
                    window.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
                }
                
            }
        };
         
        
        private void dismissDialog() {
            // Closing goes through destroyGui of the base item, which also ends what
            // displayingDialog registered.
            destroyGui();
        }

        private void setSelectedItem(String selected) {
            m_selectedItem = selected;
            updateLabel();
        }

        private void updateLabel() {
            if (m_label != null) {
                m_label.setText(m_selectedItem);
            }
        }
        
        private void processLabel(boolean hideEditor) {
            if (m_label != null) {
                m_label.setVisibility(hideEditor ? View.GONE : View.VISIBLE);
                m_label.setOnClickListener(hideEditor ? null : m_onClickListener);
            }
            m_spinnerButton.setOnClickListener(hideEditor ? null : m_onClickListener);
        }

        private int windowWidthText() {
            // Picks the item with the most characters, the first one on ties, and measures it in
            // the drop-down text size.
            String str = null;
            for (int i = 0; i < m_adapter.getCount(); ++i) {
                String currStr = m_adapter.getItem(i);
                if (str == null || currStr.length() > str.length()) {
                    str = currStr;
                }
            }
            
            float lineWidth = Layout.getDesiredWidth(str, m_textPaint);
            // For example, a 100-pixel line with a gap of 10 and an inset of 8 gives 150 + 20 + 16
            // = 186, raised to DROP_DOWN_ITEM_MIN_WIDTH when not above it.
            int width = (int) (lineWidth * 1.5 + ITEMS_GAP * 2 +  L.getDimensionPixels(R.dimen.standart_inset) * 2);
            if (width <= DROP_DOWN_ITEM_MIN_WIDTH) {
                return DROP_DOWN_ITEM_MIN_WIDTH;
            }
            return width;
        }
        
        protected void configureCompositeDeligateIfNeeded(Rect buttonExtendRect, Rect labelExtendRect) {
            // Skipped only when both this item and its container are not visible.
            if (!isVisible() && container().getVisibility() != View.VISIBLE) {
                return;
            }
            // The delegate is made once and installed on the button's parent; later calls clear
            // and refill it so entries don't pile up across calls.
            if (m_delegate != null) {
                m_delegate.clear();
            } else {
                View parent = (View) m_spinnerButton.getParent();
                m_delegate = new CompositeTouchDelegate(parent);
                parent.setTouchDelegate(m_delegate);
            }
            m_delegate.addDelegate(m_spinnerButton, buttonExtendRect.top, buttonExtendRect.left, buttonExtendRect.bottom, buttonExtendRect.right); 
            // The label gets its own area, with the wider left extension, only when one is set.
            if (m_label != null) {
                m_delegate.addDelegate(m_label, labelExtendRect.top, labelExtendRect.left, labelExtendRect.bottom, labelExtendRect.right);
            }
        }
    }

}
