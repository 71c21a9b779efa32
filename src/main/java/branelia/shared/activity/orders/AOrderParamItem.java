/*
 * Base class for one order-entry field bound to a container view that holds an optional editor
 * view and a label TextView. Subclasses supply editor setup, display (setEditorValue), and
 * conversion between values and text (getObject, getString). setValue() stores the value and
 * pushes it to both the label and the editor, while setLabel() chooses which of the two is
 * visible. While a dialog is shown for the field, the container is highlighted until the dialog is
 * dismissed. Integer.MAX_VALUE marks "no view" for both the editor id and the hidden focus id.
 */
package branelia.shared.activity.orders;

import amc.util.TwsColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.IDestroyable;

abstract public class AOrderParamItem<T> {

	private View m_container;
	private View m_editor;
	private TextView m_label;
	private OrderChangeCallback m_callback;
	private boolean m_isLabel;
	private boolean m_isVisible;
	private boolean m_enabled = true;
	private boolean m_changedByUser;
	private boolean m_notUpdatable;
	private boolean m_inEditMode;
	private Dialog m_displayingDialog;
	private int m_labelOrigTextColor;

	private final View m_hiddenFocusRequester;

	public AOrderParamItem(Activity ctx, 
			ArrayList<T> data,
			View container,
			int editorRId,
			int labelRId,
			OrderChangeCallback callback) {
		
		m_container = container;
		
		// With the MAX_VALUE sentinel the editor stays null, and processLabel() and setEnabled()
		// then skip it.
		m_editor = Integer.MAX_VALUE != editorRId ? container.findViewById(editorRId) : null;
		m_label = (TextView)container.findViewById(labelRId);

		// initEditor() runs before m_callback and m_hiddenFocusRequester are assigned, so subclass
		// setup sees a null callback() and a null hiddenFocusRequester().
		initEditor(ctx, data);
		
		m_callback = callback;
		
		// hiddenFocusRequesterId() is an overridable method called from the constructor, so an
		// override must not rely on its own subclass fields, which are not yet initialised.
		int hiddenFocusRequesterId = hiddenFocusRequesterId();
		m_hiddenFocusRequester = Integer.MAX_VALUE != hiddenFocusRequesterId ?
			BaseUIUtil.findDeepView(container(), hiddenFocusRequesterId) : null;
	}

	protected View editor() {
		return m_editor;
	}
	
	protected TextView label() {
		return m_label;
	}
	
	protected OrderChangeCallback callback() {
		return m_callback;
	}
	
	public boolean isVisible() {
		return m_isVisible;
	}
	
	public boolean isLabel() {
		return m_isLabel;
	}
	
	public boolean isEnabled() {
		return m_enabled;
	}
	
	public boolean changedByUser() {
		return m_changedByUser;
	}
	
	protected boolean notUpdatable() {
		return m_notUpdatable;
	}
	
	protected boolean inEditMode() {
		return m_inEditMode;
	}

	abstract public T getValue();
	
	protected View container() {
		return m_container;
	}
	
	/**
	 * Last value given to setValue(); this can differ from getValue(), which subclasses compute
	 * from the editor.
	 */
	public T curentValue() {
		return m_currentValue;
	}

	public void changedByUser(boolean byUser) {
		m_changedByUser = byUser;
	}

	protected void notUpdatable(boolean enabled) {
		m_notUpdatable = enabled;
	}
	
	public void inEditMode(boolean inEditMode) {
		m_inEditMode = inEditMode;
	}
	
	abstract protected void setData(ArrayList<T> data);
	
	abstract protected void initEditor(Activity ctx, ArrayList<T> data);
	
	abstract public void update(Object data);
	
	protected boolean applyContainerSelection() {
		return true;
	}
	
	protected int hiddenFocusRequesterId() {
		return Integer.MAX_VALUE;
	}
	
	protected View hiddenFocusRequester() {
		return m_hiddenFocusRequester;
	}
	
