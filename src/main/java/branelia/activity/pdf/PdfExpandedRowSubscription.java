/*
 * Feeds the expanded row of a strategies table with a performance chart bitmap for the row's
 * strategies id. doSubscribe builds or reuses a PdfExpanderDataProvider for the key, pushes a wait
 * image to the bound receiver and asks APdfManager for performance data through the strategies
 * subscription's listener. When the reply arrives, updateIfValid paints the chart; on failure
 * processError paints the error text instead. Each push hands the receiver a new provider built
 * from the current one. isValidUpdate rejects results when no receiver is bound or when their key
 * no longer matches the current row.
 */
package branelia.activity.pdf;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.graphics.Bitmap;

import control.Control;

import messages.MessageProxy;
import messages.tags.FixTags;

import pdf.PdfPerformanceReply;

import branelia.R;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.IExpandedRowBaseDataReceiver;
import branelia.shared.activity.base.IExpandedRowSubscription;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.PdfExpanderDataProvider;

import ui.table.PdfExpanderPerformanceChartParams;

import utils.S;

public class PdfExpandedRowSubscription extends ChildSubscription implements
		IExpandedRowSubscription  {
	
	/**
	 * Pixel sizes are read from dimension resources once, when the class loads; every painted
	 * bitmap uses them.
	 */
	public static final int CHART_WIDTH = L.getDimensionPixels(R.dimen.pdf_exp_chart_width); 
	public static final int CHART_HEIGHT = L.getDimensionPixels(R.dimen.pdf_exp_chart_height); 

	private IExpandedRowBaseDataReceiver receiver;
	private PdfStrategiesSubscription strategiesSubscription;
	private PdfExpanderDataProvider dataProvider;
	
	public PdfExpandedRowSubscription(PdfStrategiesSubscription strategiesSubscription) {
		this.strategiesSubscription = strategiesSubscription;
	}	
	
	@Override public void bind(final Activity activity) {
		if (!(activity instanceof IExpandedRowBaseDataReceiver))
			S.err("Unable to bind to non " + IExpandedRowBaseDataReceiver.class.getSimpleName() + "activity");
		else {
			
			receiver = (IExpandedRowBaseDataReceiver) activity;
			// A receiver that binds while a subscription is already live gets the current data at
			// once.
			if (subscribed())
				forceUpdate((String) key());
		}
	}
	
	@Override public void unbind(Activity activity) {
		if (!(activity instanceof IExpandedRowBaseDataReceiver))
			S.err("Unable to unbind from non " + IExpandedRowBaseDataReceiver.class.getSimpleName() + "activity");
		else 
			receiver = null;
	}
	
	@Override public void forceUpdate(Object key) {
		forceUpdate((String) key);
	}
	
	/**
	 * Re-sends the current provider to the receiver without a new query; the key must match the
	 * subscribed one.
	 */
	public void forceUpdate(String key) {
		IExpandedRowBaseDataReceiver r = receiver;
		PdfExpanderDataProvider dp = dataProvider;
		if (isValidUpdate(key, r, dp)) {
			//data provider refresh
			r.onExpandedRowDataUpdate(new PdfExpanderDataProvider(dp));

			if (Control.logAll())
					S.log("Row force update called :" + key, true);
		}
	}
	
	public void updateIfValid() {
		PdfPerformanceReply pdfPerformanceData = APdfManager.instance().performanceData();
		IExpandedRowBaseDataReceiver r = receiver;
		PdfExpanderDataProvider dp = dataProvider;
		
		// The reply's strategiesId must equal the subscribed key, so a late reply for a row that
		// has been switched is ignored.
		if (pdfPerformanceData != null && isValidUpdate(pdfPerformanceData.strategiesId(), r, dp)) {
			dp.data(PdfPerformanceChart.paintChart(CHART_WIDTH, CHART_HEIGHT, pdfPerformanceData), null);
			r.onExpandedRowDataUpdate(new PdfExpanderDataProvider(dp));
		}
	}
	
	public boolean processError(String errDescr, Integer errCode, boolean fatal, MessageProxy proxy) {
		IExpandedRowBaseDataReceiver r = receiver;
		PdfExpanderDataProvider dp = dataProvider;
		boolean processed = false;
		// The row identifier is read from the error message's id map, and a null proxy gives a
		// null key. The result tells the caller whether the error was shown in this row.
		String key = proxy == null ? null : FixTags.PDF_ROW_IDENTIFIER.fromStream(proxy.idMap());
		
		if (isValidUpdate(key, r, dp)) {
			dp.data(PdfPerformanceChart.paintString(CHART_WIDTH, CHART_HEIGHT, errDescr), null);  
			r.onExpandedRowDataUpdate(new PdfExpanderDataProvider(dp));
			processed = true;
		}
		return processed;
	}
	
	/**
	 * Both the provider's key and the incoming key are compared with the subscription's current
	 * key, and a receiver must be bound.
	 */
	private boolean isValidUpdate(String key, IExpandedRowBaseDataReceiver r, PdfExpanderDataProvider dp) {
		return r != null && dp != null && dp.keyEquals(key()) && S.equals((String)key(), key); 
	}
	
	@Override public String keyToStr(Object key) {
		return keyToStr((String) key);
	}
	
	public String keyToStr(String key) {
		return key;
	}
	
	@Override public Object strToKey(String str) {
		return toKey(str);
	}
	
	public String toKey(String str) {
		return str; 
	}
	
	@Override public Object rowToParam(BaseTableRow row) {
		return toParam(row);
	}
	
	/**
	 * The row's chart parameters are cast to the performance type; doSubscribe reads the price
	 * scanner type from them.
	 */
	public PdfExpanderPerformanceChartParams toParam(BaseTableRow row) {
		return (PdfExpanderPerformanceChartParams) row.chartParams();
	}
	
	protected void clearKey(String key) {
		key(null, null);
	}
	
	@Override protected void doSubscribe() {
		String strategiesId = (String) key(); 
		// The provider is kept when it already belongs to this strategies id, so only a switch to
		// another row creates a fresh one.
		if (dataProvider == null || !dataProvider.keyEquals(strategiesId))
			dataProvider = new PdfExpanderDataProvider(strategiesId);
		
		String msg = L.getString(R.string.PDF_WAIT);
		Bitmap waitBitmap = PdfPerformanceChart.paintString(CHART_WIDTH, CHART_HEIGHT, msg);
		dataProvider.data(waitBitmap, msg);
		receiver.onExpandedRowDataUpdate(new PdfExpanderDataProvider(dataProvider));
	
		// Replies go to the strategies subscription's listener rather than to one owned here.
		APdfManager.instance().queryPerformance(strategiesId, ((PdfExpanderPerformanceChartParams) params()).priceScannerType(), strategiesSubscription.pdfDataListener());
	}
	
	@Override protected void doUnubscribe(Object key) { 
		clearKey((String) key);
	}
}
