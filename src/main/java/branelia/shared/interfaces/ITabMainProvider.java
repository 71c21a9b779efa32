/*
 * Operations a tabbed main screen offers to shared code through
 * SharedFactory.getTabMainProvider(opener), such as starting wheel and alert editors from a
 * prepared Intent, registering dialogs and answering layout or authentication queries.
 */
package branelia.shared.interfaces;

import android.app.Dialog;
import android.content.Intent;

public interface ITabMainProvider {
	void clickImport();
	int getAlraFenLiveOrdersWidth();

	boolean startFullAuthIfNeeded();
	void startOrderIntegerWheelEditor(Intent intent);
	void startOrderDisplayWheelEditor(Intent intent);
	void startOrderPriceWheelEditor(Intent intent);
	void showAccManagement(String likelyCurrentUser);
	void registerDialog(Dialog diag);
	boolean isShowingQuotes();
	void startAlertEditEditor(Intent intent, int editAlert);
}
