/*
 * Drop-down price wheel that turns integer wheel values into prices by multiplying them by a fixed
 * multiplier and formatting the result through the price rule. When a market data record is given,
 * its ask and bid appear in a holder above the wheel, and tapping them or their labels selects
 * that value. Wheel cells whose text equals the current ask or bid get a coloured background and a
 * vertical ASK or BID label. The record subscription is made lazily when the first cell view is
 * created, and destroy() removes it.
 */
package branelia.shared.ui.component;

import amc.util.TwsColor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import control.IRecordListener;
import control.Price;
import control.PriceRule;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.activity.orders.OrderParamItemPrice;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.AdjustableTextView;
import branelia.shared.util.IDestroyable;

import utils.S;

public class PriceWheelConrollerForDropDown extends IntegerWheelControllerForDropDown implements IDestroyable {
	private final double m_multiplier;
	private final PriceRule m_priceRule;
	
	/**
	 * Light blue and light red backgrounds, painted behind cells that match the bid and the ask.
	 */
	private final static int BID_BG = TwsColor.getColorFromRGB(128, 128, 255);
	private final static int ASK_BG = TwsColor.getColorFromRGB(255, 128, 128);
	
	private final TextPaint m_textPaint;
	private final int m_textPadding;

	/**
	 * Null exactly when no record was given; the cell factory checks it to choose between plain
	 * cells and bid/ask-aware cells.
	 */
	private final BidAskUpdaterHandler m_bidAskUpdateHandler;
	private final Record m_record;
	private IRecordListener m_recordListener;
	
	public PriceWheelConrollerForDropDown(ViewGroup container, double multiplier, PriceRule priceRule, Record record) {
		super(container);
		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		m_multiplier = multiplier;
		m_priceRule = priceRule;
		m_record = record;

		m_textPadding = (int)container.getResources().getDimension(R.dimen.wheel_item_padding);
		
		// init bid/ask holder
		View bidAskHolder = container.findViewById(R.id.layout_bid_ask_holder);
		// Stays hidden until the handler's task finds an ask or bid to show.
		bidAskHolder.setVisibility(View.GONE);
		boolean hasBidAsk = m_record != null;
		
		if (hasBidAsk) {
			final TextView askField = hasBidAsk ? (TextView) bidAskHolder.findViewById(R.id.ask_price) : null;
			final TextView bidField = hasBidAsk ? (TextView) bidAskHolder.findViewById(R.id.bid_price) : null;
			final TextView askLabel = hasBidAsk ? (TextView) bidAskHolder.findViewById(R.id.ask_label) : null;
			final TextView bidLabel = hasBidAsk ? (TextView) bidAskHolder.findViewById(R.id.bid_label) : null;
			
			m_bidAskUpdateHandler = hasBidAsk ? new BidAskUpdaterHandler(askField, bidField, bidAskHolder) : null;
		
			// install bid/ask click listeners
			final OnClickListener bidAskListener = new OnClickListener() {
				@Override public void onClick(View view) {
					// "substitute" ask/bid with the field values
					view = view == askLabel ? askField : view == bidLabel ? bidField : view;
					onItemClicked(view);
				}
			};
			
			askField.setOnClickListener(bidAskListener);
			bidField.setOnClickListener(bidAskListener);
			askLabel.setOnClickListener(bidAskListener);
			bidLabel.setOnClickListener(bidAskListener);
			container.setOnClickListener(bidAskListener);
		}
		else {
			m_bidAskUpdateHandler = null;
		}
	}
	
	@Override
	protected IntegerWheelAdapter[] createAdapters(int value, int step, int visibleItems, int max) {
		// Wheel values are price ticks, so value times multiplier is the price. The lower bound is
		// -1000000 when the rule allows negatives and one step otherwise, so without negatives
		// zero and below are never offered.
		IntegerWheelAdapter intWheelAdapter = new IntegerWheelAdapter(value, step, max, m_priceRule.allowNegativePrice() ? -1000000 : step) {
			@Override
			protected String valueToString(int value) {
				// Integer.MAX_VALUE is shown as an empty cell instead of a formatted price.
				return value != Integer.MAX_VALUE ? OrderParamItemPrice.getPriceString(value * m_multiplier, m_priceRule) : "";
			}
		};
		return applyCurrentItem(visibleItems, new IntegerWheelAdapter[]{intWheelAdapter});
	}
	
	@Override
	protected int parseValue(CharSequence value, int defVal) {
		Price price = m_priceRule.getPrice(value.toString().trim());
		if (price != null && price.value() != Double.MAX_VALUE) {
			double selectedDbl = price.value();
			// Reverses valueToString. For example, multiplier 0.25 and text "10.5" give 42. Text
			// the rule cannot turn into a price, or the MAX_VALUE price, returns defVal.
			return (int)Math.round(selectedDbl / m_multiplier); 
		}
		else {
			return defVal;
		}
	}
	
