/*
 * Connects a ListView to an adapter that the subclass supplies and routes row clicks to it. The
 * constructor gets the adapter from createAdapter, installs it and registers a click listener. On
 * a click, the listener reads the Intent stored in the clicked row's ViewHolder tag and, when the
 * subclass reports items as clickable, passes it to the adapter's handleExtras.
 */
package branelia.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Holds common logic for main activities.
 */
public abstract class MainActivityLogic {
    private MainActivityAdapter adapter;
    
    /**
     * Field initializers run before the constructor body, so the listener already exists when it
     * is registered.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    static MainActivityAdapter adapterOf(MainActivityLogic logic) {
        return logic.adapter;
    }

    public MainActivityLogic(Activity activity, ListView listView, int layoutResId) {
        // createAdapter runs from this constructor, before a subclass's own fields are
        // initialized.
        adapter = createAdapter(activity, layoutResId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    public MainActivityAdapter adapter() {
        return adapter;
    }
    
    protected abstract boolean isItemClickable();

    protected abstract MainActivityAdapter createAdapter(Activity activity, int layoutResId);

    static class ItemClickListener implements AdapterView.OnItemClickListener {
        final  MainActivityLogic 							owner;

        ItemClickListener(MainActivityLogic owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Depends on MainActivityAdapter.getView having stored a ViewHolder in every row's
            // tag.
            Intent intent = ((MainActivityAdapter.ViewHolder)view.getTag()).intent();
            if (intent != null && owner.isItemClickable()) {
                MainActivityLogic.adapterOf(owner).handleExtras(intent);
            }
            return;
        }

    }
}
