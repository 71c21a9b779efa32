/*
 * Binds a Spinner editor to a list of items of type T, showing each item as the string from
 * getString and turning a chosen string back into an item with getObject. The initEditor override
 * builds the adapter and a selection listener that copies the choice into the label and calls the
 * change callback only when the chosen string differs from m_lastSelectedItem. setData rebuilds
 * the adapter from the data list through the optional filter and tries to keep the previous
 * selection, falling back to the first entry. m_lastSelectedItem is shared by the listener,
 * setData and setEditorValue, and is what suppresses repeated change notifications.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import branelia.shared.R;

import utils.ICriteria;
import utils.S;

/**
 * The purpose of this class is to introduce a number of items for the manual selection
 */
public abstract class OrderParamItemSpinner<T> extends AOrderParamItem<T> {
    private ArrayAdapter<String> m_adapter;
    private ArrayList<T> m_data;
    private ICriteria m_filter;
    /**
     * Holds the display string last accepted as the selection; updating it before any programmatic
     * setSelection makes the listener see an equal string and skip the callback.
     */
    private String m_lastSelectedItem; // spinner associated value

    /**
     * Predicate to filter the data list. If this parameter is not set - all data items are enabled
     */
    void filter(ICriteria filter) {
        // Only setData consults this predicate; the first adapter contents built in initEditor
        // through prepareData are not filtered.
        m_filter = filter;
    }

    protected ArrayList<T> data() {
        return m_data;
    }

    ICriteria filter() {
        return m_filter;
    }

    public OrderParamItemSpinner (Activity ctx, ArrayList<T> data, View parent, int rowId, int labelId) {
        super (ctx, data, parent, rowId, labelId, AOrderParamItem.OrderChangeCallback.DUMMY_CALLBACK);
    }

    public OrderParamItemSpinner (Activity ctx, ArrayList<T> data, View parent, int rowId, int labelId, AOrderParamItem.OrderChangeCallback callback) {
        super (ctx, data, parent, rowId, labelId, callback);
    }

    private Spinner getSpinner() {
        return (Spinner) editor();
    }
    
    @Override
    protected void initEditor(Activity ctx, ArrayList<T> data) {
        m_data = data;
        // getView renders the closed spinner text in italic while the value was changed by the
        // user in edit mode, and resets it to normal otherwise, which recycled convertView
        // instances need.
        m_adapter = new ArrayAdapter<String>(ctx, R.layout.order_spinner_item, prepareData(data) ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View ret = super.getView(position, convertView, parent);
                if (ret instanceof TextView) {
                    if (changedByUser() && inEditMode()) {
                        ((TextView)ret).setTypeface( ((TextView)ret).getTypeface(), Typeface.ITALIC);
                    } else {
                        ((TextView)ret).setTypeface( Typeface.create(((TextView)ret).getTypeface(), Typeface.NORMAL));
                    }
                }
                return ret;
            }
        };

        // Drop-down rows use a multiline layout while the closed spinner uses order_spinner_item.
        m_adapter.setDropDownViewResource(R.layout.multiline_drop_down);
        getSpinner().setAdapter(m_adapter); // Apply the adapter to the spinner

        getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedObject = (String) parent.getItemAtPosition(position);
                // The label is refreshed on every selection event, even when the value itself has
                // not changed.
                if (label() != null)
                    label().setText(selectedObject);

