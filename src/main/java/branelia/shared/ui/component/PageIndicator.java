/*
 * Shows the page position as a short toast holding a row of dot images, one per page, with the
 * current page drawn in a different image. update() keeps the last page index and count. A repeat
 * call with the same pair only shows the existing toast again, while a change cancels it and
 * rebuilds the row from the custom_toast layout.
 */
package branelia.shared.ui.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import branelia.shared.R;

public class PageIndicator extends Toast {
	public static final int DEFAULT_OFFSET = 30;
	
	private final Activity m_activity;
	private int m_currPageIndex = -1;
	private int m_pagesCnt = -1;
	
	public PageIndicator(Activity activity) {
		this(activity, DEFAULT_OFFSET);
	}
	
	public PageIndicator(Activity activity, int offset) {
		super(activity);
		m_activity = activity;
		setGravity(Gravity.TOP | Gravity.CENTER, 0, offset);
		// Set us last for as little of the time as possible
		setDuration(Toast.LENGTH_SHORT);   
	}
	
	public void update(int currPageIndex, int pagesCnt) {
		// Same index and count as last time: the row already built is kept, and the toast is shown
		// again only if its view is not on screen.
		if ( currPageIndex == m_currPageIndex && pagesCnt == m_pagesCnt) {
			if ( !getView().isShown() ) {
				show();
			}
			return;
		}
		
		// cancel pending toast
		cancel();
		
		// store new parameters
		m_currPageIndex = currPageIndex;
		m_pagesCnt = pagesCnt;

		LayoutInflater inflater = m_activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
					(ViewGroup) m_activity.findViewById(R.id.custom_toast_root));

		LinearLayout imgLayout = (LinearLayout) layout;
		
		// add "page" images
		for (int i=0; i<m_pagesCnt; i++) {
			ImageView image = new ImageView(m_activity);
			image.setImageResource( i == m_currPageIndex ? 
					R.drawable.curr_page : R.drawable.other_page);
			image.setPadding(3, 3, 3, 3);
			imgLayout.addView(image);
		}

		setView(imgLayout);
		show();
	}
	
	public void hide() {
		cancel();
	}
}
