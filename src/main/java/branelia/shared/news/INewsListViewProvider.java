/*
 * What news-list logic needs from its host: the activity, list view, scroll helper and content
 * view, plus ways to open details through an Intent, show dialogs and report view clicks.
 */
package branelia.shared.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import contract.ConidEx;

import branelia.shared.chart.XScroll;

public interface INewsListViewProvider {
	Activity getActivity();
	ListView getNewsList();
	void showNewsDetails(Intent newsIntent);
	INewsListSubscription subscription();
	ConidEx conidEx();
	void showDialog(int dialogType);
	View newsContentView();
	XScroll xScroll();
	void onViewClicked(View v, int type);
}
