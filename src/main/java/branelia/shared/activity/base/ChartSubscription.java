/*
 * Manages one chart for a contract: it builds the request key, fetches time series data, renders
 * it on a background thread and passes bitmaps or status text to a delegate paint callback
 * supplied by the bound activity. getTimeSeriesKey turns saved Config settings and the contract's
 * chart capabilities into a TimeSeriesKey. subscribeToChart saves those settings, then on the
 * AWorker queue either redraws cached data or requests new data through control.
 * TimeSeriesDataProcessor and the bitmap thread report back through queued tasks that drop any
 * result whose key no longer equals m_chartKey. requestStudiesSettings separately fetches study
 * configuration, showing a cancellable hourglass if the reply is slow.
 */
package branelia.shared.activity.base;

import android.app.Activity;
import android.graphics.Bitmap;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.StudiesSettings;
import chart.TimeSeriesKey;

import connect.IServiceListener;

import contract.ConidEx;

import control.Control;
import control.Record;

import history.ITimeSeriesDataProcessor;
import history.TimeSeriesData;

import java.util.Timer;
import java.util.TimerTask;

import branelia.shared.R;
import branelia.shared.app.AWorker;
import branelia.shared.chart.ChartBitmapThread;
import branelia.shared.chart.ChartLookAndFeel;
import branelia.shared.chart.ChartPainter;
import branelia.shared.chart.ChartUtils;
import branelia.shared.chart.IChartPaintCallback;
import branelia.shared.chart.StudiesDialog;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;

import utils.ArString;
import utils.S;

