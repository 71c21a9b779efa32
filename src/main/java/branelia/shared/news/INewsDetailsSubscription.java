/*
 * Tracks one news item's id, loaded details and last loaded URL; resubscribe switches the id.
 */
package branelia.shared.news;

import news.NewsDetailsProcessor;

public interface INewsDetailsSubscription {
	String lastLoadedUrl();
	void lastLoadedUrl(String lastLoadedUrl);
	NewsDetailsProcessor.NewsDetailsProxy newsDetails();
	String newsId();
	void resubscribe(String newsId);
}
