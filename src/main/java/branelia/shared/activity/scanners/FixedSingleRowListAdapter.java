/*
 * Base list adapter that shows one line of text for each element of a Vector. Subclasses supply
 * each row's string through getText. getView reuses recycled row views through a ViewHolder kept
 * in the view tag. setData swaps the backing vector and notifies observers so the list redraws.
 */
package branelia.shared.activity.scanners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public abstract class FixedSingleRowListAdapter<T extends Vector> extends BaseAdapter {

	private final LayoutInflater m_inflater;
	/**
	 * Rows may be at most 90% of the display width, computed once per adapter; on a
	 * 1080-pixel-wide screen this is 1080 * 90 / 100 = 972 pixels.
	 */
	private final int MAX_WIDTH = BaseUIUtil.getDisplayDimension().widthPixels * 90 / 100;


	protected FixedSingleRowListAdapter( T data, Context context) {
		m_inflater = LayoutInflater.from(context);
		m_data = data;
	}

	private T m_data;
	
	protected T data() {
		return m_data;
	}

	@Override
	public int getCount() {
		return data().size();
	}

	@Override
	public Object getItem(int position) {
		return data().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This inner class will help us to reuse the view.
	 */
	private static class ViewHolder {
		private final TextView m_textView;
		/**
		 * The size is read from the freshly inflated layout before any adjustment, so update can
		 * reset to it on every bind.
		 */
		private final float m_origTextSize;
		private final int m_maxWidth;

		ViewHolder(View view, final int maxWidth) {
			m_textView = BaseUIUtil.findTextView(view, R.id.row_text);
			m_origTextSize = m_textView.getTextSize();
			m_maxWidth = maxWidth;
		}

		void update(final String text) {
			// Resetting first keeps a recycled row from carrying a size chosen for a previous,
			// longer text into the fit for the new one.
			m_textView.getPaint().setTextSize(m_origTextSize);
			BaseUIUtil.adjustText(m_textView, text, m_maxWidth);
			m_textView.setText(text);
		}
	}

	protected abstract String getText(T data, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		// A null convertView means no recycled row is available. The new holder is stored as the
		// tag so that later recycled views can be cast back in the else branch.
		if (view == null) {
			view = m_inflater.inflate(R.layout.single_column_row, parent, false);
			holder = new ViewHolder(view, MAX_WIDTH);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		holder.update(getText(data(), position));
		return view;
	}
	
	
	/**
	 * The vector is replaced, not copied. notifyDataSetChanged makes the list ask getCount again
	 * and rebind the visible rows.
	 */
	public void setData(T data) {
		m_data = data;
		
		notifyDataSetChanged();

	}
}