public class ChartSubscription<T extends Activity>
	extends ChildSubscription<T,ConidEx,Record>
	implements IChartPaintCallback {
	/**
	 * Read from resources once at class load; the same size drives both the bitmap threads and the
	 * maximum bar count requested.
	 */
	private static final int CHART_FONT = (int) L.getDimension(R.dimen.chart_font_size);
	public static final String CHART_EMPTY_MESSAGE = L.getString(R.string.NO_CHART_AVAILABLE);

	/**
	 * Owner of the timer and hourglass states used while loading study settings; notified when the
	 * hourglass is removed.
	 */
	private final ParentSubscription m_parent;
	private final boolean m_fullScreen;

	/**
	 * Key of the chart currently shown or loading; every queued callback compares its own key
	 * against this one to discard stale results.
	 */
	private TimeSeriesKey m_chartKey;
	/**
	 * Last series received for m_chartKey; null while loading, after a failure, or after
	 * unsubscribe.
	 */
	private TimeSeriesData m_data;
	/**
	 * Status text shown instead of a bitmap (loading, failure or empty); null once data arrives or
	 * a bitmap is ready without error.
	 */
	private String m_message;
	/**
	 * When null, nothing is drawn, the size getters return 0 and isCallbackDestroyed reports true.
	 */
	private IChartPaintCallback m_delegate;
	/**
	 * Bitmap size used for the last render; unbind resets both to 0, so the next subscribeToChart
	 * with an equal key sees a size change and redraws.
	 */
	private int m_chartWidth;
	private int m_chartHeight;
	/**
	 * Only one render runs at a time: each path that starts a thread first calls
	 * stopThreadIfAlive.
	 */
	private ChartBitmapThread m_bitmapThread;

	protected static Control control() {
		return Control.instance();
	}

	public ChartSubscription(ParentSubscription parent, boolean fullScreen) {
		m_parent = parent;
		m_fullScreen = fullScreen;
	}

	/** This method should be used to bind new activity instance on the same view. */
	public void bind(final T activity) {
		// The delegate is swapped and the chart resubscribed on the worker queue; an activity that
		// is not an IChartActivity is ignored.
		AWorker.instance().addTask(new Runnable() {
			@Override public void run() {
				if (activity instanceof IChartActivity) {
					m_delegate = ((IChartActivity)activity).getChartPaintCallback();
					subscribeToChart();
				}
			}
		});
	}

	/** This method should be used to unbind activity instance before destroyed. */
	public void unbind(T activity) {
		// Cached data and key are kept, so rebinding can redraw without a new request.
		AWorker.instance().addTask(new Runnable() {
			@Override public void run() {
				m_delegate = null;
				m_chartHeight = 0;
				m_chartWidth = 0;
			}
		});
	}

	public void setDelegate(IChartPaintCallback delegate) {
		m_delegate = delegate;
	}

	@Override protected void doSubscribe() {
		subscribeToChart();
	}

	/**
	 * Clearing the key makes the next subscribeToChart take the reload branch and request fresh
	 * data.
	 */
	@Override protected void doUnubscribe(ConidEx conidEx) {
		AWorker.instance().addTask(new Runnable() {
			@Override public void run() {
				stopThreadIfAlive();
				m_chartKey = null;
				m_message = null;
				m_data = null;
			}
		});
	}

	public void clearCache() {
		// Clears the cache through the same path as unsubscribe but leaves ChildSubscription's
		// subscribed flag unchanged.
		doUnubscribe(key());
	}

	public TimeSeriesKey getTimeSeriesKey() {
		// params() must be set before this is called, since its security type and capabilities are
		// read unconditionally.
		String secType = params().secType();
		CapabilityRecords chartCapabilities = params().getChartCapabilities();

		String sChartType = Config.INSTANCE.chartType();
		String timePeriod = Config.INSTANCE.chartPeriod();
		String barSize = Config.INSTANCE.barSize();
		// ORTH is requested only when the user enabled it and the capabilities support it.
		boolean orth = Config.INSTANCE.chartORTH() && chartCapabilities.supportsORTH();
		boolean showIndicators = Config.INSTANCE.chartIndicators();
		boolean showAnnotations = Config.INSTANCE.chartAnnotations();

		String sourcePrice = chartCapabilities.getDefaultSourcePrice(secType);
		ArString studiesConfig = studiesConfig(secType);

		ChartType defaultChartType = chartCapabilities.lineAllowed(secType) ? ChartType.LINE : ChartType.BAR;
		// A missing or unknown saved chart type falls back to LINE when lines are allowed,
		// otherwise BAR.
		ChartType chartType = sChartType != null ? ChartType.getChartTypeByKey(sChartType) : defaultChartType;
		if (chartType == null) {
			chartType = defaultChartType;
		}

		// restore time period settings.
		ArString barSizeArs = chartCapabilities.getBarSizes(secType);
		ArString timePeriodArs = chartCapabilities.getChartPeriods(secType);

		boolean lineAllowed = chartCapabilities.lineAllowed(secType);
		// Bar charts are treated as available when more than one bar size exists or lines are not
		// allowed at all.
		boolean  chartSupport = barSizeArs.size() > 1 || !lineAllowed;
		// Bar-size mode: the period is dropped, LINE becomes BAR and an unknown saved bar size is
		// replaced by the first allowed one. For example, with lines not allowed and a saved size
		// missing from the list, the first size is used.
		if (!lineAllowed || (chartSupport && S.isNotNull(barSize))) {
			timePeriod = null;
			if (chartType  == ChartType.LINE) {
				chartType = ChartType.BAR;
			}
			if (S.isNull(barSize) || !barSizeArs.contains(barSize) ) {
				barSize = barSizeArs.getString(0);					
			}
		} else {
			// Period mode: the bar size is dropped and the saved period is kept only if it is
			// still offered, otherwise the first period is chosen.
			barSize = null;
			if (!S.isNull(timePeriod) && timePeriodArs.contains(timePeriod)) {
				// keep old chart period
			} else { // select default
				timePeriod = timePeriodArs.getString(0);
			}
			// Falls back to LINE when bars are unavailable or the chosen period does not support
			// bar sizes.
			if (!chartSupport || !chartCapabilities.isBarSizeSupported(secType, timePeriod)) {
				chartType = ChartType.LINE;
			}
		}

		// restore indicators settings.
		String[] indicatorsStr = null;
		// Indicators and annotations stay null unless enabled in Config.
		if (showIndicators) {
			ArString indicators = chartCapabilities.getIndicators(secType);
			indicatorsStr = indicators.toStrArray();
		}
		String[] annotationsStr = null;
		if (showAnnotations) {
			ArString annotations = chartCapabilities.getAnnotations();
			annotationsStr = annotations.toStrArray();
		}

		return new TimeSeriesKey(key(), sourcePrice, timePeriod, barSize, chartType, indicatorsStr, annotationsStr, studiesConfig, orth, ChartUtils.fxPrecision(secType) );
	}

	public static ArString studiesConfig(String secType) {
		// Returns null when there is no security type, study configuration is not an allowed
		// feature, or the user disabled studies.
		return secType == null || !control().allowedFeatures().allowStudyConfig() || !Config.INSTANCE.chartStudies() ? null : StudiesSettings.studyConfig(secType);
	}

	/** subscribe to last chart period. */
	public void subscribeToChart() {
		subscribeToChart(getTimeSeriesKey());
	}

	/** subscribe to the chart data represented by the given key. */
	public void subscribeToChart(final TimeSeriesKey key) {
		ConidEx conidEx = key.conidEx();
		// Combo contracts are skipped entirely: no settings are saved and nothing is requested.
		if (conidEx == null || !conidEx.isCombo()) {
			// save settings
			Config.INSTANCE.chartPeriod(key.timePeriod());
			Config.INSTANCE.barSize(key.barSize());
			Config.INSTANCE.chartType(key.chartType().key());

			AWorker.instance().addTask(new Runnable() {
				@Override public void run() {

					// Sizes are read inside the task, from whatever delegate is current when it
					// runs.
					int width = chartBitmapWidthPx();
					int height = chartBitmapHeightPx();

					if (Control.logAll() ) S.log("Subsctibe to chart:", true);
					// Same key as before: cached data is reused, and the request is not sent
					// again.
					if (S.equals(key, m_chartKey)) {
						if (Control.logAll()) S.log("Chart keys are equal:" + key.key(), true);

						if (m_delegate == null) {
							if (Control.logAll() ) S.log("Delegate is null", true);
						} else {
							// A request for this key is still in flight; its processor will
							// deliver the result.
							if (m_data == null && m_message == null ) {
								// just wait the data. no need reload
							} else {
								// Redraws only when the size or chart type changed; otherwise
								// nothing is redrawn.
								if ( m_chartHeight != height || m_chartWidth != width || key.chartType() != m_chartKey.chartType()) {
									m_chartKey = key;
									if ( Control.logAll() ) {
										if (m_chartWidth != width) {
											S.log("Chart width changed form:" + m_chartWidth + " to:" + width, true);
										} else if (m_chartHeight != height) {
											S.log("Chart height changed form:" + m_chartHeight + " to:" + height, true);
										} else {
											S.log("Chart bitmap is empty", true);
										}
									}

									// stop previous bitmap thread, it has wrong sizes
									ChartSubscription.this.stopThreadIfAlive();

									m_chartWidth = width;
									m_chartHeight = height;

									// Empty data or a zero width or height yields the empty
									// message instead of starting a render thread.
									if (m_data != null) {
										if (m_data.size() > 0 && m_chartWidth > 0 && m_chartHeight > 0) {
											boolean showIndicators = m_chartKey.indicators() != null && m_chartKey.indicators().length > 0;
											m_bitmapThread = new ChartBitmapThread(ChartSubscription.this, m_data, key(), showIndicators, m_fullScreen, CHART_FONT, true, m_chartKey.chartType(), false);
											m_bitmapThread.start();
										} else {
											// empty
											m_message = CHART_EMPTY_MESSAGE;
										}
									}
									// Resends the current status so a newly attached delegate
									// shows it.
									if (m_message != null) {
										// after orientation change or chart period change new Chart fragment is recreated, and attaches back to the listener.
										// if cash is cleared - view must be updated.
										m_delegate.onBitmapReady(null, m_chartKey, m_message, null );
									}
								}
							}
						}
					} else {
						if (Control.logAll()) S.log("New chart data requested for period:" + key.key(), true);
						// New key: the old render is stopped, the loading text is shown, and data
						// is requested with a processor tied to this key.
						m_chartKey = key;
						ChartSubscription.this.stopThreadIfAlive();

						m_message = L.getString(R.string.LOADING_X, m_chartKey.getLabelForChart());
						m_data = null;

						if ( m_delegate != null ) {
							m_delegate.onBitmapReady(null, m_chartKey, m_message, null);
						}

						// The number of bars requested is limited by what fits at CHART_FONT.
						control().requestTimeSeries(key, ChartPainter.getMaxBarsCount( CHART_FONT ), new TimeSeriesDataProcessor(m_chartKey));
					}
				}
			});
		}
	}

	/**
	 * Created once per request and holds that request's key, so replies to a superseded request
	 * change nothing.
	 */
	private class TimeSeriesDataProcessor implements ITimeSeriesDataProcessor {
		private final TimeSeriesKey m_key;

		private TimeSeriesDataProcessor(TimeSeriesKey key) {
			m_key = key;
		}

		/**
		 * The failure reason becomes the status message and is sent to the delegate.
		 */
		@Override public void fail(final String reason) {
			AWorker.instance().addTask(new Runnable() {
				@Override public void run() {
					if (S.equals(m_key, m_chartKey)) {
						m_data = null;
						m_message = reason;

						if (m_delegate != null) {
							m_delegate.onBitmapReady(null, m_chartKey, m_message, null);
						}
					}
				}
			});
		}

		/**
		 * Data is stored even with no delegate; a later subscribeToChart with the same key then
		 * renders it.
		 */
		@Override public void onTimeSeriesDataReceived(final TimeSeriesData data) {
			AWorker.instance().addTask(new Runnable() {
				@Override public void run() {
					if (S.equals(m_key, m_chartKey)) {
						m_data = data;
						m_message = null;
						if (m_delegate != null) {
							stopThreadIfAlive();
							if (m_data.size() > 0) {
								boolean showIndicators = m_chartKey.indicators() != null && m_chartKey.indicators().length > 0;
								m_bitmapThread = new ChartBitmapThread(ChartSubscription.this, m_data, key(), showIndicators, m_fullScreen, CHART_FONT, true, m_key.chartType(), false);
								m_bitmapThread.start();
							} else {
								// empty
								showProgress(CHART_EMPTY_MESSAGE, m_chartKey);
							}
						}
					}
				}
			});
		}

		@Override public String toString() {
			return "TimeSeriesDataProcessor[" + hashCode() + "]";
		}
	}

	/**
	 * Only a running thread is stopped; a finished thread's reference is left in place.
	 */
	protected void stopThreadIfAlive() {
		if (m_bitmapThread != null && m_bitmapThread.isAlive() ) {
			m_bitmapThread.stopPaint();
			m_bitmapThread.interrupt();
			m_bitmapThread = null;
		}
	}

	@Override public int chartBitmapHeightPx() {
		// The delegate is read once into a local so the null check and the call use the same
		// object.
		IChartPaintCallback delegate = m_delegate;
		return delegate != null ? delegate.chartBitmapHeightPx() : 0;
	}

	@Override public int chartBitmapWidthPx() {
		IChartPaintCallback delegate = m_delegate;
		return delegate != null ? delegate.chartBitmapWidthPx() : 0;
	}

	@Override public boolean isCallbackDestroyed(ConidEx conidEx) {
		IChartPaintCallback delegate = m_delegate;
		// With no delegate, the callback counts as destroyed.
		return delegate != null ? delegate.isCallbackDestroyed(conidEx) : true;
	}

	@Override public ChartLookAndFeel lookAndFeel() {
		IChartPaintCallback delegate = m_delegate;
		return delegate != null ? delegate.lookAndFeel() : ChartLookAndFeel.BLUE_TRANSPARENT;
	}

	/**
	 * Results from the bitmap thread are moved onto the worker queue; errorText, null on success,
	 * replaces the stored message.
	 */
	@Override public void onBitmapReady(final Bitmap bitmap, final TimeSeriesKey key, final String errorText, final ChartPainter chartPainter) {
		AWorker.instance().addTask(new Runnable() {
			@Override public void run() {
				if (S.equals(key, m_chartKey)) {
					m_message = errorText;
					if ( m_delegate != null ) {
						m_delegate.onBitmapReady(bitmap, m_chartKey, m_message, chartPainter);
					}
				}
			}
		});
	}

	/**
	 * Shows text without a bitmap, but only if the key is still current.
	 */
	@Override public void showProgress(final String chartGenericFailureMessage, final TimeSeriesKey key) {
		AWorker.instance().addTask(new Runnable() {
			@Override public void run() {
				if (S.equals(key, m_chartKey)) {
					m_message = chartGenericFailureMessage;
					if ( m_delegate != null ) {
						m_delegate.onBitmapReady(null, m_chartKey, m_message, null);
					}
				}
			}
		});
	}

	/** interface for chart activity. It provides the chart paint callback to the chart subscription */
	public interface IChartActivity {
		IChartPaintCallback getChartPaintCallback();	
	}

	private StudiesSettingsRequestor m_studiesSettingsRequest;

	public void requestStudiesSettings( StudiesDialog studiesDialog, final Runnable callback ) {
		// With && binding tighter than ||, a new request starts only when none exists, or the
		// previous one is done and the dialog is absent or hidden; otherwise the call is ignored
		// and callback never runs.
		if (m_studiesSettingsRequest == null ||
			m_studiesSettingsRequest.isDone() &&
			(studiesDialog == null || !studiesDialog.isShowing()))
		{
			m_studiesSettingsRequest = new StudiesSettingsRequestor();
			m_studiesSettingsRequest.query( new Runnable() {
				@Override public void run() {
					// The received configuration is saved before a first study is preselected and
					// the caller's callback runs.
					Config.INSTANCE.chartStudyConfig( StudiesSettings.s_studyConfig );
					StudiesDialog.preselectFirstStudyIfNeeded();
					callback.run();
				}
			} );
		}
	}

	/**
	 * Runs one study configuration query: a service listener watches for disconnects, and a 300 ms
	 * timer shows a cancellable hourglass if the reply is slow.
	 */
	private class StudiesSettingsRequestor {
		private LoadingHourglassState m_hourglassState;
		private TimerState m_waitState;
		private boolean m_canceled;
		private boolean m_done;

		/**
		 * Either outcome lets requestStudiesSettings start a new request.
		 */
		public boolean isDone(){ return m_canceled || m_done; }

		public void query( final Runnable callback ) {
			// If the configuration is already cached, the callback runs synchronously and no timer
			// or listener is set up.
			if( StudiesSettings.configReceived() ) {
				callback.run();
				m_done = true;
			} else {
				// On a disconnect, the waiting state is cleared and the request is marked done so
				// a new one can start.
				final IServiceListener serviceListener = new IServiceListener() {
					@Override public void onServices() {
						Control.instance().removeServiceListener( this );
						if( !Control.instance().isConnected() ) {
							S.err( "Disconnected while waiting Studies config. cancel and dismiss" );
							clearStates();
							m_done = true;
						}
					}
				};

				Control.instance().addServiceListener( serviceListener );

				// timedOut fires on the Timer thread, so showing the hourglass is moved onto the
				// worker queue.
				m_waitState = new TimerState( m_parent ) {
					@Override protected void timedOut() {
						AWorker.instance().addTask( new Runnable() {
							@Override public void run() {
								// Skipped when clearStates already ran for this request.
								if( m_waitState != null ) {
									m_hourglassState = new LoadingHourglassState( m_parent, true, m_cancelCallback );
									m_hourglassState.startLoading();
								}
							}
						} );
					}

					@Override public String toString() {
						return "ChartSubscription.TimerState";
					}
				};
				m_waitState.startWaiting();
				// When the reply arrives, the listener is removed and the timer and hourglass are
				// cleared; the callback is skipped if the user cancelled from the hourglass.
				StudiesSettings.queryConfig( new Runnable() {
					@Override public void run() {
						Control.instance().removeServiceListener( serviceListener );

						clearStates();
						if( m_canceled ) {
							S.warning( "got StudyConfig but request already canceled" );
						} else {
							callback.run();
						}
						m_done = true;
					}
				} );
			}
		}

		/**
		 * Passed to the hourglass as its cancel action.
		 */
		private Runnable m_cancelCallback = new Runnable() {
			@Override public void run() {
				m_canceled = true;
			}
		};

		/**
		 * The timer is cleared immediately, but the hourglass is hidden through a queued task so
		 * it runs after any queued timedOut task that already created it.
		 */
		protected void clearStates() {
			if( m_waitState != null ) {
				m_waitState.clearCurrentState();
				m_waitState = null;
			}
			AWorker.instance().addTask( HIDE_HOURGLASS_TASK );
		}
		
		private final Runnable HIDE_HOURGLASS_TASK = new Runnable() {
			@Override public void run() {
				if( m_hourglassState != null ) {
					m_hourglassState.clearCurrentState();
					m_hourglassState = null;
					m_parent.notifyUI();
				}
			}
		};
	}

	/** hourglass state */
	private class LoadingHourglassState extends StatefullSubscription.HourglassState {
		public LoadingHourglassState( StatefullSubscription delegate, boolean cancellable, Runnable cancelCallback ) {
			// Qualified superclass constructor call: the given StatefullSubscription instance
			// becomes the enclosing instance of the inner HourglassState.
			delegate.super( cancellable, cancelCallback );
		}

		public void startLoading() {
			startAction();
		}

		@Override public String toString() {
			return "ChartSubscription.LoadingHourglassState";
		}
	}

	/** checks operation state */
	abstract class TimerState 
		extends StatefullSubscription.AbstractState
	{
		/**
		 * Delay before the hourglass appears while study settings load.
		 */
		private static final long OPERATION_TIMEOUT_MS = 300;
		private Timer m_timer;

		public TimerState( StatefullSubscription delegate ) {
			delegate.super();
		}

		public void startWaiting() {
			startAction();
		}

		/**
		 * Each start creates a fresh one-shot Timer; the task skips timedOut if clearCurrentState
		 * has already nulled m_timer.
		 */
		@Override protected void doAction() {
			TimerTask task = new TimerTask() {
				@Override public void run() {
					if( m_timer != null ) {
						timedOut();
					}
				}
			};
			m_timer = new Timer( "TimerState" );
			m_timer.schedule( task, OPERATION_TIMEOUT_MS );
		}

		protected abstract void timedOut();

		/**
		 * Cancels the pending timeout before the base state is cleared.
		 */
		@Override public boolean clearCurrentState() {
			if( m_timer != null ) {
				m_timer.cancel();
				m_timer = null;
			}
			return super.clearCurrentState();
		}

		/** TimerState has no UI */
		@Override public void show() {}
		@Override public void hide() {}
	}
}
