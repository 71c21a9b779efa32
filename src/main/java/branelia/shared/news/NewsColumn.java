/*
 * Table column that renders one news headline per row. Ordinary rows show left-aligned text; the
 * load-more row is centered and shows a cycling Loading text with one to three dots while loading,
 * a release prompt while paused, or its own text otherwise. applyColors picks the color and
 * weight: gray for auxiliary rows, red for hot ones, the theme color otherwise, bold when fresh.
 * Subclasses can bind the headline to another view through headLineColumnResId.
 */
package branelia.shared.news;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ViewHolder;

import utils.S;

public class NewsColumn  extends Column {
	private static final String LOADING = L.getString(R.string.LOADING_);

	public NewsColumn(boolean showHeader) {
		super(100, Gravity.LEFT, showHeader ? R.id.table_header : -1, new String[] { L.getString(R.string.PORTFOLIO_NEWS) });
	}

	private class ViewHolderImpl extends ViewHolder  {
		private static final int LOADING_ANIMATION_DELAY = 500;
		private static final int DOTS_MAX_QTY = 3;
		private final TextView m_headLine;
		private final TextView m_elipsis;
		/**
		 * Number of dots currently shown; after each step it lies between 1 and DOTS_MAX_QTY.
		 */
		public int m_loadCount;
		private AlphaAnimation m_animation;
		/**
		 * Cleared by stopAnimationIfneeded; startLoadAnimation checks it so an ending animation
		 * does not restart the dot cycle after the row has left the loading state.
		 */
		private boolean m_canAnimateLoading;
		
		public ViewHolderImpl(View view, int headLineColumnResId) {
			super(view);
			m_headLine = (TextView)view.findViewById(headLineColumnResId);
			m_elipsis = (TextView)view.findViewById(R.id.news_headline_elipsis);
			
		}


		@Override
		public void update(BaseTableRow row) {
			// A row of any other type is logged and the views are left unchanged.
			if (!(row instanceof NewsRow) ) {
				S.err("News Column received wrong row type :" + row);
				return;
			}
			
			NewsRow newsRow = (NewsRow) row;
			boolean hasMoreRow = newsRow.isHasMoreRow();
			// Gravity and the centering rule are set in both cases (0 turns the rule off), so a
			// view last used for the load-more row returns to left alignment.
			m_headLine.setGravity(hasMoreRow ? Gravity.CENTER : Gravity.LEFT);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_headLine.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, hasMoreRow ? RelativeLayout.TRUE : 0);
			if (hasMoreRow) {
				NewsRow.LoadMoreState state = newsRow.loadMoreState();
				if (state.inProgress() ) {
					m_canAnimateLoading = true;
					startLoadAnimation();
				} else {
					stopAnimationIfneeded();
					// Paused shows the release prompt; otherwise the row's own text.
					m_headLine.setText(state.inPause() ? L.getString(R.string.RELEASE_LOAD_MORE) : newsRow.displayInLine().toString());
				}
				m_headLine.setTypeface(Typeface.SERIF, Typeface.NORMAL);
			} else {
				stopAnimationIfneeded();
				m_headLine.setText(newsRow.displayInLine());
			}
			applyColors(m_headLine, newsRow);
		}


		private void stopAnimationIfneeded() {
			// The flag is cleared before clearAnimation so the cleared animation's end callback
			// stops at the flag check instead of starting a new cycle.
			m_elipsis.setVisibility(View.GONE);
			m_canAnimateLoading = false;
			if (m_animation != null) {
				m_headLine.clearAnimation();
				m_animation = null;
			}
		}

		// constant-alpha animation only serves as a timer to cycle the trailing dots
		private void startLoadAnimation() {
			m_elipsis.setVisibility(View.VISIBLE);
			if (!m_canAnimateLoading) {
				return;
			}
			// Trace from 0: the first step shows ".", then "..", then "..."; the fourth step
			// raises the count to 4, which resets to 1 and shows "." again. Each step lasts
			// LOADING_ANIMATION_DELAY (500), and its end starts the next.
			m_loadCount++;
			m_animation = new AlphaAnimation(1.0f, 1.0f);

			m_animation.setDuration(LOADING_ANIMATION_DELAY);
			if (m_loadCount > DOTS_MAX_QTY) {
				m_loadCount = 1;
			}
			String animElipsis = "";
			for (int i = 0; i < m_loadCount; i++) {
				animElipsis += ".";
			}
			m_headLine.setText(LOADING);
			m_elipsis.setText(animElipsis);
			m_animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					startLoadAnimation();
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			m_headLine.startAnimation(m_animation);
		}
	}

	/**
	 * Auxiliary wins over hot: an auxiliary row that is also hot still shows gray.
	 */
	protected void applyColors(TextView textView, NewsRow row) {
		int fgColor;
		if (row.auxiliary()) {
			fgColor = TwsColor.GRAY;
		} else if (row.isHot()) {
			fgColor = TwsColor.RED;
		} else {
			fgColor = L.getColor(R.color.news_list_row_foreground);
		}
		textView.setTextColor(fgColor);
		textView.setTypeface(Typeface.SERIF, row.isFresh() ? Typeface.BOLD : Typeface.NORMAL);
	}

	@Override
	public ViewHolder createViewHolder(View view) {
		return new ViewHolderImpl(view, headLineColumnResId());
	}

	protected int headLineColumnResId() {
		return R.id.news_headline;
	}
}
