package branelia.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.i18n.L;

/**
 * Order parameter, as a spinner with values Yes/No
 */
public abstract class OrderParamItemYesNoSpinner extends OrderParamItemSpinner<Boolean> {

    /**
     * Both strings are resolved once, when the class loads.
     */
    private final static String YES = L.getString(R.string.YES);
    private final static String NO = L.getString(R.string.NO);

    /**
     * Create a spinner orders parameter item with YES/NO values
     */ 
    public OrderParamItemYesNoSpinner(
            Activity activity,
            View container, 
            int editorId, 
            int labelId, 
            OrderChangeCallback callback) {
        
        // The spinner is built with an empty list, and the two values are supplied afterwards
        // through setData.
        super(activity, new ArrayList<Boolean>(), container, editorId, labelId, callback);

        ArrayList<Boolean> data = new ArrayList<Boolean>(); // for 2 bool values: Yes and No
        data.add(Boolean.TRUE);
        data.add(Boolean.FALSE);
        setData(data);
        
        
    }

	
    @Override
	protected Boolean getObject(String s) {
		// Any text other than YES, including NO, maps to FALSE.
		return s.equals(YES) ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	protected String getString(Boolean obj) {
		return obj.booleanValue() ? YES : NO;
	}
}
