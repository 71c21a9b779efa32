/*
 * Shows an alert's conditions as an ordered list of inflated rows inside the editor ViewGroup,
 * with a nested adapter that keeps the condition wrappers and the child views in step. Add, change
 * and remove calls go through the adapter and then report CONDITION_ADDED, CONDITION_CHANGED or
 * CONDITION_REMOVED to the callback. The indexes of rows the user edited are kept in
 * m_changedConditions. Those rows are skipped when update() reloads data, and they are drawn in
 * italics by invalidate() while in edit mode. Tapping a row opens a condition editor for a result
 * under EDIT_CONDITION_REQUEST.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;
import alerts.ConditionType;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import build.BuildId;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.activity.orders.AOrderParamItem;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;

public class AlertParamItemConditionsList extends AOrderParamItem<ConditionInfoParcelableWrapper>{
  public static final String CONDITION_PARCELABLE = "CONDITION_PARCELABLE";
  public static final String CONDITION_INDEX = "CONDITION_INDEX";
  public static final String EDIT_MODE = "EDIT_MODE";
  public static final int CONDITION_ADDED = 1;
  static final int CONDITION_CHANGED = 2;
  static final int CONDITION_REMOVED = 3;
  private ConditionListAdapter m_adapter;
  /**
   * Positions in the adapter's data of conditions the user edited; shiftChangedConditions keeps
   * them aligned after removals, and changedByUser(false) empties the list.
   */
  private ArrayList<Integer> m_changedConditions = new ArrayList<Integer>();
  
  public AlertParamItemConditionsList(Activity ctx, ArrayList<ConditionInfoParcelableWrapper> data, View row, int id, OrderChangeCallback cb) {
    super(ctx, data, row, id, -1, cb);
  }
  
  public ArrayList<Integer> changedConditions() {
    return m_changedConditions;
  }
  
  public void changedConditions(ArrayList<Integer> ints) {
    m_changedConditions = ints;
  }

  protected ConditionInfoParcelableWrapper getObject(String str) {
    return null;
  }
  
  private ViewGroup getList() {
    return (ViewGroup)editor();
  }
  
  public int conditionsCount() {
    return m_adapter.data().size();
  }
  
  /**
   * An empty list gives false. Otherwise the result is true only when every condition is a trade
   * condition; one trade and one other condition gives false.
   */
  public boolean allowRepeatable() {
    return m_adapter.data().size() > 0 ? m_adapter.allTradeConditions() : false;
  } 
  
  /**
   * Unwraps the conditions in row order into the list type AlertInfo uses.
   */
  public utils.ArrayList conditions() {
    utils.ArrayList res = new utils.ArrayList();
    for(ConditionInfoParcelableWrapper c : m_adapter.data()) {
      res.add(c.conditionInfo());
    }
    return res;
  }

  @Override
  public void inEditMode(boolean flag) {
    super.inEditMode(flag);
    m_adapter.editMode(flag);
  }
  
  /**
   * The list is cleared before super runs, so a later setData rebuilds every row and invalidate
   * drops the italics.
   */
  @Override
  public void changedByUser(boolean flag) {
    if (!flag) {
      m_changedConditions.clear();
    }
    super.changedByUser(flag);
  }
  
  protected String getString(ConditionInfoParcelableWrapper cInfo) {
    return AlertInfo.getConditionDescription(cInfo.conditionInfo());
  }

  public void invalidate() {
    m_adapter.invalidate(m_changedConditions, inEditMode());
    super.invalidate();
  }

  public ConditionInfoParcelableWrapper getValue() {
    return null;
  }
  
  /**
   * The adapter must exist before setData runs, and editor() must be a ViewGroup because rows are
   * added to it as children.
   */
  protected void initEditor(Activity ctx, ArrayList<ConditionInfoParcelableWrapper> data) {
    m_adapter = new ConditionListAdapter(getList(), ctx, inEditMode());
    setData(data);
  }
  
  protected void setData(ArrayList<ConditionInfoParcelableWrapper> data) {
    m_adapter.setData(data, m_changedConditions);
  }

  protected void setEditorValue(ConditionInfoParcelableWrapper value) {}

  protected void processLabel() {
    m_adapter.isLabel(isLabel());
  }

  /**
   * data must be an AlertInfo; its conditions replace the shown rows except the ones the user
   * edited.
   */
  @Override
  public void update(Object data) {
    AlertInfo iData = (AlertInfo)data;
    setData(convert(iData.conditions()));
  }

  /**
   * A null array gives an empty list, which clears all rows when no index is marked as changed.
   */
  private static ArrayList<ConditionInfoParcelableWrapper> convert(utils.ArrayList array) {
    ArrayList<ConditionInfoParcelableWrapper> res = new ArrayList<ConditionInfoParcelableWrapper>();
    if (array != null) {
      for(Object c : array) {
        res.add(new ConditionInfoParcelableWrapper((AlertInfo.ConditionInfo)c));
      }
    }
    return res;
  }
  
  /**
   * bind becomes the logic binder of the previous last condition, linking it to the new one.
   */
  public void addRow(ConditionInfoParcelableWrapper c, String bind) {
    m_adapter.addCondition(c, bind);
    callback().onValueChanged(this, CONDITION_ADDED);
  }
  
  /**
   * A null c removes the row, so later changed indexes move down by one; otherwise the index is
   * recorded only once.
   */
  public void changeRow(int idx, ConditionInfoParcelableWrapper c) {
    m_adapter.changeRow(idx, c);
    if (c == null) {
      shiftChangedConditions(idx);
    }
    else if (!m_changedConditions.contains(idx)) {
      m_changedConditions.add(idx);
    }
    callback().onValueChanged(this, CONDITION_CHANGED);
  }
  
  public int getConditionIndex(ConditionInfoParcelableWrapper c) {
    return m_adapter.data().indexOf(c);
  }
  
  public void removeCondition(int idx) {
    m_adapter.removeCondition(idx);
    shiftChangedConditions(idx);
    callback().onValueChanged(this, CONDITION_REMOVED);
  }

  /**
   * With changed indexes [1,3,4], removing 3 first drops 3 to give [1,4], then 4 > 3 becomes 3,
   * giving [1,3].
   */
  private void shiftChangedConditions(int removedIdx) {
    m_changedConditions.remove(Integer.valueOf(removedIdx));
    for(int i = 0; i < m_changedConditions.size(); i ++) {
      int v = m_changedConditions.get(i);
      if (v > removedIdx) {
        m_changedConditions.set(i, v - 1);
      }
    }
  }

  /**
   * Child view i of m_root shows m_data[i], carries that wrapper as its tag and is registered for
   * the context menu, so every edit must touch both lists at the same index.
   */
  private static class ConditionListAdapter {
    private ViewGroup   m_root;
    private LayoutInflater  m_inflater;
    private Activity m_activity;
    private boolean m_editMode;
    private boolean m_isLabel;
    private ArrayList<ConditionInfoParcelableWrapper> m_data;
    
    private ConditionListAdapter(ViewGroup root, Activity ctx, boolean editMode) {
      m_root = root;
      LayoutInflater inflater = LayoutInflater.from(ctx);
      m_inflater = inflater;
      m_activity = ctx;
      m_data = new ArrayList<ConditionInfoParcelableWrapper>();
      m_editMode = editMode;
    }
    
    private ArrayList<ConditionInfoParcelableWrapper> data() {
      return m_data;
    }
    
    private void editMode(boolean flag) {
      m_editMode = flag;
    }
    
    private void isLabel(boolean flag) {
      m_isLabel = flag;
    }
    
    /**
     * Returns true for an empty list, which is why allowRepeatable checks the size first.
     */
    private boolean allTradeConditions() {
      for(ConditionInfoParcelableWrapper ciw : m_data) {
        if (ciw.conditionInfo().type().intValue() != ConditionType.CONDITION_TRADE.key()) {
          return false;
        }
      }
      return true;
    }
    
    private void removeCondition(int index) {
      View v = m_root.getChildAt(index);
      // Unregisters the view from the context menu before removing it, so the activity no longer
      // holds the detached row.
      m_activity.unregisterForContextMenu(v);
      m_data.remove(index);
      m_root.removeViewAt(index);
      // The new last condition has nothing after it, so its binder is reset to "n" and its text is
      // redrawn.
      int size = m_data.size();
      if (size > 0) {
        ConditionInfoParcelableWrapper lastCi = m_data.get(size - 1);
        View lastView = m_root.getChildAt(size - 1);
        lastCi.conditionInfo().logicBind("n");
        ((TextView)lastView.findViewById(R.id.text_view_condition)).setText(getConditionDescription(lastCi));
      }
    }
    
    private void addCondition(ConditionInfoParcelableWrapper ci, String binder) {
      int size = m_data.size();
      // A null binder, as used when loading data, leaves the previous row's link unchanged.
      if (size > 0 && binder != null) {
        ConditionInfoParcelableWrapper lastCi = m_data.get(size - 1);
        View lastView = m_root.getChildAt(size - 1);
        lastCi.conditionInfo().logicBind(binder);
        ((TextView)lastView.findViewById(R.id.text_view_condition)).setText(getConditionDescription(lastCi));
      }
      m_data.add(ci);
      View parent = m_inflater.inflate(R.layout.condition_list_row_layout, null);
      TextView row = (TextView)parent.findViewById(R.id.text_view_condition);
      row.setText(getConditionDescription(ci));
      // The tag lets the click listener find the row's wrapper and, through indexOf, its position.
      parent.setTag(ci);
      parent.setOnClickListener(CONDITION_EDITING);
      m_root.addView(parent);
      m_activity.registerForContextMenu(parent);
    }
    
    private void changeRow(int index, ConditionInfoParcelableWrapper ci) {
      if (ci == null) {
        removeCondition(index);
      }
      else {
        m_data.set(index, ci);
        View changedView = m_root.getChildAt(index);
        changedView.setTag(ci);
        ((TextView)changedView.findViewById(R.id.text_view_condition)).setText(getConditionDescription(ci));
      }
    }
    
    private String getConditionDescription(ConditionInfoParcelableWrapper ci) {
      return AlertInfo.getConditionDescription(ci.conditionInfo());
    }
    
    /**
     * When some rows are marked as edited, only rows that already exist and are not marked are
     * replaced in place from data. For example, with three rows and [1] marked, rows 0 and 2 are
     * replaced. Otherwise every row is rebuilt from data.
     */
    private void setData(ArrayList<ConditionInfoParcelableWrapper> data, ArrayList<Integer> notUpdatable) {
      if (notUpdatable != null && !notUpdatable.isEmpty()) {
        for(int i = 0; i < m_data.size(); i ++) {
          if (!notUpdatable.contains(i)) {
            changeRow(i, data.get(i));
          }
        }
      }
      else {
        clear();
        if (data != null) {
          for(ConditionInfoParcelableWrapper ciw : data) {
              addCondition(ciw, null);
          }
        }
      }
    }
    
    private void clear() {
      m_data.clear(); 
      // Each child is unregistered from the context menu before removeAllViews drops them.
      for(int i = 0, icount = m_root.getChildCount(); i < icount; i ++) {
        m_activity.unregisterForContextMenu(m_root.getChildAt(i));
      }
      m_root.removeAllViews();
    }
    
    private void invalidate(ArrayList<Integer> list, boolean useHighLight) {
      for(int i = 0, icount = m_root.getChildCount(); i < icount; i ++) {
        View view = m_root.getChildAt(i);
        TextView condition = (TextView)view.findViewById(R.id.text_view_condition);
        // changed conditions are shown in italics while editing
        condition.setTypeface(Typeface.create(condition.getTypeface(), Typeface.NORMAL), (list.contains(i) && useHighLight) ? Typeface.ITALIC : Typeface.NORMAL);
      }
    }
    
    private void startConditionEditActivity(ConditionInfoParcelableWrapper ciw, int index) {
      Intent intent = null;
      // The tablet build sends a bare intent; both builds go through the tab provider when one is
      // found.
      if (BuildId.IS_TABLET) {
        intent = new Intent();
      }
      else {
        intent = new Intent(m_activity, SharedFactory.getClassProvider().getConditionEditActivity());
      }
      intent.putExtra(CONDITION_PARCELABLE, ciw);
      intent.putExtra(CONDITION_INDEX, index);
      intent.putExtra(EDIT_MODE, m_editMode);
      ConditionType ctype = ciw != null ? ConditionType.getByKey(ciw.conditionInfo().type()) : null; 
      // The editor opens only for a known and supported condition type; any other tap does
      // nothing.
      if (ctype != null && ctype.supported()) {
        ITabMainProvider tabMainProvider = SharedFactory.getTabMainProvider(m_activity);
        if (tabMainProvider != null) {
          tabMainProvider.startAlertEditEditor(intent, AlertEditActLogic.EDIT_CONDITION_REQUEST);
        }
        else {
          m_activity.startActivityForResult(intent, AlertEditActLogic.EDIT_CONDITION_REQUEST);
        }
      }
    }
    
    private View.OnClickListener CONDITION_EDITING = new View.OnClickListener() {
      public void onClick(View view) {
        // Taps are ignored in label mode. The index comes from indexOf on the tag, so it is the
        // first equal wrapper.
        if (!m_isLabel) {
          ConditionInfoParcelableWrapper ciw = (ConditionInfoParcelableWrapper)view.getTag();
          int index = m_data.indexOf(ciw);
          startConditionEditActivity(ciw, index);
        }
      }
    };
  }
}
