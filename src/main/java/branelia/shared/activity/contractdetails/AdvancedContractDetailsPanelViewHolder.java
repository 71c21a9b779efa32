/*
 * Binds the contract_data panel to a market data Record. It builds sub-adapters for last, change,
 * high/low, open/close, volume, earnings and volatility, fills them on each update and colours
 * them by display mode. The Activity constructor first runs the View constructor against the
 * window's decor view, then groups the market fields in m_mktFields. For combos it hides
 * price-range containers and shows the legs list with a button that opens the combo legs quotes
 * screen. For other contracts it hides containers depending on whether the contract can have
 * combos, and it may wire the options chain button.
 */
package branelia.shared.activity.contractdetails;

import amc.util.TwsColor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import contract.ConidEx;
import contract.ContractInfo;

import control.Control;
import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.PriceRenderer;

import utils.HtmlToText;
import utils.S;

public abstract class AdvancedContractDetailsPanelViewHolder extends BaseContractDetailsPanelViewHolder {
	/**
	 * Containers hidden for combo contracts, which show their legs instead; ids missing from the
	 * layout are skipped.
	 */
	private static List<Integer> COMBO_INVISIBLE_CONTAINER_IDS = Arrays.asList(
		R.id.last_change_container, R.id.range_container, R.id.second_line_container );

	/**
	 * Fields coloured together in applyDecorations and setMdBgColor; only the Activity constructor
	 * fills it.
	 */
	protected StringSubAdapter[] m_mktFields;

	private final ConidEx m_conIdEx;
	private final StringSubAdapter m_last;
	private final StringSubAdapter m_changePrice;
	private final StringSubAdapter m_changePercent;

	private final StringSubAdapter m_high;
	private final StringSubAdapter m_low;
	protected final StringSubAdapter m_open;
	protected final StringSubAdapter m_close;
	protected final StringSubAdapter m_volume;
	protected final StringSubAdapter m_avgDailyVolume;
	protected final StringSubAdapter m_eps;
	protected final StringSubAdapter m_pe;
	protected final StringSubAdapter m_optImpVol;
	protected final StringSubAdapter m_histVol;

