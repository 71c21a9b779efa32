package branelia.activity.main;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Holds common logic for main activities.
 */
public abstract class MainActivityLogic {
    private MainActivityAdapter adapter;
    
    /**
     * Created during field initialisation, so the listener exists before the constructor attaches
     * it.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new MainActivityLogic$1(this);

    static MainActivityAdapter adapterOf(MainActivityLogic logic) {
        return logic.adapter;
    }

    public MainActivityLogic(Activity activity, ListView listView, int layoutResId) {
        // createAdapter is called from this constructor, before subclass fields are set.
        adapter = createAdapter(activity, layoutResId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    public MainActivityAdapter adapter() {
        return adapter;
    }
    
    protected abstract boolean isItemClickable();

    protected abstract MainActivityAdapter createAdapter(Activity activity, int layoutResId);

}
