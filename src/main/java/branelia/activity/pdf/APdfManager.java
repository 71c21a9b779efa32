/*
 * Process-wide cache and dispatcher for PDF requests, created once by init and registered as the
 * listener of Control's PdfManager. Query methods record the caller's listener and request
 * parameters, then ask PdfManager to subscribe; PdfManager answers through the IPdfManagerListener
 * callbacks. Each callback posts to a Handler that stores the reply and notifies whichever
 * listener is current, if it accepts that reply type. In standalone ProbLab mode a contract
 * request made before login and connection is held in pendingContract and replayed from onLogin.
 */
package branelia.activity.pdf;

import android.os.Handler;

import control.Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.UserCredentials;
import login.UserType;

import messages.MessageProxy;

import pdf.IPdfManagerListener;
import pdf.PdfChartReply;
import pdf.PdfChartUserChanges;
import pdf.PdfContractChangeReplyMessage;
import pdf.PdfExpiry;
import pdf.PdfManager;
import pdf.PdfMktUpdate;
import pdf.PdfPerformanceReply;
import pdf.PdfPerformanceScannerType;
import pdf.PdfProbabilityBasis;
import pdf.PdfStrategiesReply;
import pdf.PdfStrategyDetailsReply;

import branelia.app.Client;
import branelia.app.SubscriptionMgr;

import utils.S;

/**
 * PDF manager class which manages all pdf subscriptions
 *
 */
public class APdfManager implements IPdfManagerListener{
	/**
	 * Assigned only by init(); instance() returns null until init() has run.
	 */
	private static APdfManager instance;
	/**
	 * Not set in this class; any nonzero value makes the loops here and in BaseChartPainter stop
	 * early.
	 */
	public static int cancelFlag;

	/**
	 * Volatile because query calls write it while posted runnables read it on the handler's
	 * thread.
	 */
	private volatile PdfDataListener listener;
	
	/**
	 * current underlying contract
	 */
	private String symbol;
	/**
	 * current list of expiries
	 */
	private List<PdfExpiry> expiries = new ArrayList<>();
	/**
	 * current expiry
	 */
	private String expiry;
	/**
	 * true if chart subscription is active and data is still loading
	 */
	private boolean chartLoading;	
	
	
	private PdfChartReply chartReply;
	private PdfStrategiesReply strategiesReply;
	private PdfMktUpdate mktUpdate;
	private PdfPerformanceReply performanceReply;
	private PdfStrategyDetailsReply strategyDetailsReply;
	private boolean stockLegAllowed;
	
	/**
	 * Some PDF requests should not be started before login is performed
	 */
	private String pendingContract;
	
	public static APdfManager instance() {	return instance; }
	
	/**
	 * Registering in the constructor means every PdfManager callback arrives at this single
	 * instance.
	 */
	private APdfManager() {	getPdfManager().listener(this);	}
	
	
	public String symbol() { return symbol;	}
	/**
	 * Starts as an empty list, but reset sets it to null, so callers must handle null.
	 */
	public List expiries() { return expiries; }
	public String expiry() { return expiry;	}
	public boolean isChartLoading() { return chartLoading; }
	
	public PdfChartReply chartData() { return chartReply; }
	public PdfStrategiesReply strategiesData() { return strategiesReply; }
	public PdfMktUpdate mktUpdate() { return mktUpdate; }
	public PdfPerformanceReply performanceData() { return performanceReply; }
	public PdfStrategyDetailsReply startegyDetails() { return strategyDetailsReply; }
	
	/**
	 * sets the data listener callback
	 * @param listener
	 */
	public void callback(PdfDataListener listener) { this.listener = listener; }
	
	private static Control getControl() { return Control.instance(); }
	private static PdfManager getPdfManager() { return getControl().pdfManager(); }
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that runs init(), and all reply
	 * handling below runs on that thread.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Creates the singleton on the first call; later calls keep the existing instance.
	 */
	public static void init() {
		if (instance == null)
			instance = new APdfManager();
	}
	
	/**
	 * unsubscribes all subscriptions and resets caches
	 */
	public void unsubscribe() {
		// The listener is dropped last, so runnables still queued on the handler find it null and
		// notify nobody.
		getPdfManager().unsubcribe();
		reset();
		listener = null;
	}
	
	/**
	 * resets pdf caches
	 */
	public void reset() {
		reset(false);
	}

	/**
	 * reset(true) also clears PdfManager's request parameters; both forms leave mktUpdate,
	 * performanceReply, strategyDetailsReply and stockLegAllowed untouched.
	 */
	public void reset(boolean resetReuestParams) {
		symbol = null;
		expiries = null;
		expiry = null;
		resetChart();
		if (resetReuestParams) {
			getPdfManager().cleanUp();
		}
	}
	
	
	/**
	 * resets caches related to chart subscription.
	 */
	public void resetChart() {
		chartReply = null;
		strategiesReply = null;
	}
	
	
    /**
     * The chart subscription is told first, then any deferred contract request is started.
     */
    public void onLogin() {
		PdfChartSubscription subscr =(PdfChartSubscription) SubscriptionMgr.getSubscriptionByKey( SubscriptionMgr.PDF_CHART);
		if (subscr != null) {
			subscr.onLogin();
		}
		
		if (pendingContract != null) {
			// subscribeContract may store the contract again if login or connection is still
			// missing.
			final String contract = pendingContract;
			pendingContract = null;
			S.log( "Delayed PDF contract request start:" + contract, true);
			subscribeContract( contract);
		}
	}
	
	public void queryDates(String contract, PdfDataListener listener) {
		this.listener = listener;
		subscribeContract( contract);
	}
		
