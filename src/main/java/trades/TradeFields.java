/*
 * Registers the full set of trade fields and copies their values from reply messages into Trade
 * objects. Each constant's construction appends it to s_fields, so the list follows declaration
 * order. One parseMessage builds one tag per field from a reply's id map into a given message. The
 * other splits a multi-trade reply into groups by FIX id and spreads the values across a list of
 * Trades by position.
 */
package trades;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;

public class TradeFields {
	/**
	 * Must stay declared before the field constants. Static initializers run top to bottom, and
	 * each TradeField constructor calls add, which would fail if the list were still null.
	 */
	private final static ArrayList s_fields= new ArrayList();
	
	public static TradeField EXECUTION_ID = new TradeField("execution id", TradeDetailsFlags.EXECUTION_ID, FixTags.EXECUTION_ID);
	public static TradeField SYMBOL = new TradeField("symbol", TradeDetailsFlags.SYMBOL, FixTags.SYMBOL);
	public static TradeField SIDE = new TradeField("side", TradeDetailsFlags.SIDE, FixTags.SIDE);
	public static TradeField DESCRIPTION = new TradeField("description", TradeDetailsFlags.DESCRIPTION, FixTags.ORDER_DESCRIPTION);
	
	public static TradeField TRADE_TIME = new TradeField("last trade time", TradeDetailsFlags.TRADE_TIME, FixTags.TRADE_TIME);
	public static TradeField SIZE = new TradeField("last size", TradeDetailsFlags.SIZE, FixTags.SIZE);
	public static TradeField LAST = new TradeField("price", TradeDetailsFlags.TRADE_PRICE, FixTags.PRICE);

	public static TradeField REAL_PNL = new TradeField("real p&l", TradeDetailsFlags.REAL_PNL, FixTags.REAL_PNL);
	public static TradeField ORDER_REF = new TradeField("order ref", TradeDetailsFlags.ORDER_REF, FixTags.ORDER_REF);
	public static TradeField SUBMITTER = new TradeField("submitter", TradeDetailsFlags.SUBMITTER, FixTags.SUBMITTER);
	public static TradeField EXCHANGE = new TradeField("exchange", TradeDetailsFlags.EXCHANGE, FixTags.EXCHANGE);

	public static TradeField COMMISSION = new TradeField("commission", TradeDetailsFlags.COMMISSION, FixTags.COMMISSION);
	public static TradeField NET_AMOUNT = new TradeField("net amount", TradeDetailsFlags.NET_AMOUNT, FixTags.NET_AMOUNT);
	public static TradeField ACCOUNT = new TradeField("account", TradeDetailsFlags.ACCOUNT, FixTags.ACCOUNT);
	public static TradeField COMPANY_NAME = new TradeField("company name", TradeDetailsFlags.COMPANY_NAME, FixTags.COMPANY_NAME);
	
	public static TradeField CONTRACT_DESCRIPTION_1 = new TradeField("contract description 1", TradeDetailsFlags.CONTRACT_DESCRIPTION_1, FixTags.CONTRACT_DESCRIPTION_1);
	public static TradeField CONTRACT_DESCRIPTION_2 = new TradeField("contract description 2", TradeDetailsFlags.CONTRACT_DESCRIPTION_2, FixTags.CONTRACT_DESCRIPTION_2);
	public static TradeField SEC_TYPE = new TradeField("security type", TradeDetailsFlags.SEC_TYPE, FixTags.SEC_TYPE);
	public static TradeField LISTING_EXCHANGE = new TradeField("listing exchange", TradeDetailsFlags.LISTING_EXCHANGE, FixTags.LISTING_EXCHANGE);
	
	public static TradeField AVAILABLE_CHART_PERIODS = new TradeField("avail chart periods", TradeDetailsFlags.AVAILABLE_CHART_PERIODS, FixTags.AVAILABLE_CHART_PERIODS);
	public static TradeField EXCH_EXEC_ID = new TradeField("exch exec id", TradeDetailsFlags.EXCH_EXEC_ID, FixTags.EXCH_EXEC_ID);
	public static TradeField EXCH_ORDER_ID = new TradeField("exch order id", TradeDetailsFlags.EXCH_ORDER_ID, FixTags.EXCH_ORDER_ID);
	public static TradeField ORDER_ID = new TradeField("int order id", TradeDetailsFlags.ORDER_ID, FixTags.CCP_ORDER_ID);
	
	/**
	 * Called from the TradeField constructor. Any TradeField built elsewhere is also appended and
	 * then parsed with the rest.
	 */
	public static void add(TradeField tradeField) {
		s_fields.add(tradeField);
	}
	
	/**
	 * Calls dest.add once per registered field with whatever tag the descriptor builds from the
	 * reply's id map.
	 */
	public static void parseMessage(MessageProxy src, BaseMessage dest) {
		MapIntToString idMap = src.idMap();
		int len = s_fields.size();
		for (int index = 0 ; index < len ; index++) {
			TradeField field = (TradeField)s_fields.get(index);
			FixTags.FixTagDescription description = field.description();
			FixTag tag = description.mkTag(idMap);
			dest.add(tag);
		}
	}
	
	/**
	 * The i-th value of every field goes into the i-th Trade. For example, if the symbol group
	 * holds [A, B] and the price group holds [1, 2], trade 0 gets A and 1, and trade 1 gets B and
	 * 2. The number of trades equals the longest value list. A field with fewer values leaves the
	 * later trades without it, since matching is by position only.
	 */
	public static ArrayList parseMessage(MessageProxy src) {
		ArrayList ret = new ArrayList();
		// Maps each FIX id to the list of string values it has across the message.
		Hashtable map = FixParsingHelper.splitToGroups(src.message());
		int len = s_fields.size();
		for (int index = 0 ; index < len ; index++) {
			TradeField field = (TradeField)s_fields.get(index);
			Integer fid = field.fixId();
			ArrayList values = (ArrayList)map.get(fid);
			if (values != null) {
				int size = values.size();
				for (int i = 0 ; i < size ; i++) {
					Trade trade; 
					// Since i counts up from 0, a missing index is always the next one, so the
					// appended trade lands at position i.
					if (ret.size() < i + 1) {
						trade = new Trade();
						ret.add(trade);
					} else {
						trade = (Trade)ret.get(i);
					}
					 
					String value = (String)values.get(i);
					FixTag tag = field.description().fromString(value);
					trade.add(tag);
				}
			}
		}
		return ret;
	}
}
