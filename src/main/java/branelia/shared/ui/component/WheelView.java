/*
 * Shows a vertically scrolling picker that presents an adapter's items in a fixed set of reused
 * text views inside a ScrollView. The container holds the visible count plus two text views.
 * Scrolling moves only within about one item height of a centred resting offset; once a drag
 * passes that band, shiftAndPopulate moves texts between views, changes the adapter's current item
 * and resets the scroll, so any number of items can pass through. Touch events drive a small
 * touch-mode state machine, and a fast release becomes a fling whose frames go through the same
 * trackMotionScroll path. When scrolling goes idle, the wheel snaps to the nearest item and
 * notifies change listeners; the adapter and the text views (from setVisibleItems) must exist
 * before layout or touch reach these paths.
 */
package branelia.shared.ui.component;

import amc.util.TwsColor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import build.BuildId;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

import utils.NumberUtils;

public class WheelView extends ScrollView {

	public final static int DEF_VISIBLE_ITEMS = 5;

	private int m_wheelItemSelectDrawableRes;

	// Scrolling; scroll states: 0 idle, 1 touch scroll, 2 fling
	private int m_lastScrollState = 0;

	/**
	 * Text views from top to bottom; the view at index i shows adapter item currentItem +
	 * middleIndex - i, so the top view holds the highest index.
	 */
	private ArrayList<TextView> m_textViews = new ArrayList<TextView>();
	private LinearLayout m_container;
	private IWheelAdapter m_adapter = null;
	private int m_itemsWidth = 0;
	private int m_labelWidth = 0;
	private int m_labelOffset;

	// Number of items to show
	private int m_visibleItems = DEF_VISIBLE_ITEMS;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> m_scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private String m_label;

	private int m_textSize;
	private Drawable m_centerDrawable;
	private GradientDrawable m_topShadow;
	private GradientDrawable m_bottomShadow;
	private int m_padding;
	/**
	 * Extra pixels added to the measured item text width.
	 */
	private int m_addItemsSpace;

	/**
	 * Always m_visibleItems + 2 once initLayout has run, leaving a spare row above and below the
	 * visible band for partly scrolled items.
	 */
	private int m_textFieldsCount;

	// paints
	private TextPaint m_itemsPaint;
	private TextPaint m_valuePaint;

	private int m_wheelBackgroundRes;
	private int[] m_shadowColors;

	/**
	 * Height of one row, taken from the first text view's measured height in getDesiredHeight;
	 * drawing, snapping and shifting all divide or offset by it.
	 */
	private int m_itemHeight;
	/**
	 * Resting scroll offset that puts the middle text view at the vertical centre; recomputed on
	 * each shiftAndPopulate.
	 */
	private int m_origLocation;

/** Touch tracking */
	/** Distance to drag before we intercept touch events */
	private int m_touchSlop;

	/** Y-value of the previous motion event */
	private int m_lastY;

	/**
	 * Current touch mode, one of the TOUCH_MODE_* values
	 */
	private int m_touchMode = TOUCH_MODE_REST;

/** Handling touch scroll / fling */
	/** Velocity tracker used for flings */
	private VelocityTracker m_velocityTracker;

	/**
	 * Y of the touch-down that started the current gesture; move deltas are measured from it.
	 */
	private int m_motionY;

	/**
	 * Drag distance at the moment scrolling started, subtracted from later drag distances.
	 */
	private int m_motionCorrection;

	/**
	 * Tracks the decay of a fling scroll
	 */
	private FlingRunnable m_flingRunnable;

	private int m_minimumVelocity;

	private int m_maximumVelocity;

	/**
	 * Touch modes; DOWN, TAP and DONE_WAITING are all treated as "finger down but not yet
	 * scrolling" by onTouchEvent.
	 */
	private static final int TOUCH_MODE_REST = -1;
	private static final int TOUCH_MODE_DOWN = 0;
	private static final int TOUCH_MODE_TAP = 1;
	private static final int TOUCH_MODE_SCROLL = 3;

