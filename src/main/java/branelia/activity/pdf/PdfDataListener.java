/*
 * Base for callbacks from APdfManager: each listener names the reply types it wants, and
 * acceptData reports whether a given key is among them. The static constants give readable names
 * to the TYPE values of the PDF reply messages. Subclasses implement onUpdate for data and onError
 * for failures.
 */
package branelia.activity.pdf;

import java.util.HashSet;
import java.util.Set;

import messages.MessageProxy;

import pdf.PdfChartReply;
import pdf.PdfContractChangeReplyMessage;
import pdf.PdfMktUpdate;
import pdf.PdfPerformanceReply;
import pdf.PdfStrategiesReply;
import pdf.PdfStrategyDetailsReply;

public abstract class PdfDataListener {
	public static String MARKET_DATA = PdfMktUpdate.TYPE;
	public static String UNDERLYING_EXPIRY = PdfContractChangeReplyMessage.TYPE;
	public static String PDF_CHART = PdfChartReply.TYPE;

	public static String STRATEGIES = PdfStrategiesReply.TYPE;
	public static String STRATEGY_DETAILS = PdfStrategyDetailsReply.TYPE;
	public static String PERFORMANCE = PdfPerformanceReply.TYPE;

	/**
	 * Duplicate keys collapse into one entry; an empty array makes the listener accept nothing.
	 */
	private final Set acceptedKeys = new HashSet();
	
	public PdfDataListener(String[] subscribedKeys) {
		for (String k : subscribedKeys) {
			acceptedKeys.add(k);
		}
	}
	
	public abstract void onUpdate(String updatedKey);
	
	public abstract void onError(String updatedKey, String errorMessage, Integer errCode, boolean fatal,
			MessageProxy proxy);
	
	public final boolean acceptData(String updatedKey) {
		return acceptedKeys.contains(updatedKey);
	}
}