                // For example, picking "B" after "A" passes getObject("B") and, to an
                // OrderChangeWithPrevValueCallback, getObject("A") as the previous value; on the
                // first selection oldValue is null, so the previous value passed is null.
                if (m_lastSelectedItem == null || !m_lastSelectedItem.equals(selectedObject)) {
                    String oldValue = m_lastSelectedItem;
                    m_lastSelectedItem = selectedObject;
                    AOrderParamItem.OrderChangeCallback cbk = callback();
                    if (cbk instanceof AOrderParamItem.OrderChangeWithPrevValueCallback) {
                        ((AOrderParamItem.OrderChangeWithPrevValueCallback)cbk).onValueChanged(OrderParamItemSpinner.this, getObject(selectedObject),
                                S.isNotNull(oldValue) ? getObject(oldValue) : null);
                    } else {
                        cbk.onValueChanged(OrderParamItemSpinner.this, getObject(selectedObject));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void setData(final ArrayList<T> data) {
        // The Runnable is run at once on the calling thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A null argument keeps the current list, so setData(null) just reapplies the
                // filter to the existing data.
                if (data != null)
                    m_data = data;

                // The old selection is read before the adapter is cleared so it can be restored
                // afterwards.
                String selection = (String)getSpinner().getSelectedItem();

                // Change notifications stay off during the rebuild so the spinner is refreshed
                // once, by notifyDataSetChanged at the end.
                m_adapter.setNotifyOnChange(false);
                m_adapter.clear(); // clear all

                boolean added = false;
                // With a null or empty list the adapter stays empty and m_lastSelectedItem keeps
                // its old value.
                if (m_data != null && !m_data.isEmpty()) {
                    for (T object : m_data) {
                        if (m_filter != null && !m_filter.accept(object))
                            continue;
                        String objString = getString(object);
                        m_adapter.add(objString);

                        // The added flag records whether the old selection survived the filter;
                        // only its first match updates the label.
                        if (!added) {
                            if (objString.equals(selection)) {
                                setLabelValue(object);
                                added = true;
                            }
                        }
                    }

                    // For example, with old selection "GTC" and new entries "DAY","GTC" position 1
                    // is reselected; if "GTC" was filtered out, "DAY" at position 0 is chosen.
                    if (added && selection != null) {
                            m_lastSelectedItem = selection;
                            setLabelValue(getObject(m_lastSelectedItem));
                            getSpinner().setSelection(m_adapter.getPosition(m_lastSelectedItem));
                    } else if (m_adapter.getCount() > 0) {
                        m_lastSelectedItem = m_adapter.getItem(0);
                        setLabelValue(getObject(m_lastSelectedItem));
                        getSpinner().setSelection(0);
                    } else {
                        m_lastSelectedItem = null;
                    }
                }

                // The spinner is enabled only with two or more entries, since a single entry
                // leaves nothing to choose.
                setEnabled(m_adapter.getCount() > 1);

                m_adapter.notifyDataSetChanged();

            }
        };

        r.run();
    }

    protected boolean contains(T value) {
        return m_data.contains(value);
    }
    
    @Override
    public void setValue(T value) {
        // The value is appended to m_data when equals finds no match, but the adapter is not
        // rebuilt here.
        if (m_data == null) {
            m_data = new ArrayList<T>();
        }

        if (value != null && !contains(value))
            m_data.add(value);

        super.setValue(value);
    }

    @Override
    protected void setEditorValue (T value) {
        // Positions compare against the adapter, so a value whose string is absent gives -1 and
        // leaves the spinner unchanged; the current position is also skipped to avoid a redundant
        // selection event.
        int selectedPos = getSpinner().getSelectedItemPosition();
        m_lastSelectedItem = value == null ? null : getString(value);
        int i = (value == null) ? -1 : m_adapter.getPosition(m_lastSelectedItem);
        if (i >= 0 && i != selectedPos) {
            getSpinner().setSelection(i);
        }
    }
    
    @Override
    public T getValue() {
        // In label mode the value is parsed from the label text instead of the spinner's selected
        // item.
        return getObject(isLabel() ? label().getText().toString() : (String) getSpinner().getSelectedItem());
    }

    @Override
    public void invalidate() {
        super.invalidate();
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Maps every item to its display string in list order, with no filtering.
     */
    private ArrayList<String> prepareData (ArrayList<T> data) {
        ArrayList<String> ret = new ArrayList<String>();
        for (T el : data) {
            ret.add (getString(el));
        }
        return ret;
    }
}