	/**
	 * The tap timeout has passed without the touch turning into a scroll.
	 */
	private static final int TOUCH_MODE_DONE_WAITING = 2;

	/**
	 * The wheel is in a fling.
	 */
	private static final int TOUCH_MODE_FLING = 4;

	private Runnable m_pendingCheckForTap;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void textSize(int textSize) {
		m_textSize = textSize;
	}

	protected void wheelBackgroundRes(int wheelBackgroundRes) {
		m_wheelBackgroundRes = wheelBackgroundRes;
	}

	protected void wheelItemSelectDrawableRes(int wheelItemSelectDrawableRes) {
		m_wheelItemSelectDrawableRes = wheelItemSelectDrawableRes;
	}

	protected int textFieldsCount() {
		return m_textFieldsCount;
	}

	protected List<TextView> textViews() {
		return m_textViews;
	}

	protected Drawable centerDrawable() {
		return m_centerDrawable;
	}

	protected int textSize() {
		return m_textSize;
	}

	/**
	 * Initializes class data
	 * 
	 * @param context
	 *            the context
	 */
	protected void init(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		m_touchSlop = configuration.getScaledTouchSlop();
		m_minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		// Caps fling speed at one sixth of the platform maximum, which limits how far a single
		// fling can travel.
		m_maximumVelocity = configuration.getScaledMaximumFlingVelocity() / 6;

		// Must run before initResourcesIfNecessary below, because the paints, centre drawable and
		// shadows are built from the text size, resource ids and colours set here.
		initResources(context.getResources());

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as the ScrollView's single child.
		m_container = (LinearLayout)inflater.inflate(R.layout.wheel_container, null, false);

		setFocusable(false);
		setFadingEdgeLength(0);
		addView(m_container);

		setVerticalScrollBarEnabled(false);
		initResourcesIfNecessary();
		setFillViewport(true);
	}

	protected void initResources(Resources res) {
		textSize((int)res.getDimension(R.dimen.wheel_text_size));
		m_addItemsSpace = (int)res.getDimension(R.dimen.wheel_add_item_space);
		m_padding = (int)res.getDimension(R.dimen.wheel_padding);
		m_labelOffset = (int)res.getDimension(R.dimen.wheel_label_offset);
		// Three stops spread evenly, so each shadow fades from the start colour to the end colour
		// over its first half and stays flat for the rest.
		m_shadowColors = new int[] {
				res.getColor(R.color.wheel_shadow_gradient_start),
				res.getColor(R.color.wheel_shadow_gradient_end),
		        res.getColor(R.color.wheel_shadow_gradient_end)
		};
		wheelBackgroundRes(R.drawable.wheel_bg);
		wheelItemSelectDrawableRes(R.drawable.wheel_val);
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new height changes the resting offset, so the views are refilled from the adapter and
		// the scroll is re-centred.
		centerAndPopulate();
	}

	private void initLayout() {
		m_container.removeAllViews();
		m_textViews.clear();
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Two more than the visible count, so a row is available above and below while the wheel
		// sits between items.
		m_textFieldsCount = m_visibleItems + 2;
		for (int i = 0; i < m_textFieldsCount; i++) {
			addAndInitTextView(createTextView(inflater));
		}
	}

	protected TextView createTextView(LayoutInflater inflater) {
		return (TextView)inflater.inflate(R.layout.wheel_item, null, false);
	}

	protected void addAndInitTextView(TextView tv) {
		m_textViews.add(tv);
		// Copies the value paint's settings into the view's own paint, so each text view starts
		// with the same size, flags, shadow and colour.
		tv.getPaint().set(m_valuePaint);
		m_container.addView(tv);
	}

	public void applyTextColor(int textColor) {
		for (TextView tv : m_textViews) {
			tv.setTextColor(textColor);
		}
	}

	/**
	 * Gets wheel adapter
	 * 
	 * @return the adapter
	 */
	public IWheelAdapter getAdapter() {
		return m_adapter;
	}

