/*
 * Shows a list of model wrappers as checkboxes in a LinearLayout and keeps each wrapper's selected
 * flag in step with its checkbox. inflate() builds one row per wrapper and records the checkboxes
 * in the same order as the model list. selection(), applySelection() and numSelected() rely on
 * that positional match. Subclasses supply the label text and can react to each check change.
 */
package branelia.shared.activity.storage;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import build.BuildId;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.R;

import utils.S;

public abstract class BaseMultichoiceAdapter<T, W extends BaseMultichoiceAdapter.ModelWrapper<T>> {
	private List<W> m_modelList;
	private List<CheckBox> m_viewList;
	
	public List<W> modelList() {
		return m_modelList;
	}

	/**
	 * The list is kept by reference; checkbox changes write their selected flag straight into
	 * these wrappers.
	 */
	public BaseMultichoiceAdapter(List<W> modelList) {
		m_modelList = modelList;
	}
	
	/**
	 * Must run before applySelection(), which indexes the checkbox list created here.
	 */
	public void inflate(LinearLayout listPanel) {
		listPanel.removeAllViews();
		m_viewList = new ArrayList<CheckBox>(m_modelList.size());
		for (int i = 0; i < m_modelList.size(); i++) {
			final W wrapper = m_modelList.get(i);
			
			View v = View.inflate(listPanel.getContext(), R.layout.checklist_item, null);
		    final CheckBox checkbox = (CheckBox) v.findViewById(branelia.shared.R.id.check_id);
		    
		    // Initial state comes from the wrapper; a disabled wrapper gets a checkbox the user
		    // cannot toggle.
		    checkbox.setChecked(((ModelWrapper<T>) wrapper).m_selected);
		    checkbox.setEnabled(!((ModelWrapper<T>) wrapper).m_disabled);
		    
		    String label = getItemLabel(wrapper);
		    View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override public void onClick(View v) { checkbox.toggle(); }
				};
		    
		    // On tablets the label goes into a separate text view that toggles the checkbox when
		    // tapped; otherwise the checkbox carries the label and the whole row toggles it.
		    if (BuildId.IS_TABLET) {
		    	TextView checkBoxTxt = (TextView)v.findViewById(branelia.shared.R.id.check_id_txt);
		    	if (checkBoxTxt != null) {
		    		checkBoxTxt.setText(label);
		    		checkBoxTxt.setOnClickListener(onClickListener);
		    	}
		    }
		    else {
		    	checkbox.setText(label);
		    	v.setOnClickListener(onClickListener);
		    }

		    m_viewList.add(checkbox);
		    listPanel.addView(v);
		    
		    // Attached after the initial setChecked, so building the list does not report a
		    // change; later toggles update the wrapper first and then notify onCheckChanged.
		    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					wrapper.selected(isChecked);
				    BaseMultichoiceAdapter.this.onCheckChanged(buttonView, wrapper);
				}
			});
		    
			if (wrapper.disabled()) {
			}
		}
	}
	
	protected abstract String getItemLabel(W wrapper);
	
	protected void onCheckChanged(CompoundButton buttonView, W wrapper) {
		// nop
	}
	
	public boolean[] selection() {
		boolean[] result = new boolean[m_modelList.size()];
		
		for (int i = 0; i < m_modelList.size(); i++) {
			result[i] = ((ModelWrapper<T>) m_modelList.get(i)).m_selected;
		}
		
		return result;
	}
	
	/**
	 * Each setChecked here goes through the listener, so wrappers and onCheckChanged see the new
	 * states; a length mismatch only logs a warning and changes nothing.
	 */
	public void applySelection(boolean[] selection) {
		if (selection.length != m_viewList.size()) {
			S.warning("Selection size " + selection.length + " does not match number of items " + m_viewList.size());
		}
		else {
			for (int i = 0; i < m_viewList.size(); i++) {
				m_viewList.get(i).setChecked( selection[i] );
			}
		}
	}
	
	public int numSelected() {
		int result = 0;
		for (W w : modelList()) {
			if (w.selected()) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Holds an item with its selected and disabled flags; only the selected flag can change after
	 * construction.
	 */
	public static class ModelWrapper<T> {
		private boolean m_selected, m_disabled;
		private T m_item;
		
		public T item() {
			return m_item;
		}
		
		public boolean disabled() {
			return m_disabled;
		}
		
		public boolean selected() {
			return m_selected;
		}
		
		public void selected(boolean selected) {
			m_selected = selected;
		}
		
		public ModelWrapper(T item, boolean seleted, boolean disabled) {
			m_selected = seleted;
			m_item = item;
			m_disabled = disabled;
		}
	}
}