	protected void callback(OrderChangeCallback c) {
		m_callback = c;
	}
	
	/**
	 * The dialog must be non-null. The container is highlighted and the dismiss listener undoes
	 * this: it destroys IDestroyable dialogs, drops the reference and restores the other text
	 * views to the label colour saved here.
	 */
	protected void displayingDialog(Dialog dlg) {
		m_displayingDialog = dlg;
		m_displayingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog instanceof IDestroyable) {
					((IDestroyable)dialog).destroy();
				}
				m_displayingDialog = null;
				if (applyContainerSelection()) {
					m_container.setBackgroundColor(Color.TRANSPARENT);
					applyLabelTextColor(m_labelOrigTextColor);
					m_container.invalidate();
				}
			}
		});
		
		if (applyContainerSelection()) {
			m_container.setBackgroundColor(TwsColor.MED_GRAY);
			m_labelOrigTextColor = m_label.getCurrentTextColor();
			applyLabelTextColor(TwsColor.BLACK);
		}
		requestFocusToHiddenView();
	}

	/**
	 * Needs the container to be a ViewGroup and changes only its direct TextView children, leaving
	 * the label itself unchanged.
	 */
	private void applyLabelTextColor(int color) {
		ViewGroup vg = (ViewGroup)container();
		for (int i=0; i<vg.getChildCount(); i++) {
			View childAt = vg.getChildAt(i);
			if (childAt instanceof TextView && childAt != m_label) {
				((TextView)childAt).setTextColor(color);
			}
		}
	}
	
	protected Dialog displayingDialog() {
		return m_displayingDialog;
	}
	
	private T m_currentValue;

	public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() {
		return OrderEntryDataHolder.FIELD_UNKNOWN;
	}

	protected abstract T getObject(String stringValue);
	protected abstract String getString(T obj);
	
	public interface OrderChangeCallback {
		void onValueChanged(Object field, Object value);
		
		OrderChangeCallback DUMMY_CALLBACK = new OrderChangeCallback() {
			@Override
			public void onValueChanged(Object field, Object value) {
			}
		};
	}
	public interface OrderChangeWithPrevValueCallback extends OrderChangeCallback {
		void onValueChanged(Object field, Object prevValue, Object value);
	}

	public void checkVisibility() {

	}

	protected void setLabelValue(T value) {
		// A null value shows an empty label.
		label().setText(value != null ? getString(value) : "");
	}
	
	protected abstract void setEditorValue(T value);

	public void setLabel(boolean isLabel) {
		m_isLabel = isLabel;
		processLabel();
	}

	protected void processLabel() {
		if (m_editor != null)
			m_editor.setVisibility(m_isLabel ? View.GONE : View.VISIBLE);

		m_label.setVisibility(m_isLabel ? View.VISIBLE : View.GONE);
	}
	
	public void setEnabled(boolean enable) {
		m_enabled = enable;
		if (m_editor != null)
			m_editor.setEnabled(enable);
	}
	
	public void setContainerVisible(boolean visible) {
		m_isVisible = visible;
		m_container.setVisibility(m_isVisible ? View.VISIBLE : View.GONE);
	}

	public void setValue(T value) {
		m_currentValue = value;
		setLabelValue(value);
		setEditorValue(value);
	}

	/**
	 * Returns null when getValue() is null; otherwise returns the subclass's string form.
	 */
	public String getStringValue() {
		T value = getValue();
		if (value != null) {
			return getString(value);
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("unused")
	public void invalidate() {
	}

	protected void requestFocusToHiddenView() {
		if (m_hiddenFocusRequester != null) {
			m_hiddenFocusRequester.requestFocus();
		}
	}
	
	/**
	 * Dismissing here also fires the listener registered in displayingDialog(), which removes the
	 * highlight.
	 */
	public void destroyGui() {
		if (m_displayingDialog != null) {
			m_displayingDialog.dismiss();
			m_displayingDialog = null;
		}
		m_displayingDialog = null;
	}
}