	/**
	 * Sets wheel adapter
	 * 
	 * @param adapter
	 *            the new wheel adapter
	 */
	public void setAdapter(IWheelAdapter adapter) {
		m_adapter = adapter;
		// Only redraws; the text views keep their old texts until shiftAndPopulate runs, for
		// example through centerAndPopulate.
		invalidate();
	}

	/**
	 * Gets count of visible items
	 * 
	 * @return the count of visible items
	 */
	public int getVisibleItems() {
		return m_visibleItems;
	}

	/**
	 * Sets count of visible items
	 * 
	 * @param count
	 *            the new count
	 */
	public void setVisibleItems(int count) {
		m_visibleItems = count;
		// Rebuilds all text views, discarding previous ones and their texts.
		initLayout();
		invalidate();
	}

	/**
	 * Gets label
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return m_label;
	}

	/**
	 * Adds wheel changing listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Removes wheel changing listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	/**
	 * Notifies changing listeners
	 * 
	 * @param oldValue
	 *            the old wheel value
	 * @param newValue
	 *            the new wheel value
	 */
	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Adds wheel scrolling listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		m_scrollingListeners.add(listener);
	}

	/**
	 * Removes wheel scrolling listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeScrollingListener(OnWheelScrollListener listener) {
		m_scrollingListeners.remove(listener);
	}

	/**
	 * Notifies listeners about starting scrolling
	 */
	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : m_scrollingListeners) {
			listener.onScrollStarts(this);
		}
	}

	/**
	 * Notifies listeners about ending scrolling
	 */
	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : m_scrollingListeners) {
			listener.onScrollEnds(this);
		}
	}

	/**
	 * Sets current value
	 * 
	 * @param index
	 *            the item index
	 */
	public void setCurrentItem(int index) {
		// Needs a non-null adapter. Listeners are told only about a real change, and the text
		// views are not refilled here.
		if (index != m_adapter.currentItem()) {
			int old = m_adapter.currentItem();
			m_adapter.currentItem(index);
			notifyChangingListeners(old, index);
		}
	}

	private void initResourcesIfNecessary() {
		if (m_itemsPaint == null) {
			m_itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			m_itemsPaint.setTextSize(m_textSize);
		}

		if (m_valuePaint == null) {
			m_valuePaint = createValueTextPaint(m_textSize);
		}

		if (m_centerDrawable == null) {
			m_centerDrawable = getContext().getResources().getDrawable(m_wheelItemSelectDrawableRes);
		}

		if (m_topShadow == null) {
			m_topShadow = new GradientDrawable(Orientation.TOP_BOTTOM, m_shadowColors);
		}

		if (m_bottomShadow == null) {
			m_bottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, m_shadowColors);
		}

		// Integer.MAX_VALUE in m_wheelBackgroundRes means no background resource is applied.
		if (m_wheelBackgroundRes != Integer.MAX_VALUE) setBackgroundResource(m_wheelBackgroundRes);
	}

	private int getDesiredHeight() {
		// Reads the first text view, so the container must already hold text views; this is the
		// only place m_itemHeight is assigned.
		m_itemHeight = m_container.getChildAt(0).getMeasuredHeight();
		return Math.max(m_itemHeight * m_visibleItems, getSuggestedMinimumHeight());
	}

	/**
	 * Returns the max length against all the visible options.
	 *
	 */
	private int getMaxTextLength() {
		int maxLength = 0;
		IWheelAdapter adapter = getAdapter();
		if (adapter != null) {
			// A positive adapter maximum is used as is; zero or less falls back to scanning nearby
			// items.
			maxLength = adapter.getMaximumLength();
			if (maxLength <= 0) {
				maxLength = 0;
				String maxValue = null;
				// find the value with maximum length
				int addItems = m_visibleItems / 2;
				int currentItem = adapter.currentItem();
				// Scans from half the visible count below the current item up to a full visible
				// count above it, clipped to the item range; for 5 visible items, current item 10
				// and 100 items it checks items 8 to 14.
				for (int i = Math.max(currentItem - addItems, 0); i < Math.min(currentItem + m_visibleItems, adapter.getItemsCount()); i++) {
					String value = adapter.getItem(i);
					if (value != null && (maxValue == null || maxValue.length() < value.length())) {
						maxValue = value;
					}
				}
				if (maxValue != null) maxLength = maxValue.length();
			}
		}
		return maxLength;
	}

	private int calculateLayoutWidth(int widthSize, int mode) {
		initResourcesIfNecessary();

		int width;
		// get the width of biggest item
		int maxLength = getMaxTextLength();
		if (maxLength > 0) {
			// Width is estimated as the widest text's character count times the width of the digit
			// "0", rounded up.
			float oneCharWidth = FloatMath.ceil(Layout.getDesiredWidth("0", m_itemsPaint));
			m_itemsWidth = (int)(maxLength * oneCharWidth);
		} else {
			m_itemsWidth = 0;
		}

		m_itemsWidth += m_addItemsSpace; // make it some more

		m_labelWidth = 0;
		if (m_label != null && m_label.length() > 0) {
			// label width
			m_labelWidth = (int)FloatMath.ceil(Layout.getDesiredWidth(m_label, m_valuePaint));
		}

		boolean recalculate = false;
		// In EXACTLY mode, and in AT_MOST mode when the natural width does not fit, the item and
		// label widths are rescaled to the space actually given.
		if (mode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.
			width = widthSize;
			recalculate = true;
		} else {
			width = m_itemsWidth + m_labelWidth + 2 * m_padding;
			if (m_labelWidth > 0) {
				width += m_labelOffset;
			}

			// Check against our minimum width
			width = Math.max(width, getSuggestedMinimumWidth());

			if (mode == MeasureSpec.AT_MOST && widthSize < width) {
				width = widthSize;
				recalculate = true;
			}
		}

		if (recalculate) {
			// split the available width between the items and the label
			int pureWidth = width - m_labelOffset - 2 * m_padding;
			if (pureWidth <= 0) {
				m_labelWidth = m_itemsWidth = 0;
			}
			if (m_labelWidth > 0) {
				// Splits the space in proportion to the natural widths; with width 150, label
				// offset 10, padding 5, items 120 and label 60, the space is 130, items become
				// 120*130/180 = 86 and the label gets 44.
				double newWidthItems = (double)m_itemsWidth * pureWidth / (m_itemsWidth + m_labelWidth);
				m_itemsWidth = (int)newWidthItems;
				m_labelWidth = pureWidth - m_itemsWidth;
			} else {
				// With no label, the label gap is given to the items.
				m_itemsWidth = pureWidth + m_labelOffset;
			}
		}

		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = calculateLayoutWidth(widthSize, widthMode);
		// The container is then measured at exactly this width, so the text views always fill the
		// chosen width.
		m_container.setMinimumWidth(width);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		measureChild(m_container, widthMeasureSpec, heightMeasureSpec);

		int height;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Natural height is one row per visible item; the two extra rows stay hidden by
			// scrolling.
			height = getDesiredHeight();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCenterRect(canvas);
		drawShadows(canvas);
	}

	/**
	 * Draws shadows on top and bottom of control
	 * 
	 * @param canvas
	 *            the canvas for drawing
	 */
	protected void drawShadows(Canvas canvas) {
		int sy = getScrollY();
		// The canvas is in scrolled content coordinates, so adding the scroll offset keeps each
		// shadow one row tall at the top and bottom of the visible area.
		m_topShadow.setBounds(0, sy, getWidth(), m_itemHeight + sy);
		m_topShadow.draw(canvas);

		m_bottomShadow.setBounds(0, getHeight() + sy - m_itemHeight, getWidth(), getHeight() + sy);
		m_bottomShadow.draw(canvas);
	}

	/**
	 * Draws rect for current value
	 * 
	 * @param canvas
	 *            the canvas for drawing
	 */
	protected void drawCenterRect(Canvas canvas) {
		int sy = getScrollY();
		int center = getHeight() / 2;
		int offset = m_itemHeight / 2;
		// A one-row-tall band centred on the view marks the selected item, offset by the scroll so
		// it stays fixed on screen.
		m_centerDrawable.setBounds(0, center - offset + sy, getWidth(), center + offset + sy);
		m_centerDrawable.draw(canvas);
	}

	/**
	 * Scroll the text if the difference between start and current drag is high enough.
	 *
	 * @param deltaY
	 */
	private boolean startScrollIfNeeded(int deltaY) {
		final int absDeltaY = Math.abs(deltaY);
		// Movements within the platform touch slop are treated as jitter and do not start a
		// scroll.
		final boolean didDrag = absDeltaY > m_touchSlop;

		if (didDrag) {
			m_touchMode = TOUCH_MODE_SCROLL;
			// Remembers the slop distance so later moves subtract it and the wheel does not jump
			// by that amount when scrolling begins.
			m_motionCorrection = deltaY;
			reportScrollStateChange(1);
			// Stops parent views from taking over the gesture once the wheel is scrolling.
			requestDisallowInterceptTouchEvent(true);
		}
		return didDrag;
	}

	/**
	 * Acts only on a state change; states 1 and 2 are just recorded, while a change to 0 performs
	 * the snap below.
	 */
	private void reportScrollStateChange(int newState) {
		if (newState != m_lastScrollState) {
			if (newState == 0) {
				int distance = Math.abs(getScrollY() - m_origLocation);
				// Past half a row, the wheel commits to the neighbouring item; with row height 40,
				// resting offset 40 and scroll 15, distance is 25, dir is +1, the current item
				// moves up by one and the scroll is set to 55, which is the same picture.
				if (distance > m_itemHeight >> 1) {
					int dir = getScrollY() > m_origLocation ? -1 : 1;
					int itemsScrolled = dir;
					int px = (m_itemHeight - distance) * dir;
					shiftAndPopulate(px, itemsScrolled);
				}
				// Listeners receive 0 and 0 here rather than the actual old and new items.
				notifyChangingListeners(0, 0);
				// Animates the remaining distance back to the resting offset, 15 pixels in the
				// example above.
				smoothScrollTo(0, m_origLocation);
			}

			m_lastScrollState = newState;
		}
	}

	/**
	 * Returns the constant's name for the current touch mode, or an empty string for an unknown
	 * mode.
	 */
	private String getTouchModeString() {
		String mode = "";
		switch (m_touchMode) {
		case TOUCH_MODE_REST:
			mode = "TOUCH_MODE_REST";
			break;
		case TOUCH_MODE_DOWN:
			mode = "TOUCH_MODE_DOWN";
			break;
		case TOUCH_MODE_TAP:
			mode = "TOUCH_MODE_TAP";
			break;
		case TOUCH_MODE_DONE_WAITING:
			mode = "TOUCH_MODE_DONE_WAITING";
			break;
		case TOUCH_MODE_SCROLL:
			mode = "TOUCH_MODE_SCROLL";
			break;
		case TOUCH_MODE_FLING:
			mode = "TOUCH_MODE_FLING";
			break;
		}
		return mode;
	}

	private void trackMotionScroll(int deltaY, int incrementalDeltaY) {
		// A finger moving down gives a positive delta, which lowers the scroll offset and moves
		// the content down.
		final int offset = getScrollY() - incrementalDeltaY;
		// At the first item the offset may not rise past the resting point, and at the last item
		// it may not fall below it, so the wheel stays pinned there.
		if ((m_adapter.currentItem() == 0 && offset > m_origLocation) || (m_adapter.currentItem() == m_adapter.getItemsCount() - 1 && offset < m_origLocation)) {
			scrollTo(0, m_origLocation);
		} else {
			int location = m_origLocation - offset;

			// Within one row of the resting offset the view just scrolls; farther out, the items
			// are shifted instead.
			if (offset < m_origLocation + m_itemHeight && offset >= m_origLocation - m_itemHeight) {
				scrollTo(0, offset);
			} else {
				// Truncating division splits the distance into whole rows and a remainder; with
				// row height 40, resting offset 40 and offset -5, location is 45, so the current
				// item moves by +1 and the scroll ends at 40 - 5 = 35.
				int px = location % m_itemHeight;
				int items = location / m_itemHeight;
				shiftAndPopulate(-px, items);
			}
		}
	}

	/**
	 * Also used on size changes: stops any pending fling frame, ends the fling (which may snap),
	 * then refills all views and returns to the resting offset.
	 */
	public void centerAndPopulate() {
		// cancel scrolling
		if (m_flingRunnable != null) {
			final Handler handler = getHandler();
			if (handler != null) handler.removeCallbacks(m_flingRunnable);
			m_flingRunnable.endFling();
		}

		shiftAndPopulate(0, 0);
	}

	private void shiftAndPopulate(int pixelsOffset, int scrolledItems) {
		// Centres the full column of rows in the view; 7 rows of 40 pixels in a 200-pixel view
		// give an offset of 40, which puts the middle row's centre at 100.
		m_origLocation = (m_itemHeight * m_textFieldsCount - getHeight()) / 2;

		int fromIndex = 0;
		int toIndex = m_textFieldsCount;
		if (scrolledItems != 0) {
			// The requested move is clamped through NumberUtils.limit, so realShift can be smaller
			// than scrolledItems near either end.
			final int newCurrentItem = NumberUtils.limit(m_adapter.currentItem() + scrolledItems, 0, m_adapter.getItemsCount());
			final int realShift = newCurrentItem - m_adapter.currentItem();
			m_adapter.currentItem(newCurrentItem);

			if (realShift > 0) { // need to shift up
				// move data up
				toIndex = Math.min(realShift, m_textFieldsCount);
				// Moving the current item up by s means view i now shows what view i - s showed,
				// so texts are copied from the bottom up to avoid overwriting sources; views 0 to
				// s-1 are left for the refill loop.
				for (int i = m_textFieldsCount - 1; i >= toIndex; i--) {
					TextView textField = m_textViews.get(i);
					final CharSequence prev = textField.getText();
					final CharSequence newText = m_textViews.get(i - realShift).getText();
					textField.setText(newText);
					if (BuildId.IS_TABLET) {
						adjustTextSize(textField, prev, newText);
					}
					else {
						textField.requestLayout();
					}
				}
			} else
			if (realShift < 0) { // need to shift down
				// move data down
				fromIndex = Math.max(0, m_textFieldsCount + realShift);
				// Mirror case: view i takes the text of view i + |s|, copied top down, and the
				// last |s| views are refilled below.
				for (int i = 0; i < fromIndex; i++) {
					TextView textField = m_textViews.get(i);
					final CharSequence prev = textField.getText();
					final CharSequence newText = m_textViews.get(i - realShift).getText();
					textField.setText(newText);
					if (BuildId.IS_TABLET) {
						adjustTextSize(textField, prev, newText);
					}
					else {
						textField.requestLayout();
					}
				}
			}
		}

		// new values
		final int curItem = m_adapter.currentItem();
		final int middleIndex = calculateCurrentItemShiftToBottom();
		for (int i = fromIndex; i < toIndex; i++) {
			// Maps view i to item curItem + middleIndex - i; with 7 views and current item 10, the
			// views show 13 down to 7, and indexes outside the adapter show an empty string.
			int j = curItem - i + middleIndex;
			String text;
			if (j >= 0 && j < m_adapter.getItemsCount()) {
				text = m_adapter.getItem(j);
			} else {
				text = "";
			}

			TextView textField = m_textViews.get(i);
			CharSequence prev = textField.getText();
			textField.setText(text);
			// On tablets only changed texts are refitted; elsewhere each changed view is laid out
			// again.
			if (BuildId.IS_TABLET) {
				adjustTextSize(textField, prev, text);
			}
			else {
				textField.requestLayout();
			}
		}

		// Keeps any leftover pixel offset so the visible picture does not jump when texts are
		// moved between views.
		scrollTo(0, m_origLocation + pixelsOffset);
	}

	/**
	 * Index of the text view that shows the current item; by default the middle one.
	 */
	protected int calculateCurrentItemShiftToBottom() {
		return m_textFieldsCount / 2;
	}

	private void adjustTextSize(TextView tv, CharSequence prev, CharSequence newText) {
		// Texts that did not change keep their current size.
		if (!prev.equals(newText)) {
			int controlWidth = tv.getWidth();
			if(controlWidth > 15) {
				// The paint is reset to the base size first, so each fit starts from the same
				// size; views 15 pixels wide or narrower are left blank.
				tv.getPaint().setTextSize(m_textSize);
				BaseUIUtil.adjustText(tv, newText, controlWidth - 15);
			} else {
				tv.setText("");
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		final int action = ev.getAction();
		final int y = (int)ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a fling keeps the fling's mode, so onTouchEvent can catch the fling.
			if (m_touchMode != TOUCH_MODE_FLING) {
				m_motionY = y;
				m_touchMode = TOUCH_MODE_DOWN;
			}
			// Integer.MIN_VALUE marks that no move has been tracked yet in this gesture.
			m_lastY = Integer.MIN_VALUE;
			break;
		case MotionEvent.ACTION_MOVE:
			switch (m_touchMode) {
			case TOUCH_MODE_DOWN:
				int deltaY = y - m_motionY;
				if (startScrollIfNeeded(deltaY)) {
					intercepted = true;
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			m_touchMode = TOUCH_MODE_REST;
			// Lifting the finger returns the wheel to idle, which snaps it to the nearest item.
			reportScrollStateChange(0);
			break;
		}

		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;

		final int action = ev.getAction();

		final int x = (int)ev.getX();
		final int y = (int)ev.getY();

		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}

		m_velocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (m_touchMode != TOUCH_MODE_FLING) {
				m_touchMode = TOUCH_MODE_DOWN;
				if (m_pendingCheckForTap == null) {
					m_pendingCheckForTap = new CheckForTap();
				}
				// After the tap timeout CheckForTap moves a still-resting touch on, unless a
				// scroll has started first.
				postDelayed(m_pendingCheckForTap, ViewConfiguration.getTapTimeout());
			} else {
				final int edgeFlags = ev.getEdgeFlags();
				// A touch on a screen edge during a fling is ignored and the fling continues.
				if (edgeFlags != 0) return handled;

				// Catching a fling turns it straight into a drag; the fling's run loop then stops
				// because the mode is no longer FLING.
				m_touchMode = TOUCH_MODE_SCROLL;
				m_motionCorrection = 0;
				reportScrollStateChange(1);
			}

			m_motionY = y;
			m_lastY = Integer.MIN_VALUE;
			break;
		case MotionEvent.ACTION_MOVE: {
			int deltaY = y - m_motionY;
			switch (m_touchMode) {
			case TOUCH_MODE_DOWN:
			case TOUCH_MODE_TAP:
			case TOUCH_MODE_DONE_WAITING:
				handled = startScrollIfNeeded(deltaY);
				break;
			case TOUCH_MODE_SCROLL:
				if (y != m_lastY) {
					// Removes the slop captured when the scroll started, so motion is measured
					// from the point where scrolling began.
					deltaY -= m_motionCorrection;

					// The first tracked move uses the corrected total delta; later moves use only
					// the change since the previous move event.
					int incrementalDeltaY = m_lastY != Integer.MIN_VALUE ? y - m_lastY : deltaY;
					trackMotionScroll(deltaY, incrementalDeltaY);

					m_lastY = y;
					handled = true;
				}
				break;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			switch (m_touchMode) {
			case TOUCH_MODE_DOWN:
			case TOUCH_MODE_TAP:
			case TOUCH_MODE_DONE_WAITING:
				m_touchMode = TOUCH_MODE_REST;
				break;
			case TOUCH_MODE_SCROLL:
				final VelocityTracker velocityTracker = m_velocityTracker;
				// Velocity in pixels per second, capped at the reduced maximum from init.
				velocityTracker.computeCurrentVelocity(1000, m_maximumVelocity);
				int initialVelocity = (int)velocityTracker.getYVelocity();

				if (Math.abs(initialVelocity) > m_minimumVelocity) {
					if (m_flingRunnable == null) {
						m_flingRunnable = new FlingRunnable();
					}

					// The sign is flipped because the fling works in scroll direction, the reverse
					// of finger direction.
					m_flingRunnable.start(-initialVelocity);
					reportScrollStateChange(2);
				} else {
					m_touchMode = TOUCH_MODE_REST;
					reportScrollStateChange(0);
				}

				break;
			}

			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			if (m_velocityTracker != null) {
				m_velocityTracker.recycle();
				m_velocityTracker = null;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			m_touchMode = TOUCH_MODE_REST;
			if (m_velocityTracker != null) {
				m_velocityTracker.recycle();
				m_velocityTracker = null;
			}
			break;
		}
		}

		// Touches are always consumed, except for edge touches during a fling.
		return true;
	}

	protected TextPaint createValueTextPaint(int textSize) {
		TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setShadowLayer(.5f, .0f, .5f, Color.WHITE);
		valuePaint.setColor(TwsColor.BLACK);
		return valuePaint;
	}

	private class PerformClick extends WindowRunnable implements Runnable {
		int mClickMotionPosition;

		@Override
		public void run() {
		}
	}

	final class CheckForTap implements Runnable {
		@Override
		public void run() {
			if (m_touchMode == TOUCH_MODE_DOWN) {
				m_touchMode = TOUCH_MODE_TAP;
				m_touchMode = TOUCH_MODE_DONE_WAITING;
			}
		}
	}

	/**
	 * Remembers the view's window attach count; sameWindow is true only while the view has window
	 * focus and has not been attached again since then.
	 */
	private class WindowRunnable {
		private int mOriginalAttachCount;

		public void rememberWindowAttachCount() {
			mOriginalAttachCount = getWindowAttachCount();
		}

		public boolean sameWindow() {
			return hasWindowFocus() && getWindowAttachCount() == mOriginalAttachCount;
		}
	}

	/**
	 * Replays a Scroller fling one frame at a time, feeding each frame's movement to
	 * trackMotionScroll as if it were a drag.
	 */
	private class FlingRunnable implements Runnable {
		private Scroller mScroller;

		/**
		 * Tracks the y values in the fling.
		 */
		private int mLastFlingY;

		public FlingRunnable() {
			mScroller = new Scroller(getContext());
		}

		public void start(int velocity) {
			// Starts at the far end of the 0 to Integer.MAX_VALUE range when moving downward, so
			// the scroller never reaches a bound in the direction of travel.
			int initialY = velocity < 0 ? Integer.MAX_VALUE : 0;
			mLastFlingY = initialY;
			mScroller.fling(0, initialY, 0,
					velocity,
					0, Integer.MAX_VALUE,
					0, Integer.MAX_VALUE);
			// The mode must be FLING before the first frame runs, because run stops as soon as the
			// mode changes.
			m_touchMode = TOUCH_MODE_FLING;
			WheelView.this.post(this);
		}

		private void endFling() {
			m_touchMode = TOUCH_MODE_REST;
			reportScrollStateChange(0);
		}

		@Override
		public void run() {
			// A new touch or centerAndPopulate changes the mode, which stops the frame loop
			// without another post.
			if (m_touchMode != TOUCH_MODE_FLING) {
				return;
			}

			final Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			final int y = scroller.getCurrY();

			// Flip sign to convert finger direction to wheel items direction
			int delta = mLastFlingY - y;

			// Pretend that each frame of a fling scroll is a touch scroll,
			// limited to the view height per frame
			if (delta > 0) {
				delta = Math.min(getHeight(), delta);
			} else {
				delta = Math.max(-getHeight(), delta);
			}

			// Passed as the incremental delta, so each frame moves the scroll offset by this
			// amount from where it is now.
			trackMotionScroll(delta, delta);

			if (more) {
				invalidate();
				mLastFlingY = y;
				WheelView.this.post(this);
			} else {
				// When the scroller finishes, the wheel returns to idle, which snaps it to the
				// nearest item.
				endFling();
			}
		}
	}
}
