/*
 * Fills one option-chain row: call and put last/change, bid/ask and bid/ask sizes around the
 * strike, or an add-stock-leg button when the row has no strike. Touches on the call cell, the put
 * cell and the button go first to the page swiper. Only if the swiper does not consume them, a
 * down followed by an up within 10 px on both axes counts as a click. The click is passed to the
 * table adapter with the row's list position and the side.
 */
package branelia.shared.activity.combo;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import combo.OptionChainLegData;

import control.MktDataAvailability;
import control.Side;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import branelia.shared.R;
import branelia.shared.ui.ViewSwiper;
import branelia.shared.ui.table.PriceRenderer;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.util.BaseUIUtil;

import utils.NumberUtils;
import utils.S;

class OptionChainViewHolder extends ViewHolder implements OnTouchListener {
	/**
	 * Locale.US parsing means grouping commas in size strings are read as thousands separators
	 * whatever the device locale is.
	 */
	private static final NumberFormat SIZE_FORMAT = NumberFormat.getNumberInstance(Locale.US);
	private static final int CLICK_THRESHOLD = 10;
	private final ViewSwiper m_swiper;

	private final View m_legContainer;
	private final View m_callContainer;
	private final View m_putContainer;
	private final View m_addStockLedBtn;
	
	private final TextView m_strike;

	private final LastChangeAdapter m_callLastChange;
	private final LastChangeAdapter m_putLastChange;
	
	private final BidAskAdapter m_callBidAsk;
	private final BidAskAdapter m_putBidAsk;
	
	private final BidAskAdapter m_callSize;
	private final BidAskAdapter m_putSize;

	/**
	 * The down position is -1 when no click is pending, either before any touch or after a move
	 * cancels the gesture.
	 */
	private float m_downX = -1;
	private float m_downY = -1;

	private static class LastChangeAdapter {
		private final TextView m_last;
		private final TextView m_change;

		public LastChangeAdapter(View view, int last_id, int change_id) {
			m_last = (TextView)view.findViewById( last_id);
			m_change = (TextView)view.findViewById( change_id);
			
			m_last.setText( "");
			m_change.setText( "");
		}

		private void update(String last, String change, int lastTextColor, int changeTextColor) {
			m_last.setTextColor( lastTextColor);
			m_last.setText( S.notNull(last) );
			
			m_change.setText( S.notNull(change) );
			m_change.setTextColor( changeTextColor);
		}
	}
	
	private static class BidAskAdapter {
		private final TextView m_bid;
		private final TextView m_ask;
		private final TextView m_separator;

		public BidAskAdapter(View view, int bid_id, int ask_id, int sep_id) {
			m_bid = (TextView)view.findViewById(bid_id);
			m_ask = (TextView)view.findViewById(ask_id);
			m_separator = (TextView)view.findViewById(sep_id);
			
			m_bid.setText( "");
			m_ask.setText( "");
			m_separator.setText( "-");
		}

		private void update(String bid, String ask, int mdColor) {
			m_bid.setText( S.notNull(bid) );
			m_ask.setText( S.notNull(ask) );
			
			m_ask.setTextColor( mdColor);
			m_bid.setTextColor( mdColor);
			
			// The separator shows "x" once either side has a value and "-" when both are empty.
			m_separator.setText( S.isNotNull( bid) || S.isNotNull(ask) ? "x" : "-");
			m_separator.setTextColor( mdColor);
		}
	}

