/*
 * Gives news-details logic access to its screen without naming a concrete activity: headline rows
 * and their table model, navigation buttons, progress bar, dialogs, contract-details opening,
 * context menu, title, the hosting activity and context, UI-thread posting and system-service
 * lookup.
 */
package branelia.shared.news;

import amc.table.ArTableRow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import contract.ConidEx;

import news.NewsTickerData;

public interface INewsDetailsViewProvider {
	ArTableRow newsRows();
	NewsTableModel newsRowsTableModel();
	Button nextButton();
	Button backButton();
	View contentView();
	INewsDetailsSubscription subscription();
	void runOnUiThread(Runnable action);
	void setProgress(int value);
	void showProgressBar();
	void hideProgressBar();
	ConidEx conidEx();
	void showDialog(int dialogType);
	void openContractDetails(NewsTickerData tickerData);
	void registerForContextMenu();
	void closePressed();
	void title(String title);
	Activity activity();
	Context context();
	Object getSystemService(String name);
	Button prevButton();
}
