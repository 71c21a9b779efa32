/*
 * Offers the supported condition types in a spinner, together with Add, And and Or buttons. A
 * click on any of them asks the provider to open condition selection with a logic code for how the
 * new condition binds to the existing ones. The item has a dummy change callback, ignores
 * update(), never renders as a label, and has empty label hooks. firstCondition switches between
 * Add shown alone and the Or/And pair.
 */
package branelia.shared.activity.alerts;

import alerts.ConditionType;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.activity.orders.AOrderParamItem;
import branelia.shared.activity.orders.OrderParamItemSpinner;

public class AlertNewConditionParamItem extends OrderParamItemSpinner<ConditionType> {

    private View m_add;
    private Button m_or;
    private Button m_and;
    private IAlertEditProvider m_provider;

    public AlertNewConditionParamItem(IAlertEditProvider provider, ArrayList<ConditionType> data,
            View view, int editorId) {
        super(provider.getActivity(), data, view, editorId, -1, AOrderParamItem.OrderChangeCallback.DUMMY_CALLBACK);
        m_provider = provider;
        m_add = view.findViewById(R.id.text_view_add);
        m_add.setOnClickListener(CONDITION_EDITING);
        m_or = (Button)view.findViewById(R.id.button_or);
        m_or.setOnClickListener(CONDITION_EDITING);
        m_and = (Button)view.findViewById(R.id.button_and);
        m_and.setOnClickListener(CONDITION_EDITING);
    }

    /**
     * Reports false whatever setLabel was given, so the picker never counts as a label.
     */
    @Override public boolean isLabel() {  return false; }

    @Override public void update(Object data) {
    }

    @Override protected ConditionType getObject(String s) {
        return ConditionType.getByDisplayName(s);
    }

    @Override protected void setLabelValue(ConditionType value) {}
    @Override protected void processLabel() {}

    @Override protected String getString(ConditionType obj) {
        return obj.displayName();
    }

    /**
     * true shows only Add (used when no condition exists yet); false hides Add and shows both Or
     * and And.
     */
    public void firstCondition(boolean isFirst) {
        m_add.setVisibility(isFirst? View.VISIBLE: View.GONE);
        m_or.setVisibility(isFirst? View.GONE: View.VISIBLE);
        m_and.setVisibility(!isFirst? View.VISIBLE: View.GONE);
    }

    private void startConditionEditActivity(String logicBind) {
        m_provider.showConditionSelect(logicBind);
    }

    /**
     * And sends "a" and Or sends "o". Any other view, which here is only Add, sends "n".
     */
    private View.OnClickListener CONDITION_EDITING = new View.OnClickListener() {
        @Override public void onClick(View v) {
            startConditionEditActivity(v == m_and? LOGIC_AND: v == m_or? LOGIC_OR: LOGIC_NONE);
        }
    };

    public final static String CONDITION_TYPE   = "CONDITION_TYPE";
    public final static String LOGIC_BIND       = "LOGIC_BIND";
    public final static String LOGIC_AND    = "a";
    public final static String LOGIC_OR     = "o";
    public final static String LOGIC_NONE   = "n";
}
