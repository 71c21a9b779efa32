/*
 * Wraps one Trade for the trades table and derives its display text. Symbol and info use the
 * contract descriptions and fall back to symbol and listing exchange when S.isNull holds. Times
 * are shown in local time, and the side colour comes from TwsColor. NoDataRow is a placeholder
 * that holds a title and a null trade; isTradeRow returning false marks it so callers skip trade
 * actions.
 */
package branelia.activity.trades;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import java.util.Calendar;

import trades.Trade;

import utils.S;
import utils.StringUtils;
import utils.TimeUtilities;

public class TradesTableRow extends BaseTableRow {
	private Trade trade;
   
   public Trade trade() {
      return trade;
   }
   

	public TradesTableRow(Trade trade) { this.trade = trade; }

	public CharSequence getSymbol() {
	   String s = trade.contractDescription1();
	   // For example, a null first description shows the plain symbol instead.
	   return S.isNull( s) ? trade.symbol() : s;
	}

	public CharSequence getInfo() {
	   String s = trade.contractDescription2();
		return S.isNull( s) ? trade.listingExchange() : s;
	}
	
	/**
	 * Gives the local HH:MM trade time, a space, then the trade description.
	 */
	public CharSequence getDetail() { return StringUtils.concatAll( getTradeTime(), " ", trade.description()); }
	
   /**
    * One static Calendar is shared by every row for both time formats.
    */
   private static final Calendar calendar = Calendar.getInstance();
   
   public String getTradeTime() { return TimeUtilities.toLocalTimeZoneHHMM( trade.tradeTime(), calendar); }
   
   public String getTradeTimeHMS() {
      return TimeUtilities.toLocalTimeZoneHHMMSS( trade.tradeTime(), calendar);
   }
  

	public int getSideColor() { return TwsColor.getInstance().getColorBySide( trade.side() ); }
	
	public String execId() { return trade.executionId(); }

	@Override
	public void actionPerformed( Object event) { S.log( "actionPerformed " + this); }
	

	public String getCompanyName() {
	   return trade.companyName();
	}
	
	@Override
	public String toString() {
	   return "TradesTableRow[" + getSymbol() + "]";
	}
	
	public boolean isTradeRow() {
		return true;
	}
	
	public static class NoDataRow extends TradesTableRow {
		private String title;
		
		public String title() {
			return title;
		}

		public NoDataRow( String title) { 
		   // Its trade is null, so only title and isTradeRow are meaningful on this row.
		   super( null); 
			this.title = title;
		}
		
		@Override
		public boolean isTradeRow() {
			return false;
		}
	}
		
}
