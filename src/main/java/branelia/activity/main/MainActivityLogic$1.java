package branelia.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MainActivityLogic$1 implements AdapterView.OnItemClickListener {
    final  MainActivityLogic 							owner;

    MainActivityLogic$1(MainActivityLogic mainactivitylogic) {
    	super();
    	owner = mainactivitylogic;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// Every row's tag is a ViewHolder set in getView. Rows with no intent, or clicks while
		// items are not clickable, are ignored.
		Intent intent = ((MainActivityAdapter$ViewHolder)view.getTag()).intent();
		if (intent != null && owner.isItemClickable()) {
			MainActivityLogic.adapterOf(owner).handleExtras(intent);
		}
		return;
	}

}