	public OptionChainViewHolder(View view, ViewSwiper swiper) {
		super(view);
		m_swiper = swiper;
		
		m_legContainer = view.findViewById( R.id.combo_leg);
		m_callContainer = view.findViewById( R.id.combo_leg_call);
		m_putContainer = view.findViewById( R.id.combo_leg_put);
		m_addStockLedBtn = view.findViewById( R.id.add_stock_leg);
		
		m_strike = (TextView)view.findViewById( R.id.strike);
		
		m_callLastChange = new LastChangeAdapter(view, R.id.call_last, R.id.call_change);
		m_putLastChange = new LastChangeAdapter(view, R.id.put_last, R.id.put_change);
		
		m_callBidAsk = new BidAskAdapter(view, R.id.call_bid, R.id.call_ask, R.id.call_x);
		m_putBidAsk = new BidAskAdapter(view, R.id.put_bid, R.id.put_ask, R.id.put_x);
		
		m_callSize = new BidAskAdapter( view, R.id.call_bid_sz, R.id.call_ask_sz, R.id.call_x_sz);
		m_putSize = new BidAskAdapter( view, R.id.put_bid_sz, R.id.put_ask_sz, R.id.put_x_sz);
		
		// The same listener serves all three views, and onTouch tells them apart by view id.
		m_callContainer.setOnTouchListener( this);
		m_putContainer.setOnTouchListener( this);
		m_addStockLedBtn.setOnTouchListener( this);
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		// Always returns true, so these views consume every touch they get, including those the
		// swiper handles.
		boolean processedBySwiper = m_swiper.onTouch(v, event);
		if (!processedBySwiper) {
			switch (event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					m_downX = event.getX();
					m_downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (activeAndCloseToTouchPoint(event) ) {
						final int id = v.getId();
						if (id == R.id.combo_leg_call) {
							onClick(v, true);
						} else if (id == R.id.combo_leg_put) {
							onClick(v, false);
						} else if (id == R.id.add_stock_leg) {
							// The add-stock-leg button is reported as a non-call click.
							onClick(v, false);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving 10 px or more from the down point on either axis cancels the pending
					// click, so a later up is ignored.
					if (isListening() && !closeToTouchPoint(event) ) {
						m_downX = m_downY = -1;
					}
					break;
				default:
					break;
			}
		}
		return true;
	}
	
	private boolean activeAndCloseToTouchPoint(MotionEvent event) {
		return isListening() && closeToTouchPoint(event);
	}

	private boolean closeToTouchPoint(MotionEvent event) {
		return closeToTouchPoint(event.getX(), event.getY() );
	}

	/**
	 * Both axes must stay under the threshold: a move of 9 px by 9 px still clicks, and 10 px on
	 * one axis does not.
	 */
	private boolean closeToTouchPoint(float x, float y) {
		return Math.abs(x - m_downX) < CLICK_THRESHOLD
				&& Math.abs(y - m_downY) < CLICK_THRESHOLD;
	}

	private boolean isListening() {
		return m_downX != -1 && m_downY != -1;
	}

	/**
	 * Call and put cells sit two levels below the row view, and the add-stock-leg button sits one
	 * level below, so the walk up reaches the row and then the ListView. The row position is
	 * resolved by the ListView, and the click is passed to the adapter found on it.
	 */
	private static void onClick(View v, boolean isCall) {
		ViewGroup row = (ViewGroup)v.getParent();
		if (v.getId() != R.id.add_stock_leg) {
			row = (ViewGroup)row.getParent();
		}
		ViewGroup list = (ViewGroup)row.getParent();

		if (list instanceof ListView) {
			ListView lv = (ListView)list;
			int pos = lv.getPositionForView(row);
			if (pos != ListView.INVALID_POSITION) {
				OptionChainTableAdapter comboAdapter = OptionChainTableAdapter.get(lv);
				comboAdapter.onClick( pos, isCall);
			}
		}
	}

	@Override
	public void update(BaseTableRow row) {
		// A row with a null strike is the add-stock-leg row and shows only the button; other rows
		// show the leg container with both sides.
		if (!( row instanceof OptionChainRow) ) return;
		
		OptionChainRow comboRow = (OptionChainRow)row;
		String strike = comboRow.strike();
		boolean isAddStockLegButton = strike == null;
		
		m_legContainer.setVisibility( isAddStockLegButton ? View.GONE : View.VISIBLE);
		m_addStockLedBtn.setVisibility( isAddStockLegButton ? View.VISIBLE : View.GONE);
		
		if (isAddStockLegButton) { // add stock leg row 
			setContractBackground(comboRow, false, m_addStockLedBtn);
		} else { // standard options row
			m_strike.setText( strike);
			
			update( comboRow, true, m_callLastChange, m_callBidAsk, m_callSize, m_callContainer);
			update( comboRow, false, m_putLastChange, m_putBidAsk, m_putSize, m_putContainer);
		}
	}
	
	/**
	 * Frozen market data switches the last, bid/ask and size text to the frozen colour, while the
	 * change colour is computed from the availability and the change value.
	 */
	private static void update(OptionChainRow comboRow, boolean isCall, LastChangeAdapter lastChange, BidAskAdapter bidAsk, BidAskAdapter size, View container) {
		String mktDataAvailability = comboRow.getMktDataAvailability(isCall);
		boolean frozen = MktDataAvailability.isFrozen( mktDataAvailability);
		
		int textColor = frozen ? TwsColor.MKT_DATA_FROZEN_FG : TwsColor.BLACK;
		String changeVal = comboRow.getChange(isCall);
		lastChange.update(
			comboRow.getLast(isCall), 
			changeVal, 
			textColor,
			BaseUIUtil.changeTextColor(mktDataAvailability, changeVal) );
		
		PriceRenderer.prepareFrozenDecorationIfNeeded( lastChange.m_last, frozen ? 6 : 3);
		
		// bid/ask
		bidAsk.update( comboRow.getBid(isCall), comboRow.getAsk(isCall), textColor);
		
		// bid/ask size
		String bidSizeCall = comboRow.getBidSize(isCall);
		String askSizeCall = comboRow.getAskSize(isCall);
		
		bidSizeCall = reformat( bidSizeCall);
		askSizeCall = reformat( askSizeCall);
		
		size.update( bidSizeCall, askSizeCall, textColor);
		
		// background by selected side
		setContractBackground( comboRow, isCall, container);
	}
	
	/**
	 * Each selected side maps to its own drawable; any other value gives resource 0, which clears
	 * the background.
	 */
	private static void setContractBackground(OptionChainRow comboRow, boolean isCall, View container) {
		OptionChainLegData legData = comboRow.getLegData(isCall);
		Side selectedSide = legData.selectedSide();
		int bg = 0; 
		if (selectedSide == Side.NO_SIDE) {
			bg = R.drawable.combo_selected;
		} else if (selectedSide == Side.BUY_SIDE) {
			bg = R.drawable.combo_selected_buy;
		} else if (selectedSide == Side.SELL_SIDE) {
			bg = R.drawable.combo_selected_sell;
		}
		container.setBackgroundResource(bg);
	}

	/**
	 * Normalizes a size string through a long value: for example, "1,200" parses to 1200 and is
	 * then formatted by NumberUtils.formatSize. Null input and text that cannot be parsed are
	 * returned unchanged.
	 */
	private static String reformat(String size) {
		if (!S.isNull( size) ) {
			// reparse with US number format and reformat as size
			try {
				Number number = SIZE_FORMAT.parse( size);
				long longValue = number.longValue();
				size = NumberUtils.formatSize( longValue);
			} catch (ParseException e) {
				// leave size unchanged
			}
		}
		return size;
	}
}
