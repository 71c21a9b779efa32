/*
 * A read-only label item: it hands the base item a zero editor id, no data and the dummy change
 * callback, then marks itself as a label. Its value is whatever text the label view currently
 * shows.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public abstract class OrderParamItemLabel extends AOrderParamItem<String> {

    public OrderParamItemLabel(Activity ctx, View view, int labelId) {
        super(ctx,
                null,
                view,
                0,
                labelId,
                OrderChangeCallback.DUMMY_CALLBACK);
        setLabel(true);
    }

    /**
     * The editor hooks do nothing because a label has no editor. getObject always returns null, so
     * text is never parsed back into a value.
     */
    @Override
    protected String getObject(String s) { return null; }

    @Override
    protected String getString(String obj) { return obj; }

    @Override
    protected void initEditor(Activity ctx, ArrayList<String> data) { }

    @Override
    protected void setData(ArrayList<String> data) { }

    @Override
    protected void setEditorValue(String value) { }

    @Override
    public String getValue() { return label().getText().toString(); }
}
