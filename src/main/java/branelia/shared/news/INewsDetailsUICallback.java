/*
 * UI hooks for clearing, showing loaded news details, and running work on the UI thread.
 */
package branelia.shared.news;

import news.NewsDetailsProcessor;

public interface INewsDetailsUICallback {
	void onClearUI();
	void onNewsDataRecord(NewsDetailsProcessor.NewsDetailsProxy newsDetails);
	void runOnUiThread(Runnable action);
}
