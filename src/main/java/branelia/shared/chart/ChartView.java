/*
 * Displays a rendered chart bitmap and, when enabled, draws a crosshair over it after a press is
 * held. A press outside the volume pane schedules a task; if the finger stays down for
 * CROSS_DELAY, the crosshair appears, its balloon fades in and the nearest XScroll ancestor stops
 * scrolling. Each move redraws the crosshair through the ChartPainter given to setBitmap. A
 * release before the delay counts as a click. The view recycles replaced or hidden bitmaps unless
 * recycleBitmap(false) was called.
 */
package branelia.shared.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import build.BuildId;

import chart.ChartPaintSettings;

import control.Control;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class ChartView extends ImageView {
	private static final int CHART_FONT = (int)L.getDimension(R.dimen.chart_font_size);
	private static final long CROSS_DELAY = 300; // millis
	/**
	 * Scaled by the display density; at density 2 the cross is drawn 180 px above the touch point.
	 */
	private static final int CROSS_Y_SHIFT = 90; // density-independent pixels to shift the cross up
	private final boolean m_fullScreen;

	private boolean m_supportCrossHair;
	private ChartPainter m_chartPainter;
	private Runnable m_appearRunnable;
	private Animation m_balloonAnimation;
	private Bitmap m_bitmap;
	private boolean m_recycle = true;
	private AppearAnimation m_appearAnimation;
	/**
	 * -1 means no balloon position has been painted yet for the current press.
	 */
	private int m_balloonX;
	private float m_balloonOpacity;
	/**
	 * Float.MAX_VALUE in either coordinate means there is no touch position to draw.
	 */
	private float m_X = Float.MAX_VALUE;
	private float m_Y = Float.MAX_VALUE;
	private boolean m_showCross;
	/**
	 * Set after the first drawing failure, so a failure that repeats on every frame is logged only
	 * once.
	 */
	private boolean m_errorOnDraw;
 	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_fullScreen = false;
		init();
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_fullScreen = false;
		init();
	}
	
	public ChartView(Context context, boolean fullScreen ) {
		super(context);
		setClickable( true);
		setFocusable( true);
		m_fullScreen = fullScreen;
		init();
	}

	public void recycleBitmap( boolean v) {
		m_recycle = v;
	}
	
	public void supportCrossHair(boolean b) {
		m_supportCrossHair = b;
	}

	public Bitmap bitmap() {
		return m_bitmap;
	}

	private void init() {
		setScaleType( ScaleType.CENTER);
	}
	
	public void setBitmap(Bitmap bitmap, ChartPainter chartPainter) {
		m_chartPainter = chartPainter;
		setImageBitmap( bitmap);
		Bitmap old = m_bitmap;
		m_bitmap = bitmap;
		requestLayout();
		if (Control.logAll()) S.log("New bitmap set "+bitmap,true);
		// The old bitmap is recycled only when recycling is on and it is a different object, so
		// setting the same bitmap again keeps it usable.
		if (m_recycle && old != null && !old.equals(bitmap)) {
			if (Control.logAll()) S.log("Old bitmap recycled "+old,true);
			old.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			if (m_supportCrossHair && m_showCross) {
				if (m_chartPainter != null
						&& m_bitmap != null
						&& m_X != Float.MAX_VALUE
						&& m_Y != Float.MAX_VALUE) {
					// The crosshair is painted in bitmap coordinates over the whole bitmap, so the
					// painter supplied with it must match that bitmap.
					ChartPaintSettings s = new ChartPaintSettings(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight(), false, false, m_chartPainter.chartType());
					s.onlyXCross(true);
					s.xCross((int) m_X);
					s.yCross((int) (m_Y - CROSS_Y_SHIFT * BaseUIUtil.density()));
					int balloonXIn = m_balloonX;
					s.xCrossBalloon(m_balloonX);
					s.xCrossBalloonOpacity(m_balloonOpacity);
					m_chartPainter.paint(canvas, s, CHART_FONT, build.BuildId.IS_TABLET? ChartLookAndFeel.CROSSHAIR_BLACK_TRANSPARENT : ChartLookAndFeel.CROSSHAIR_TRANSPARENT, true, m_fullScreen);
					// The painter may move the balloon. On the first paint of a press the new
					// position is taken at once; later changes slide the balloon there, but only
					// when no animation is already running.
					int balloonXOut = s.xCrossBalloon();
					if (balloonXIn == -1) {
						m_balloonX = balloonXOut;
					} else if (balloonXIn != balloonXOut && getAnimation() == null) {
						m_balloonAnimation = new BalloonAnimation(balloonXIn,
								balloonXOut);
						startAnimation(m_balloonAnimation);
					}
				}
			}
		} catch (Throwable e) {
            if (!m_errorOnDraw) {
                S.err("Failed to draw chart: " + e, e);
            }
            m_errorOnDraw = true;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding with GONE releases the bitmap, so a chart must be set again with setBitmap before
		// it shows.
		if (GONE == visibility && m_bitmap != null) {
			if (Control.logAll()) S.log("Chart view GONE recycle:"+m_recycle,true);
			if (m_recycle) {
				m_bitmap.recycle();
			}
			m_bitmap = null;
			setImageBitmap(null);
		}
	}

	void destroy() {
		if (m_bitmap != null) {
			if (Control.logAll()) S.log("Chart view destroy recycle:"+m_recycle,true);
			if (m_recycle) {
				m_bitmap.recycle();
			}
			m_bitmap = null;
		}
		stopRunningAnimations();
		removeRunnable();
		m_chartPainter = null;
		setImageBitmap( null );
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With the crosshair enabled, every event is consumed and true is returned, except for the
		// DOWN cases that fall back to default handling.
		boolean result = true;
		if (!m_supportCrossHair) {
			result = super.onTouchEvent(event);
		} else {
			final float y = event.getY();
			final int action = event.getAction();
			final boolean up = action == MotionEvent.ACTION_UP;
			if (action == MotionEvent.ACTION_DOWN) {
				// Without a painter from setBitmap the press gets default handling. volumeHeight is
				// -1 when there is no volume pane. Presses inside the bottom volume pane get default handling.
				if (m_chartPainter == null) {
					return super.onTouchEvent(event);
				}
				int volumeHeight = m_chartPainter.volumeHeight();
				int height = getHeight();
				if (volumeHeight == -1 || y <= (height - volumeHeight)) {
					// Scrolling stays allowed until the delayed task shows the cross, so a quick
					// drag still scrolls the parent.
					stopScroll(false);
					m_balloonX = -1;
					m_appearRunnable = new Runnable() {
						@Override
						public void run() {
							m_appearRunnable = null;
							m_showCross = true;
							stopScroll(true);
							m_balloonOpacity = 0;
							m_appearAnimation = new AppearAnimation();
							startAnimation(m_appearAnimation);
						}
					};
					getHandler().postDelayed(m_appearRunnable, CROSS_DELAY);
				} else {
					return super.onTouchEvent(event);
				}
			} else if (action == MotionEvent.ACTION_CANCEL || up) {
				stopScroll(false);
				m_showCross = false;
				stopRunningAnimations();
				boolean removed = removeRunnable();
				// The task was still pending, so the press ended before CROSS_DELAY and is treated
				// as a click.
				if (removed && up) {
					performClick();
				}
				m_X = Float.MAX_VALUE;
				m_Y = Float.MAX_VALUE;
			}
			// Every event updates the touch position, and the redraw uses it only while the cross
			// is shown.
			m_X = event.getX();
			m_Y = y;
			invalidate();
		}
		return result;
	}

	/**
	 * Fades the balloon in by raising its opacity linearly from 0 to 1 over one second.
	 */
	class AppearAnimation extends Animation implements Animation.AnimationListener {
		public AppearAnimation() {
			setDuration(1000);
			setInterpolator(new LinearInterpolator());
			setAnimationListener(this);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			m_balloonOpacity = interpolatedTime;
			invalidate();
		}
		@Override public void onAnimationStart(Animation animation) {}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public boolean willChangeBounds() { return false; }
		@Override public boolean willChangeTransformationMatrix() { return false; }
		@Override public void onAnimationEnd(Animation animation) {
			m_appearAnimation = null;
		}
	}

	/**
	 * Slides the balloon linearly from its old x to its new x over 500 ms; from 100 to 200 it is
	 * at 150 halfway through.
	 */
	class BalloonAnimation extends Animation implements Animation.AnimationListener {
		private final int m_delta;
		private final int m_pos;
		public BalloonAnimation(int fromX, int toX) {
			super();
			m_pos = fromX;
			m_delta = toX - fromX;
			setDuration(500);
			setInterpolator(new LinearInterpolator());
			setAnimationListener(this);
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			int pos = m_pos + (int)(m_delta * interpolatedTime);
			if (pos != m_balloonX) {
				m_balloonX = pos;
				invalidate();
			}
		}
		@Override public void onAnimationStart(Animation animation) {}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public boolean willChangeBounds() { return false; }
		@Override public boolean willChangeTransformationMatrix() { return false; }
		@Override public void onAnimationEnd(Animation animation) {
			m_balloonAnimation = null;
		}
	}

	/**
	 * A duration of 0 ends the animations at once, and clearing the references lets the next press
	 * start fresh ones.
	 */
	private void stopRunningAnimations() {
		if (m_balloonAnimation != null) {
			m_balloonAnimation.setDuration(0);
			m_balloonAnimation = null;
		}
		if (m_appearAnimation != null) {
			m_appearAnimation.setDuration(0);
			m_appearAnimation = null;
		}
		clearAnimation();
	}

	/**
	 * Returns true only when the delayed crosshair task was still pending and has now been
	 * cancelled.
	 */
	private boolean removeRunnable() {
		boolean removed = false;
		if (m_appearRunnable != null) {
			getHandler().removeCallbacks(m_appearRunnable);
			m_appearRunnable = null;
			removed = true;
		}
		return removed;
	}

	private void stopScroll( boolean stop ) {
		stopScroll( XScroll.USER_SCROLLING, stop);
	}

	/**
	 * Walks up the parents and acts only on the first XScroll it finds; with no such ancestor it
	 * does nothing.
	 */
	public void stopScroll( long scrollingMask, boolean stop ) {
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent instanceof XScroll) {
				XScroll xScroll = (XScroll) parent;
				if (stop) {
					xScroll.stopScroll( scrollingMask);
				} else {
					xScroll.allowScroll( scrollingMask);
				}
				break;
			} else {
				parent = parent.getParent();
			}
		}
	}
}