	public AdvancedContractDetailsPanelViewHolder( Activity parent, ContractInfo contractInfo) {
		// Delegating first creates every sub-adapter, so the array below can hold them.
		this( parent.getWindow().getDecorView(), contractInfo );

		ViewGroup panelView = (ViewGroup) parent.findViewById( getViewId() );

		boolean canHaveCombos = contractInfo.canHaveCombos();

		
		// Last and change are coloured separately, and high and low stay out of this group.
		m_mktFields = new StringSubAdapter[] {
			m_volume,
			m_avgDailyVolume,
			m_eps,
			m_pe,
			m_open,
			m_close,
			m_optImpVol,
			m_histVol
		};
		
		if ( contractInfo.isCombo() ) {
			for ( Integer nextId : COMBO_INVISIBLE_CONTAINER_IDS ) {
				View view = panelView.findViewById( nextId );
				if ( view != null ) {
					view.setVisibility( View.GONE );
				}
			}
			
			View optionsButton = panelView.findViewById( R.id.legs_details_button );
			if ( optionsButton != null ) {
				optionsButton.setVisibility( View.VISIBLE );
				optionsButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLegsWatchList( v.getContext() );
					}
				} );
			}
			
			
			View legs_container = panelView.findViewById( R.id.legs_container );
			if ( legs_container != null ) {
				legs_container.setVisibility( View.VISIBLE );
			}
			
			LabelValueSubAdapter legsDecription = new LabelValueSubAdapter( panelView, R.id.legs_description, R.string.LEGS);
			
			// The legs text is description3 with HTML tags removed.
			legsDecription.setText( HtmlToText.removeTags( S.notNull( contractInfo.description3() ) ) );
			
			( (FixedColumnTextView) legsDecription.textView() ).fieldWidthPercentage(90);
			
		} else {
			// A contract that can have combos hides its open/close and earnings containers and
			// keeps the options button. Any other contract hides the options button and the option
			// statistics container.
			View view = panelView.findViewById( canHaveCombos ? R.id.open_close_container : R.id.options_button ); 
			if (view != null) {
				view.setVisibility( View.GONE );
			}
			
			view = panelView.findViewById( canHaveCombos ? R.id.earnings_container : R.id.option_stats_container ); 
			if (view != null) {
				view.setVisibility( View.GONE );
			}
			
			// The options chain button gets a handler only when it stays visible, that is, when
			// combos are possible.
			if ( canHaveCombos ) {
				View optionsButton = panelView.findViewById( R.id.options_button );
				if ( optionsButton != null ) {
					optionsButton.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openOptionsChainScreen( v.getContext() );
						}
					} );
				}
			}
			
		}
	}
	
	public abstract void openOptionsChainScreen( Object contextContainer );
	

	public AdvancedContractDetailsPanelViewHolder(View parent, ContractInfo contractInfo) {
		// The Record comes from Control for this contract and is handed to the base class.
		super(parent, Control.instance().getRecord( contractInfo ) );

		ViewGroup panelView = (ViewGroup) parent.findViewById( getViewId() );
		m_conIdEx = contractInfo.conidEx();

		m_last = new StringSubAdapter(panelView, R.id.last_price);
		m_changePrice = new StringSubAdapter(panelView, R.id.change_price);
		m_changePercent = new StringSubAdapter(panelView, R.id.change_pct);

		// High, low, open, close, today and average labels come from protected methods, which
		// subclasses may override to relabel them.
		m_high = new LabelValueSubAdapter(panelView, R.id.high, highLabelResId() );
		m_low = new LabelValueSubAdapter(panelView, R.id.low, lowLabelResId() );
		m_open = new LabelValueSubAdapter(panelView, R.id.open, openLabelResId() );
		m_close = new LabelValueSubAdapter(panelView, R.id.close, closeLabelResId() );
		m_volume = new LabelValueSubAdapter(panelView, R.id.volume, todayLabelResId() );
		m_avgDailyVolume = new LabelValueSubAdapter(panelView, R.id.avg_daily_volume, averageLabelResId() );
		m_eps = new LabelValueSubAdapter(panelView, R.id.eps, R.string.EPS_LABEL);
		m_pe = new LabelValueSubAdapter(panelView, R.id.pe, R.string.PE_LABEL);
		m_optImpVol = new LabelValueSubAdapter(panelView, R.id.imp_vol, R.string.IMP_VOL);
		m_histVol = new LabelValueSubAdapter(panelView, R.id.hist_vol, R.string.HIST_VOL);
	}

	@Override
	protected int getViewId() {
		return R.id.contract_data;
	}

	@Override
	protected int getDefMdBgColor() {
		return TwsColor.TRANSPARENT;
	}

	@Override
	protected void setLastText(String last) {
		m_last.setText( last );
	}

	@Override
	protected void setLastColor(int color) {
		m_last.setColor( color );
	}

	@Override
	protected void setLastBgColor(int color) {
		m_last.setBackgroundColor( color );
	}

	@Override
	protected String getChangePrice(Record record) {
		return record.changePriceFormatted();
	}

	protected int highLabelResId() {
		return R.string.HIGH_LABEL;
	}

	protected int lowLabelResId() {
		return R.string.LOW_LABEL;
	}

	protected int openLabelResId() {
		return R.string.OPEN_LABEL;
	}

	protected int closeLabelResId() {
		return R.string.CLOSE_LABEL;
	}

	protected int todayLabelResId() {
		return R.string.TODAY;
	}

	protected int averageLabelResId() {
		return R.string.AVERAGE_LABEL;
	}

	@Override
	protected BaseBidAskAdapter makeBidAskAdapter(ViewGroup panelView, Record record) {
		return new BidAskAdapterEx(panelView, record);
	}

	@Override
	protected void updateValues(Record record) {
		ICashPriceSupport cashPriceSupport = cashPriceSupport();
		// Each price view is prepared with the cash price hint and the record's value before any
		// text is written, both in super.updateValues and below.
		PriceRenderer.prepare( cashPriceSupport, m_last.textView(), record.lastPrice() );
		PriceRenderer.prepare( cashPriceSupport, m_changePrice.textView(), record.changePrice() ) ;
		
		PriceRenderer.prepare( cashPriceSupport, m_open.textView(), record.open() ) ;
		PriceRenderer.prepare( cashPriceSupport, m_close.textView(), record.close() ) ;
		PriceRenderer.prepare( cashPriceSupport, m_high.textView(), record.high() ) ;
		PriceRenderer.prepare( cashPriceSupport, m_low.textView(), record.low() ) ;
		
		super.updateValues(record);

		m_high.setText( record.high() );
		m_low.setText( record.low() );

		m_open.setText( record.open() );
		m_close.setText( record.close() );

		// Volume, P/E, EPS and volatility fields get text without price preparation.
		m_volume.setText( record.volume() );
		m_avgDailyVolume.setText( record.avgDailyVolume() );

		m_pe.setText( record.pe() );
		m_eps.setText( record.eps() );

		m_optImpVol.setText( record.optImpVol() );
		m_histVol.setText( record.histVol() );
	}
	
	@Override
	protected void applyDecorations(Record record, int displayMode) {
		super.applyDecorations( record, displayMode );

		// display mode 5: halted
		boolean halted = ( displayMode == 5
			&& !Control.instance().allowedFeatures().allowHalted() );

		// Halted mode recolours every m_mktFields entry; otherwise they are reset to the default
		// colour.
		final int fgColor = halted ? TwsColor.HALTED_CONTRACT_FG : Column.DEFAULT_FG_COLOR;
		for ( StringSubAdapter mktField : m_mktFields ) {
			mktField.setColor( fgColor );
		}
		
		// With mode 6 and not halted, high, low, open, close, volume and average volume turn
		// frozen-coloured, while EPS, P/E and the volatilities stay default. When halted, high and
		// low keep whatever colour they had.
		if ( !halted ) {
			// display mode 6: frozen market data
			final int labelColor = displayMode == 6 ? TwsColor.MKT_DATA_FROZEN_FG : Column.DEFAULT_FG_COLOR;
			m_low.setColor( labelColor );
			m_high.setColor( labelColor );

			m_open.setColor( labelColor );
			m_close.setColor( labelColor );
			m_volume.setColor( labelColor );
			m_avgDailyVolume.setColor( labelColor );
		}
	}

	private void openLegsWatchList(Context context) {
		Intent intent = new Intent( context, SharedFactory.getClassProvider().getComboLegsQuotesActivity() );

		// Each leg's conid-exchange string goes into a string list extra, and nothing is started
		// when m_conIdEx is null.
		if ( m_conIdEx != null ) {
			ArrayList<String> conids = new ArrayList<String>();
			utils.ArrayList legs = m_conIdEx.legs();
			// legs() yields raw Objects, so each one is cast to ConidEx.ComboLeg.
			for ( Object leg : legs ) {
				conids.add( ( (ConidEx.ComboLeg) leg ).legConidEx().conIdExchange() );
			}
			intent.putExtra( "branelia.combo.contractdetails.legs.conids", conids );
			context.startActivity(intent);
		} else {
			S.err( "No conidEX" );
		}
	}

	@Override
	protected void setMdBgColor(int color) {
		// The background covers last, change, bid/ask and m_mktFields; high and low keep theirs.
		m_last.setBackgroundColor( color );
		m_changePrice.setBackgroundColor( color );
		m_changePercent.setBackgroundColor( color );
		m_bidAskAdapter.setBackgroundColor( color );
		
		for ( StringSubAdapter mktField : m_mktFields ) {
			mktField.setBackgroundColor( color );
		}
	}

	@Override
	protected void setChangeText(String changePrice, String changePercent) {
		m_changePrice.setText( changePrice );
		m_changePercent.setText( changePercent );
	}

	@Override
	protected void setChangeColor(int color) {
		m_changePrice.setColor( color );
		m_changePercent.setColor( color );
	}
}