	private void subscribeContract(String contract) {
		// Example: in standalone mode with login done but the connection down, the request is
		// deferred, and no new login starts because one has already begun.
		if (Control.standaloneProbLab() && !(Client.instance().isLoginDone() && getControl().isConnected())) {
			if (!Client.instance().isLoginStarted()) {
				Client.instance().login( UserCredentials.FREE, UserType.PROB_LAB);
			}
			pendingContract = contract;
			S.log( "Delaying PDF contract request till login done:" + contract, true);
		}
		else {
			// reset() nulls symbol, so it must run before the new symbol is assigned.
			reset();
			symbol = contract;
			pendingContract = null;
			getPdfManager().subscribeUnderlyingContract(symbol);
		}
	}
	
	public void queryPdfChart(PdfDataListener listener, String expiry, boolean forceReload) {
		this.listener = listener;
		this.expiry = expiry;
		this.chartReply = null;
		chartLoading = true;
		getPdfManager().subscribeMarketPdf(expiry, forceReload);

		// The posted notification reaches the listener after this call returns, normally while
		// chartLoading is true and chartData() is still null.
		handler.post( new Runnable() {
			@Override public void run() {
				notifyListener( PdfChartReply.TYPE);
			}
		});
	}
	
	public void queryCustomPdfChart(PdfChartUserChanges changes, PdfDataListener listener) {
		this.listener = listener;
		this.chartLoading = true;
		// Without a reset the previous chart stays cached until the new reply replaces it.
		if (changes.isReset()) {
			this.chartReply = null;
		}
		getPdfManager().subscribeCustomPdf(changes);
	}
	
	public void queryStrategies(PdfDataListener listener, boolean typeAny, int maxDuration, boolean includeStockLeg, PdfPerformanceScannerType performanceScannerType) {
		this.listener = listener;
		// A stock leg is requested only if the last contract reply allowed one; until then
		// stockLegAllowed is false.
		includeStockLeg &= this.stockLegAllowed; 
		this.strategiesReply = null;
		// The probability basis is always MyForecast here.
		getPdfManager().subscribeStrategies(typeAny, maxDuration, PdfProbabilityBasis.MyForecast, includeStockLeg, performanceScannerType);
	}
	
	public void queryStrategyDetails(String secType, PdfDataListener listener) {
		this.listener = listener;
		getPdfManager().subscribeStrategyDetails(secType);
	}
	
	public void queryPerformance(String secType, PdfPerformanceScannerType scannerType, PdfDataListener listener) {
		this.listener = listener;
		List<String> types = new ArrayList<>();
		types.add( secType);
		// The current expiry field is sent, and it is null after a reset until a contract reply or
		// chart query sets it.
		getPdfManager().requestPerformance( types, scannerType, expiry);
	}
	
	// =========================================================================
	
	@Override
	public void onError(final String userText, final String logText, final Integer errorCode, final boolean pdfOperationCanceled, final MessageProxy messageProxy) {
		// Errors go to the current listener without the acceptData filter that notifyListener
		// applies.
		handler.post( new Runnable() {
			@Override public void run() {
				final PdfDataListener t = listener;
				if (t != null) {
					t.onError( userText, logText, errorCode, pdfOperationCanceled, messageProxy);
				}
			}
		});
	}

	@Override
	public void onContractChanged(final PdfContractChangeReplyMessage reply) {
		handler.post( new Runnable() {
			@Override public void run() {
				// Arrays.asList yields a fixed-size list, so callers cannot add or remove
				// expiries.
				expiries = Arrays.asList( reply.expryList() );
				symbol = reply.symbol();
				stockLegAllowed = reply.canUseStockLeg();
				mktUpdate = null;
				
				// There is no break on a match, so the last expiry flagged as default wins: flags
				// false, true, true select the third; if none is flagged, the previous expiry
				// stays.
				for (PdfExpiry dt : expiries)  {
					if (dt.defaultExp()) {
						expiry = dt.expiry();
					}
					if (cancelFlag != 0) break;
				}
				notifyListener( PdfContractChangeReplyMessage.TYPE);
			}
		});
	}

	@Override
	public void onPdfChart(final PdfChartReply reply) {
		// chartLoading is cleared at once on the calling thread, while chartReply is set only when
		// the posted runnable runs.
		chartLoading = false;
		handler.post( new Runnable() {
			@Override public void run() {
				chartReply = reply;
				notifyListener( PdfChartReply.TYPE);
			}
		});
	}

	@Override
	public void onStrategiesUpdate(final PdfStrategiesReply info) {
		handler.post( new Runnable() {
			@Override public void run() {
				strategiesReply = info;
				notifyListener( PdfStrategiesReply.TYPE);
			}
		});
	}
	
	@Override
	public void onPerformanceUpdate(final PdfPerformanceReply reply) {
		handler.post( new Runnable() {
			@Override public void run() {
				performanceReply = reply;
				notifyListener( PdfPerformanceReply.TYPE);
			}
		});
	}
	
	@Override
	public void onMktUpdate(final PdfMktUpdate update) {
		handler.post( new Runnable() {
			@Override public void run() {
				mktUpdate = update;
				notifyListener( PdfMktUpdate.TYPE);
			}
		});
	}

	@Override
	public void onStrategyDetails(final PdfStrategyDetailsReply startegyDetails) {
		handler.post( new Runnable() {
			@Override public void run() {
				strategyDetailsReply = startegyDetails;
				notifyListener( PdfStrategyDetailsReply.TYPE);
			}
		});
	}

	
	/**
	 * dispatches a notification to the current listener if it accepts the given type
	 * @param type
	 */
	private void notifyListener(String type) {
		// Copying to a local keeps the null check and both calls on the same listener even if
		// another thread replaces it.
		final PdfDataListener t = listener;
		if ( t != null && t.acceptData(type)) {
			t.onUpdate(type);
		}
	}
}
