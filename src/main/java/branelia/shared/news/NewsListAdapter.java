/*
 * Adapts a NewsTableModel to a list. Each row uses the news_list_row layout and a single
 * NewsColumn, which is either built here or supplied by the caller.
 */
package branelia.shared.news;

import android.app.Activity;

import branelia.shared.R;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;

import utils.S;

public class NewsListAdapter extends BaseTableModelAdapter {

	public NewsListAdapter(Activity newsActivity, NewsTableModel model) {
		// The column flag is true when the model has no server id; the anonymous subclass binds
		// the headline to news_headline.
		super(newsActivity, model, R.layout.news_list_row, new Column[] { new NewsColumn(S.isNull(model.serverId())){
			@Override protected int headLineColumnResId() { return R.id.news_headline; }} });
	}
	

	public NewsListAdapter(Activity newsActivity, NewsTableModel model, NewsColumn newsColumn) {
		super(newsActivity, model, R.layout.news_list_row, new Column[] { newsColumn });
	}
}