	@Override
	protected WheelView createInnerWheelView(OnClickListener onClickListener, final String selectedItem) {
		return new WheelViewForDropDown(container(), onClickListener, selectedItem) {
			@Override
			protected TextView createTextView(LayoutInflater inflater) {
				// create default text view
				if (m_bidAskUpdateHandler == null) {
					return super.createTextView(inflater);
				}

				// if we have bid/ask, then paint each cell that represents bid/ask differently
				
				// install listener
				if (m_recordListener == null) {
					m_recordListener = new IRecordListener() {
						@Override public void onRecordChanged(Record record) {
							// Field texts are set through the handler and cells are redrawn with
							// postInvalidate, so both queue their work instead of changing views
							// directly inside this callback.
							m_bidAskUpdateHandler.update(m_record.askPrice(), m_record.bidPrice());
							
							// re-draw all existing text views
							for (TextView tf : textViews()) {
								tf.postInvalidate();
							}
						}
	
						// Declares the ask and bid price fields as the ones this listener covers.
						@Override public long flags() { return MktDataField.ASK_PRICE | MktDataField.BID_PRICE; }
					};
					m_record.subscribe(m_recordListener);
				}

				AdjustableTextView textView = new AdjustableTextView(container().getContext()) {
					@Override
					public void draw(Canvas canvas) {
						String cellText = this.getText().toString();
						String bidPrice = m_record.bidPrice();
						String askPrice = m_record.askPrice();
						
						String labelText = null;
						int labelTextColor = 0;
						int bgColor = 0;
						
						cellText = cellText.trim();
						
						// Ask is tested first, so a cell equal to both ask and bid is drawn as
						// ask. The selected cell still gets the label, but bgColor stays 0, which
						// is a fully transparent background.
						if (S.equals(askPrice, cellText)) {
							labelText = L.getString(R.string.ASK);
							labelTextColor = TwsColor.RED;
							if ( ! S.equals(cellText, selectedItem)) {
								bgColor = ASK_BG;
							}
						}
						else if (S.equals(bidPrice, cellText)) { 
							labelText = L.getString(R.string.BID);
							labelTextColor = TwsColor.BLUE;
							if ( ! S.equals(cellText, selectedItem) ) {
								bgColor = BID_BG;
							}
						}
						
						// paint the bg of the item
						if (labelText != null) {
							PaintDrawable pd = new PaintDrawable(bgColor);
							pd.setCornerRadius(2);
							Rect rec = new Rect();
							this.getLocalVisibleRect(rec);
							pd.setBounds(rec.left, rec.top, rec.right, rec.bottom);
							pd.draw(canvas);
						}
						else {
							// no bg
							super.draw(canvas);
							// set transparent bg again after
							this.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
							return;	
						}
						
						// draw text path vertically
						{
							int topPadding = this.getPaddingTop();
							int height = this.getHeight();
							int leftPadding = this.getPaddingLeft();
							
							// The label is drawn one size smaller than the cell text, in plain
							// sans serif, red for ask and blue for bid.
							m_textPaint.setTextSize(textSize() - 1);
							m_textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
							m_textPaint.setColor(labelTextColor);

							Rect bounds = new Rect();
							m_textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);
							// The label's height is used as the x offset because the text runs
							// along a vertical line, so its height becomes its on-screen width.
							int startX = bounds.height() + leftPadding;
	
							// The label runs bottom-to-top along a vertical path at x = startX.
							// With height 60, top padding 5 and label width 20, vertShift =
							// (60-10-20)/2.5 = 12, so the path goes from y=48 up to y=9.6.
							int vertShift = (int)Math.round((height - topPadding * 2 - bounds.width())/2.5);
							
							Path p = new Path();
							p.moveTo(startX, height - vertShift);
							p.lineTo(startX, (float)(vertShift*0.8));
							canvas.drawTextOnPath(labelText, p, 0, 0, m_textPaint);		
						}
						
						// draw the main text
						super.draw(canvas);
					}
				};
				textView.setPadding(m_textPadding, m_textPadding, m_textPadding, m_textPadding);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(TwsColor.BLACK);
				return textView;
			}
		};
	}
	
	@Override public void destroy() {
		// There is nothing to undo if no record was given or no cell view was ever created.
		if (m_record != null && m_recordListener != null) {
			m_record.unsubscribe(m_recordListener);
		}
	}

	
	/**
	 * Stores the latest ask and bid strings and applies them to the fields 100 ms after each
	 * update, on the Looper this Handler was created with.
	 */
	private static class BidAskUpdaterHandler extends Handler {
		
		private final TextView m_askField, m_bidField;
		private final View m_container;
		private String m_askPrice, m_bidPrice;
		
		private BidAskUpdaterHandler(TextView askField, TextView bidField, View container) {
			m_askField = askField;
			m_bidField = bidField;
			m_container = container;
			// clear initially 
			m_askField.setText("");
			m_bidField.setText("");
		}

		/**
		 * The task reads the fields when it runs, so it applies the most recent ask and bid even
		 * if several updates were posted before it.
		 */
		private final Runnable m_task = new Runnable() { public void run() {
			// With neither price present the whole holder is hidden; otherwise both fields are
			// written and the holder is shown. Visibility is changed only when it differs from the
			// target.
			if (S.isNull(m_askPrice) && S.isNull(m_bidPrice)) {
				if (m_container.getVisibility() != View.GONE) { m_container.setVisibility(View.GONE); }
			}
			else {
				m_askField.setText(m_askPrice);
				m_bidField.setText(m_bidPrice);
				
				if (m_container.getVisibility() != View.VISIBLE) { m_container.setVisibility(View.VISIBLE); }
			}
		}};
		
		private void update(String ask, String bid) {
			m_askPrice = ask;
			m_bidPrice = bid;
			postDelayed(m_task, 100);
		}
	}
}
