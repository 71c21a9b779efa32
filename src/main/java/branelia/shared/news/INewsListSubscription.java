/*
 * What the news list needs from its subscription: contract, server id, table model, messages, and
 * content or ticker requests answered through a NewsDetailsCallBack.
 */
package branelia.shared.news;

import contract.ConidEx;

public interface INewsListSubscription {
	ConidEx conidEx();
	void showMessage(String reason);
	NewsTableModel tableModel();
	void requestContentViaState(String newsId, NewsBaseSubscription.NewsDetailsCallBack newsListCallBackState);
	void requestTickersViaState(String newsId, NewsBaseSubscription.NewsDetailsCallBack newsListCallBackState);
	String serverId();
}
