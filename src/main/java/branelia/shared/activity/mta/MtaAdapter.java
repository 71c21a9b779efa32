/*
 * Drives the notification settings screen, which has four on/off sections (market, account,
 * position, trade) and a delivery section, and turns the screen into alert conditions and back.
 * Alert conditions flow into the views through updateFromAlertInfo, which hands each section the
 * alert to read. They flow back out through scrapeDataFromView, which gathers each section's
 * condition list into the alert. Seek bar and range helpers map bar positions to signed values
 * with a min, a step and an optional unit multiplier. The static applyDefaults path builds the
 * same conditions from the configured defaults without any view, and the per-section defaults path
 * applies them only while no initial alert exists and the alert is inactive.
 */
package branelia.shared.activity.mta;

import alerts.AlertInfo;
import alerts.AlertInfo.ConditionInfo;
import alerts.AlertStatus;
import alerts.ConditionType;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import build.BuildId;

import control.Control;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import mta.MtaDefaults;
import mta.MtaDefaults.BaseMtaDefaults;
import mta.MtaDefaults.DailyPnlDefaults;
import mta.MtaDefaults.IMinMaxStep;
import mta.MtaDefaults.MarginDefaults;
import mta.MtaDefaults.MktDefaults;
import mta.MtaDefaults.PositionDefaults;
import mta.MtaDefaults.TradeDefaults;

import branelia.shared.R;
import branelia.shared.activity.alerts.AlertsUtility;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.IInputDialogCallback;

import utils.S;
import utils.StringUtils;

/*
 * Adapter for the MTA settings screen.
 * Has sub-adapters for 4 types of notifications:
 *    - Market Data
 *    - Account 
 *    - Position
 *    - Trade
 */
public class MtaAdapter {
	
	public final static float PNL_MIN = -100f, PNL_MAX = 100f, PNL_STEP = 0.5f, PNL_DEF_PCNT = 2f;
	/**
	 * Position range in percent; the lower bar covers POS_STEP..-POS_MIN (0.5..5) and shows it
	 * negated, and the upper bar covers 0.5..5.
	 */
	public final static float POS_MIN = -5f, POS_MAX = 5f, POS_STEP = 0.5f;
	/**
	 * Bounds that init gives the position range, so a fresh screen reads -2% and +2%.
	 */
	public final static int POS_DEF_MIN = -2, POS_DEF_MAX = 2;
	public final static int DEF_MARGIN = 10;
	
	/**
	 * Held apart from the list as well, because adding contracts and saving unchecked lines apply
	 * only to the market section.
	 */
	private final MarketSectionAdapter m_marketSectionAdapter;
	/**
	 * Fixed order of market, account, position, trade; the delivery section is kept out because it
	 * has no on/off toggle or conditions.
	 */
	private final List<SectionAdapterOnOff<?>> m_adaptersList = new ArrayList<SectionAdapterOnOff<?>>();
	private DeliverySectionAdapter m_deliverySection;
	
	/**
	 * Builds each section against the provider's views and then calls init on every toggle
	 * section, so all start unchecked or at their built-in bounds before any alert is loaded.
	 */
	public MtaAdapter(IMtaProvider provider) {
		m_marketSectionAdapter = new MarketSectionAdapter( provider, R.id.mta_mkt, R.id.mta_mkt_status);
		m_adaptersList.add( m_marketSectionAdapter );
		m_adaptersList.add( new AccountSectionAdapter( provider, R.id.mta_acct, R.id.mta_acct_status) );
		m_adaptersList.add( new PositionSectionAdapter( provider, R.id.mta_pos, R.id.mta_pos_status) );
		m_adaptersList.add( new TradeSectionAdapter( provider, R.id.mta_trad, R.id.mta_trad_status) );

		m_deliverySection = new DeliverySectionAdapter(provider, R.id.mta_delivery);
		
		for (SectionAdapterOnOff<?> adapter : m_adaptersList) {
			adapter.init();
		}
	}
	
    private static MtaDefaults mtaDefaults() {
        return Control.instance().mtaDefaults();
    }

    /**
     * Returns true as soon as one section's toggle is on; false when every toggle is off.
     */
    public boolean anySectionOn() {
        boolean ret = false;
        for (SectionAdapterOnOff<?> adapter : m_adaptersList) {
            if (adapter.isChecked()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Each section looks up its stored state by its section view id and leaves its toggle alone
     * when nothing was stored.
     */
    public void restore(IMtaSubscription subscription) {
        for (SectionAdapterOnOff<?> adapter : m_adaptersList) {
            adapter.restore(subscription);
        }
    }

    /**
     * Stores each section's toggle state under its section view id, matching the key used by
     * restore.
     */
    public void save(IMtaSubscription subscription) {
        for (SectionAdapterOnOff<?> adapter : m_adaptersList) {
            adapter.save(subscription);
        }
    }
    
    /// if contract was added but not checked, we'll need to save it too
    public void saveNotChecked() {
        m_marketSectionAdapter.saveNotChecked();
    }
    
    /**
     * Switches the market section on, so that a contract just added counts as selected.
     */
    public void contractAdded() {
        m_marketSectionAdapter.setChecked(true);
    }

    /**
     * Clears every toggle first, so that afterwards a section is on only if its own
     * scrapeDataToView found matching conditions or applied defaults that are on. A null alert
     * leaves the screen untouched.
     */
    public void updateFromAlertInfo(AlertInfo lastInfo) {
        if (lastInfo != null) {
            for (SectionAdapterOnOff<?> adapter : m_adaptersList) {
                adapter.setChecked(false);
                adapter.scrapeDataToView(lastInfo);
            }
            m_deliverySection.init( lastInfo );
        }
    }

    /**
     * Replaces the alert's whole condition list, so conditions from skipped sections are dropped.
     * A section is read only if it is checked or includeUncheckedSections is true, and an empty or
     * null result adds nothing.
     */
    public void scrapeDataFromView(AlertInfo lastInfo, boolean includeUncheckedSections) {
        utils.ArrayList condList = new utils.ArrayList();
        for (SectionAdapterOnOff<?> adapter : m_adaptersList) {
            List<ConditionInfo> list = null;
            if (adapter.isChecked() || includeUncheckedSections)
                list = adapter.scrapeDataFromView();
            if ( list != null && !list.isEmpty() )
                condList.addAll(list);
        }
        lastInfo.conditions(condList);
    }

	/**
	 * notifyActivity is kept by the delivery section and, on OK, makes it call the provider's back
	 * handling.
	 */
	public Dialog createMtaDeliveryDialog( boolean notifyActivity) {
		return m_deliverySection.createDialog( notifyActivity);
	}

    /**
     * Appends default conditions for each section whose defaults are on, working from
     * configuration alone; a null alert is ignored.
     */
    public static void applyDefaults(AlertInfo alert) {
        if (alert != null) {
            MarketSectionAdapter.applyDefaults(alert);
            AccountSectionAdapter.applyDefaults(alert);
            PositionSectionAdapter.applyDefaults(alert);
            TradeSectionAdapter.applyDefaults(alert);
        }
    }
	
	/**
	 * Gives a label plus destination, for example the e-mail label, then ": ", then the stored
	 * destination, when type is 1, and the text label otherwise. Returns null when the alert is
	 * null or has no default delivery.
	 */
	static String formatAlertDestination(AlertInfo alert) {
		String ret = null;
		if ( alert != null && alert.isDefaultDeliveryAvailable() ) {
			StringBuilder sb = new StringBuilder();
			sb.append( L.getString( alert.notifyDefaultType() == 1 ? R.string.E_MAIL_TO : R.string.TEXT_TO) );
			sb.append(": ").append( alert.notifyDefaultDestination() );
			ret = sb.toString();
		}
		return ret;
	}

    /**
     * Pairs a reversed lower bar with a normal upper bar; m_multiplier scales between bar units
     * and stored units, so with 1000 a stored -5000 shows as -5 with a K suffix.
     */
    private static class RangeAdapter {
		private final SeekBarAdapter m_from;
		private final SeekBarAdapter m_to;
		private final int m_multiplier;
		
		public RangeAdapter(View section, int rangeContainerResId, SectionAdapterOnOff<?> sectionAdapter) {
			this( section, rangeContainerResId, 1, sectionAdapter);
		}
		
		/**
		 * Both bars show an explicit plus sign for positive values and mark the owning section
		 * checked when the user drags them.
		 */
		public RangeAdapter(View section, int rangeContainerResId, int multiplier, SectionAdapterOnOff<?> sectionAdapter) {
			View container = section.findViewById( rangeContainerResId);
			m_from = new ReverseSeekBarAdapter(container, R.id.left, R.id.left_value, true, sectionAdapter, R.id.left_space);
			m_to = new SeekBarAdapter(container, R.id.right, R.id.right_value, true, sectionAdapter, R.id.right_space);
			m_multiplier = multiplier;
		}

		public void applyValue() {
			m_from.applyValue();
			m_to.applyValue();
		}

		public void setDecimalDigits(int num) {
			m_from.setDecimalDigits(num);
			m_to.setDecimalDigits(num);
		}

		/**
		 * Divides by the multiplier and then gives the lower bar step..-min, which the reversed
		 * bar shows negated. With min -100000, max 100000, step 500 and multiplier 1000 the lower
		 * bar covers 0.5..100 (shown as -0.5..-100) and the upper bar 0.5..100. Zero is never
		 * reachable on either bar.
		 */
		public void setMinMaxStep( float min, float max, float step) {
			min /= m_multiplier;
			max /= m_multiplier;
			step /= m_multiplier;
			m_from.setMinMaxStep( step, -min, step);
			m_to.setMinMaxStep( step, max, step);
		}
		
		public void setMinMaxStep( IMinMaxStep defaults) {
			setMinMaxStep( defaults.min(), defaults.max(), defaults.step() );
		}

		public void setSuffix(String string) {
			m_from.setSuffix(string);
			m_to.setSuffix(string);
		}

		public void setPrefix(String string) {
			m_from.setPrefix(string);
			m_to.setPrefix(string);			
		}

		/**
		 * Values are in stored units and are divided by the multiplier before they reach the bars.
		 */
		public void set(float from, float to) {
			setFrom(from);
			setTo(to);
		}
		
		public void setTo(float to) {
			m_to.set( to / m_multiplier );
		}

		public void setFrom(float from) {
			m_from.set( from / m_multiplier );
		}
		
		/**
		 * Multiplies the bar value back into stored units, for example 2.5 on the bar with
		 * multiplier 1000 gives 2500.
		 */
		public float getTo() {
			return m_to.getValue() * m_multiplier;
		}
		
		public float getFrom() {
			return m_from.getValue() * m_multiplier;
		}
	}
	
	
	/**
	 * Stores the positive magnitude on the bar but reports and accepts the negated value, so a
	 * plain ascending bar acts as a lower bound that grows downward.
	 */
	private static class ReverseSeekBarAdapter extends SeekBarAdapter {
		public ReverseSeekBarAdapter(View container, int seekBarResId, int seekBarValueResId,
				boolean addPlus, SectionAdapterOnOff<?> sectionAdapter, int touchExpanderResId) {
			super(container, seekBarResId, seekBarValueResId, addPlus, sectionAdapter, touchExpanderResId);
		}

		@Override
		protected float getValue() {
			return -super.getValue();
		}
		
		/**
		 * A value of -3 becomes 3 before the base class maps it to a progress step.
		 */
		@Override
		public void set(float progress) {
			progress = -progress;
			super.set(progress);
		}
	}
	
	/**
	 * Maps the integer progress p of a SeekBar to the float m_min + p * m_step and keeps a text
	 * label in step with it. The defaults 0..10 step 1 hold until setMinMaxStep is called.
	 */
	private static class SeekBarAdapter implements SeekBar.OnSeekBarChangeListener {
		protected float m_min = 0, m_max = 10f, m_step = 1f;
		protected final SeekBar m_seekBar;
		private final TextView m_value;
		private NumberFormat m_formatter;
		private final boolean m_addPlus;
		private String m_suffix, m_prefix;
		private final SectionAdapterOnOff<?> m_sectionAdapter;
		
		/**
		 * applyValue runs here, so the label shows the initial value before any range is set.
		 * touchExpanderResId of -1 means no extra touch area.
		 */
		public SeekBarAdapter(View container, int seekBarResId, int seekBarValueResId, boolean addPlus, 
		        SectionAdapterOnOff<?> sectionAdapter, int touchExpanderResId) {
			m_seekBar = (SeekBar) container.findViewById( seekBarResId);
			m_value = (TextView) container.findViewById( seekBarValueResId);
			m_seekBar.setOnSeekBarChangeListener(this);
			m_addPlus = addPlus;
			m_sectionAdapter = sectionAdapter;
			
			applyValue();
			
	        Drawable drawable = m_seekBar.getContext().getResources().getDrawable( R.drawable.seek_thumb);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        m_seekBar.setThumb( drawable);
	        m_seekBar.setThumbOffset( drawable.getIntrinsicWidth() / 4 ); // some shift to be under the finger

	        // no secondary progress is shown
	        m_seekBar.setSecondaryProgress(0);
	        
	        // touches on the value text and the expander area are routed to the seek bar
	        View.OnTouchListener touchExpander = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A copy of the event is dispatched, so the seek bar receives its own instance
                    // rather than the one the value view is handling.
                    MotionEvent updatedEvent = MotionEvent.obtain(event);
                    return m_seekBar.dispatchTouchEvent(updatedEvent);
                }
            };
            m_value.setOnTouchListener(touchExpander);
            if (touchExpanderResId != -1) {
                View touchExpanderRes = container.findViewById(touchExpanderResId);
                touchExpanderRes.setOnTouchListener(touchExpander);
            }
		}
		
		public void setPrefix(String string) {
			m_prefix = string;
		}

		public void setSuffix(String string) {
			m_suffix = string;
		}

		public SeekBarAdapter(View section, SectionAdapterOnOff<?> sectionAdapter) {
			this( section, false, sectionAdapter);
		}
		
		public SeekBarAdapter(View section, boolean addPlus, SectionAdapterOnOff<?> sectionAdapter) {
			this( section, R.id.seek_bar, R.id.seek_bar_value, addPlus, sectionAdapter, R.id.space);
		}

		/**
		 * Refreshes the label on every change, including ones made in code. The owning section is
		 * switched on only for user drags.
		 */
		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			applyTextValue();
			if ( fromUser && (m_sectionAdapter!=null) )
				m_sectionAdapter.setChecked(true);
		}

		/**
		 * Without this call the label shows whole numbers; with it, up to num fraction digits and
		 * no trailing zeros, so 2.0 shows as 2 and 2.5 as 2.5.
		 */
		public void setDecimalDigits(int num) {
			m_formatter = NumberFormat.getInstance();
			m_formatter.setMaximumFractionDigits(num);
			m_formatter.setMinimumFractionDigits(0);
		}
		
		/**
		 * If the current value lies outside min..max, the range is widened to include it and
		 * rebuilt. That rebuild resets progress to 0, so the bar then sits at the new minimum. The
		 * label is refreshed in every case.
		 */
		protected void applyValue() {
		    boolean adjusted = false;
			float progress = getValueInt();
			if ( progress < m_min) {
				m_min = progress;
                adjusted = true;
			}
			if (progress > m_max) {
			    m_max = progress;
                adjusted = true;
			}

            if (adjusted) {
                setMinMaxStep( m_min, m_max, m_step);
            }
			applyTextValue();
		}

		/**
		 * Formats the magnitude, wraps it in prefix and suffix, and only then puts the sign in
		 * front. For example -2.5 with one digit and suffix "%" gives "-2.5%", and 2.5 with
		 * m_addPlus gives "+2.5%". Zero gets no sign.
		 */
		protected void applyTextValue() {
			float progress = getValue();
			float absProgress = Math.abs( progress);
			String str;
			if (m_formatter == null) {
				str = Integer.toString(Math.round(absProgress)); 
			} else {
				str = m_formatter.format(absProgress);
			}
			if ( S.isNotNull(m_prefix) )
				str = m_prefix + str;
			if ( S.isNotNull(m_suffix) )
				str = str + m_suffix;
			if (progress<0) {
				str = "-" + str;
			} else if (progress>0 && m_addPlus) { 
				str = "+" + str;
			}
			m_value.setText(str);
		}

		/** Override this */
		protected float getValue() {
			return getValueInt();
		}
		
		/**
		 * Progress 3 with min 0.5 and step 0.5 gives 0.5 + 3 * 0.5 = 2.0.
		 */
		protected float getValueInt() {
			int progressInt = m_seekBar.getProgress();
			return m_min + progressInt * m_step;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		/** Override this */
		protected void set(float progress) {
			if ( (progress<m_min) || (progress>m_max) ) {
				S.err("SeekBarAdapter progress=" + progress + ", is out of min-max range [" + m_min + "-" + m_max + "]");
			}
			int progressInt = (int) ((progress-m_min)/m_step);
			m_seekBar.setProgress( progressInt );
		}

		/**
		 * Progress is set to 0 before the new max, so the old position never carries over into the
		 * new range. Callers must set the value again afterwards. Range 0.5..100 with step 0.5
		 * gives a bar max of (int) 199.0 = 199.
		 */
		public void setMinMaxStep( float min, float max, float step) {
			if ((min>max) && (min + step>max) && (min>max-step) ) {
				S.err("SeekBarAdapter setMinMaxStep inconsistent: min=" + min + ", max=" + max + ", step=" + step);
			}
			m_min = min;
			m_max = max;
			m_step = step;
			int maxInt = (int) ((max - min)/step);
			m_seekBar.setProgress(0);
			m_seekBar.setMax(maxInt);
		}
		

		public void setMinMaxStep(IMinMaxStep defaults) {
			setMinMaxStep( defaults.min(), defaults.max(), defaults.step() );
		}

	}
	
	
	/**
	 * Shows one line per contract, each with a percent-change range, inside the contract_bounds
	 * container. Lines can be added through the add-contract view and removed through each line's
	 * delete view.
	 */
	private static class MarketSectionAdapter extends SectionAdapterOnOff<MktDefaults> implements View.OnClickListener {

		private final List<MarketLineAdapter> m_linesList = new LinkedList<MarketLineAdapter>();
		private final IMtaProvider m_provider;
		private final ViewGroup m_contractBounds;

		/**
		 * Empties the container at construction, so only lines created by addLine ever appear in
		 * it.
		 */
		public MarketSectionAdapter(IMtaProvider provider, int sectionResId, int statusResId) {
			super(provider, sectionResId, statusResId);
			m_provider = provider;
			m_contractBounds = (ViewGroup) provider.findViewById( R.id.contract_bounds);
			m_contractBounds.removeAllViews();
			View addContract = provider.findViewById(R.id.add_contract);
			addContract.setOnClickListener(this);
		}
		
		/**
		 * The container and m_linesList must be cleared together, because lines are found by list
		 * entry but shown as container children.
		 */
		@Override
		public void init() {
			m_contractBounds.removeAllViews();
			m_linesList.clear();
			setChecked(false);
		}

		// saves the market lines when the section is not checked
		public void saveNotChecked() {
		    String str = ""; // default: all Checked

		    if (!isChecked()) {
                StringBuilder sb = new StringBuilder();
                for (MarketLineAdapter line : m_linesList) {
                    line.scrapeFromView(sb);
                }
                str = sb.toString();
            }
            Config.INSTANCE.mtaNotChecked( str);
		}

        @Override
		public void scrapeDataToView(AlertInfo lastInfo) {
			boolean haveMktConditions = false;
			utils.ArrayList array = lastInfo.conditions();
			List<ConditionInfo> conditions = new ArrayList<ConditionInfo>();
			for (Object o : array) {
				ConditionInfo condition = (ConditionInfo) o;
				conditions.add(condition);
				if (condition.type() == ConditionType.CONDITION_PERCENT_CHANGE.key())
					haveMktConditions = true;
			}
			MktDefaults mktDefaults = mtaDefaults().mktDefaults();
			addLines(conditions, mktDefaults);
			if (m_linesList.isEmpty()) {
				conditions = getNotCheckedConditions();
				if (conditions != null)
					addLines(conditions, mktDefaults);

				if (m_linesList.isEmpty()) {
				    applyDefaults(lastInfo, mktDefaults);
				}
			} else {
				setChecked(haveMktConditions);
			}
		}

		/**
		 * Parses the string written by saveNotChecked. Each line needs at least 4 ";" fields and
		 * two numeric bounds; bad lines are logged and skipped. Returns null, not an empty list,
		 * when nothing is parsed.
		 */
		private static List<ConditionInfo> getNotCheckedConditions() {
            List<ConditionInfo> ret = null;

		    String mtaNotChecked = Config.INSTANCE.mtaNotChecked();
            StringTokenizer tok = new StringTokenizer(S.notNull(mtaNotChecked), MarketLineAdapter.NON_CHECKED_LINE_SEPARATOR);
            while (tok.hasMoreElements()) {
                String line = tok.nextToken();
                try {
                    String[] tokens = line.split(MarketLineAdapter.NON_CHECKED_FIELD_SEPARATOR);
                    if (tokens.length >= 4) {
                        String conidEx      = tokens[0];
                        String contractDescription = tokens[1];
                        String fromStr      = tokens[2];
                        String toStr        = tokens[3];

	                    float from = Float.parseFloat( fromStr );
	                    float to = Float.parseFloat( toStr );

	                    List<ConditionInfo> conditions = MtaSubscriptionLogic.createMarketNotifyConditions(conidEx, contractDescription, from, to);
	                    if (ret == null)
	                    	ret = new ArrayList<ConditionInfo>(conditions);
	                    else
	                    	ret.addAll(conditions);
                    } else {
                        S.err( "invalid line formaf of NotCheckedConditions: '" + line + "'");
                    }
                } catch (NumberFormatException e) {
                    S.err( "invalid data in NotCheckedConditions: '" + line + "', " + e, e);
                }
            }
			return ret;
		}

		/**
		 * Only percent-change conditions make lines; other condition types in the alert are
		 * skipped.
		 */
		private void addLines(List<ConditionInfo> conditions, MktDefaults mktDefaults) {
			for (ConditionInfo condition : conditions) {
                Integer condType = condition.type();
                if ( S.equals(condType, ConditionType.CONDITION_PERCENT_CHANGE.key()) )
                {
                	addLine(mktDefaults, condition);
                }
			}
		}

        @Override
		protected void applyDefaultsInt(AlertInfo lastInfo, MktDefaults mktDefaults) {
            List<ConditionInfo> autoMktConditions = applyMktDefaults(lastInfo, mktDefaults);
            for (ConditionInfo autoCondition : autoMktConditions) {
                addLine(mktDefaults, autoCondition);
            }
            super.applyDefaultsInt(lastInfo, mktDefaults);
		}

        /**
         * Pairs default contract ids with descriptions by index, up to the shorter list, so with 3
         * ids and 2 descriptions only 2 contracts are used. Each contract gets conditions with the
         * default bounds, appended to the alert and also returned. Either list being null yields
         * an empty result.
         */
        protected static List<ConditionInfo> applyMktDefaults(AlertInfo lastInfo, MktDefaults mktDefaults) {
            List<ConditionInfo> mktConditions = new ArrayList<ConditionInfo>();
			List<String> defConidex = mktDefaults.defConidex();
			List<String> defDescription = mktDefaults.defDescription();
			
			if ( (defConidex != null) && (defDescription != null) ) {
				float from = mktDefaults.from();
				float to = mktDefaults.to();
				
				int linesMax = Math.min(defConidex.size(), defDescription.size() );
				
				for (int i=0; i<linesMax; i++) {
					String conidex = defConidex.get(i);
					String description = defDescription.get(i);
					List<ConditionInfo> autoConditions = MtaSubscriptionLogic.createMarketNotifyConditions(conidex, description, from, to);
					lastInfo.conditions().addAll( autoConditions );
					mktConditions.addAll(autoConditions);
				}
			}
			return mktConditions;
        }

		@Override
		List<ConditionInfo> scrapeDataFromView() {
			List<ConditionInfo> list = new ArrayList<ConditionInfo>();
			for (MarketLineAdapter line : m_linesList) {
				list.addAll( line.scrapeFromView() );
			}
			return list;
		}

		/**
		 * Adding is left to the provider; the new contract reaches this section later as a
		 * condition, followed by contractAdded.
		 */
		@Override
		public void onClick(View v) {
			m_provider.addContract();
		}

		/**
		 * Conditions for the same contract id share one line. "<=" sets the lower bound and ">="
		 * the upper, and any other operator changes neither bound. A value that fails to parse is
		 * logged and 0 is used. Lines are appended in the order their contracts first appear.
		 */
		private void addLine(IMinMaxStep minMaxStep, ConditionInfo condition) {
		
			MarketLineAdapter marketLineAdapter = null;
			for (MarketLineAdapter adapter : m_linesList) {
				if ( S.equals( adapter.m_condition.conidEx(), condition.conidEx()) ) {
					marketLineAdapter = adapter;
					break;
				}
			}
			
			if (marketLineAdapter == null) {
				LayoutInflater inflater = LayoutInflater.from( m_provider.getActivity() );
				View line = inflater.inflate(R.layout.mta_mkt_line, null);
				m_contractBounds.addView(line);
				marketLineAdapter = new MarketLineAdapter(line, condition, minMaxStep, this);
				
				m_linesList.add(marketLineAdapter);
			}
			
			float changeValue = 0f;
			try {
			  changeValue = Float.parseFloat(condition.value());
			} catch (Exception e) {
				S.err("Change Value is wrong for:" + condition, e);
			}
			if ( !S.isNull(changeValue) ) {
				if ( S.equals(condition.operator(), "<=") )
					marketLineAdapter.m_bounds.setFrom( changeValue);
				else if ( S.equals(condition.operator(), ">=") )
					marketLineAdapter.m_bounds.setTo( changeValue);
				
				marketLineAdapter.m_bounds.applyValue();
			}
		}
		
		/**
		 * Appends default market conditions only when the market defaults are on. Unlike the
		 * per-section path, it does not check the alert's status.
		 */
		public static void applyDefaults(AlertInfo alert) {
            MktDefaults mktDefaults = mtaDefaults().mktDefaults();
		    if ( mktDefaults.state() ) {
		        applyMktDefaults(alert, mktDefaults);
		    }
		}

		
		/**
		 * One contract row. m_condition keeps the contract id and description, and the range holds
		 * the current bounds.
		 */
		private class MarketLineAdapter implements View.OnClickListener {
			private static final String NON_CHECKED_FIELD_SEPARATOR = ";";
			protected static final String NON_CHECKED_LINE_SEPARATOR = "|";

            private final View m_line;
			private final ConditionInfo m_condition;
			private final RangeAdapter m_bounds;

			/**
			 * The range is sized from minMaxStep before it shows values; unset bars then read at
			 * the lowest step, for example -0.5% and +0.5%.
			 */
			public MarketLineAdapter(View line, ConditionInfo condition, IMinMaxStep minMaxStep, SectionAdapterOnOff<?> sectionAdapter) {
				m_line = line;
				m_condition = condition;
				View delete = line.findViewById(R.id.delete);
				delete.setOnClickListener(this);
				
				m_bounds = new RangeAdapter(line, R.id.bounds, sectionAdapter);
				m_bounds.setSuffix("%");
				m_bounds.setPrefix(null);
				m_bounds.setMinMaxStep( minMaxStep);
				m_bounds.setDecimalDigits(1);
				m_bounds.applyValue();

                String contractDescription = m_condition.contractDescription();
                TextView contract = (TextView) m_line.findViewById(R.id.contract);
				// Long descriptions are wrapped at 13 characters so they fit the row.
				contract.setText( StringUtils.wrapIfLong( contractDescription, 13));
			}

			/** scrape data from view */
			public List<ConditionInfo> scrapeFromView() {
                return MtaSubscriptionLogic.createMarketNotifyConditions(m_condition.conidEx(), m_condition.contractDescription(), m_bounds.getFrom(), m_bounds.getTo());
			}

            /** appends this line in the format stored for a non-checked section */
            public void scrapeFromView(StringBuilder sb) {
                sb.append( m_condition.conidEx() ).append( NON_CHECKED_FIELD_SEPARATOR );
                sb.append( m_condition.contractDescription() ).append( NON_CHECKED_FIELD_SEPARATOR );
                sb.append( m_bounds.getFrom() ).append( NON_CHECKED_FIELD_SEPARATOR );
                sb.append( m_bounds.getTo() ).append( NON_CHECKED_LINE_SEPARATOR );
            }

            @Override
			public void onClick(View v) {
				m_contractBounds.removeView( m_line );
				m_linesList.remove( this );

				setChecked(true);
			}
		}
	}
	
	
	
	
	
	/**
	 * Has no controls beyond its toggle; the toggle alone decides whether the single trade
	 * condition is produced.
	 */
	private static class TradeSectionAdapter extends SectionAdapterOnOff<TradeDefaults> {

		public TradeSectionAdapter(IMtaProvider provider, int sectionResId, int statusResId) {
			super(provider, sectionResId, statusResId);
		}
		
		@Override
		void init() {
		}

		/**
		 * Returns the same trade condition every time. The list from Arrays.asList is fixed-size,
		 * and the caller copies it into its own list.
		 */
		@Override
		List<ConditionInfo> scrapeDataFromView() {
			return Arrays.asList(AlertInfo.TRADE_CONDITION);
		}

		@Override
		void scrapeDataToView(AlertInfo lastInfo) {
			utils.ArrayList conditions = lastInfo.conditions();
			for (Object o : conditions) {
				ConditionInfo condition = (ConditionInfo) o;
				Integer condType = condition.type();
				if ( S.equals(condType, ConditionType.CONDITION_TRADE.key()) ) {
					setChecked(true);
					break;
				}
			}
			
			// Defaults are considered when the alert has no trade condition.
			if (!isChecked()) {
			    applyDefaults(lastInfo, mtaDefaults().tradeDefaults() );
			}
		}

		/**
		 * Adds the trade condition to the alert only when the trade defaults are on.
		 */
		public static void applyDefaults(AlertInfo alert) {
		    TradeDefaults tradeDefaults = mtaDefaults().tradeDefaults();
		    if ( tradeDefaults.state() ) {
		        alert.conditions().add( AlertInfo.TRADE_CONDITION);
		    }
		}
	}

	
	
	
	
	/**
	 * Combines a margin cushion bar, a daily P&L range in thousands, a time zone picker and a base
	 * currency label. All of them become three conditions that carry the chosen time zone.
	 */
	private static class AccountSectionAdapter extends SectionAdapterOnOff<DailyPnlDefaults> implements View.OnClickListener {

		private final SeekBarAdapter m_marginCushion;
		private final RangeAdapter m_acctDailyPnl;
		private TextView m_timeZoneTf;
		private String m_timeZone;
		/**
		 * The P&L range shows thousands with a K suffix while the conditions store whole units;
		 * 2.5 on the bar becomes 2500.
		 */
		private static final int DAILY_PNL_MULTIPLIER = 1000; // from K USD to plain USD
		private static final String BASE_CYRRENCY = "USD"; // default base currency

		public AccountSectionAdapter(IMtaProvider provider, int sectionResId, int statusResId) {
			super(provider, sectionResId, statusResId);
			// The margin view is found through the provider rather than inside this section's
			// view.
			View section = provider.findViewById(R.id.margin_cushion);
			// reversed seek bar: progress grows from max towards min
			m_marginCushion = new SeekBarAdapter(section, this) {
			    @Override
			    protected float getValueInt() {
			        int progressInt = m_seekBar.getProgress();
			        return m_max - progressInt * m_step;
			    }
			    @Override
			    protected void set(float progress) {
			        if ( (progress<m_min) || (progress>m_max) ) {
			            S.err("SeekBarAdapter progress=" + progress + ", is out of min-max range [" + m_min + "-" + m_max + "]");
			        }
			        int progressInt = (int) ((m_max-progress)/m_step);
			        m_seekBar.setProgress( progressInt );
			    }
			};
			m_marginCushion.setSuffix("%");
			m_marginCushion.setMinMaxStep( 1, 99, 1);
			m_marginCushion.applyValue();
			

			m_acctDailyPnl = new RangeAdapter(m_section, R.id.acct_daily_pnl, DAILY_PNL_MULTIPLIER, this);
			m_acctDailyPnl.setDecimalDigits(1);
			m_acctDailyPnl.setSuffix("K");
			m_acctDailyPnl.setMinMaxStep(-100000, 100000, 500);
			m_acctDailyPnl.applyValue();
			
			View timeZonePanel = m_section.findViewById(R.id.time_zone_panel);
			timeZonePanel.setOnClickListener(this);
			
			m_timeZoneTf = (TextView) m_section.findViewById(R.id.time_zone_value);

	        View help = m_section.findViewById(R.id.time_zone_help);
	        // Shows the time zone tooltip as a toast, placed above the time zone text when it
	        // fits.
	        help.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    m_timeZoneTf.getLocationOnScreen(location);

                    int timeZoneY = location[1];
                            
                    Toast toast = Toast.makeText(m_section.getContext(), L.getString( R.string.TIMEZONE_TOOLTIP), Toast.LENGTH_LONG);
                    View view = toast.getView();
                    
                    DisplayMetrics displayDimension = BaseUIUtil.getDisplayDimension();
                    // Measures the toast's view at most as wide as the display, to learn its
                    // height before it is placed.
                    int desiredWidth = View.MeasureSpec.makeMeasureSpec(displayDimension.widthPixels, View.MeasureSpec.AT_MOST);
                    view.measure(desiredWidth, 0);

                    // Leaves a 20 pixel gap above the time zone text. With the text at y 300 and a
                    // toast 120 high, the toast's bottom sits at 280.
                    int yLocation = timeZoneY - view.getMeasuredHeight() - 20;
                    
                    // When there is no room above, the toast is placed from the top at the text's
                    // own y. Otherwise it is anchored from the bottom edge at display height minus
                    // the text's y.
                    if (yLocation<0) { // place it on top
                        yLocation = timeZoneY;
                        toast.setGravity(Gravity.TOP, 0, yLocation);
                    } else {
                        toast.setGravity(Gravity.BOTTOM, 0, displayDimension.heightPixels - timeZoneY);                        
                    }
                    
                    toast.show();                    
                }               
            }); 
	        
		}

		@Override
		public void scrapeDataToView(AlertInfo lastInfo) {
		    MarginDefaults marginDefaults = mtaDefaults().marginDefaults();
		    m_marginCushion.setMinMaxStep( marginDefaults);

		    DailyPnlDefaults dailyPnlDefaults = mtaDefaults().dailyPnlDefaults();
		    m_acctDailyPnl.setMinMaxStep(dailyPnlDefaults);

		    String timeZone = null;
		    utils.ArrayList conditions = lastInfo.conditions();
		    for (Object oo : conditions) {
		      ConditionInfo condition = (ConditionInfo) oo;
		      Integer condType = condition.type();
		      if (S.equals(condType, ConditionType.CONDITION_MARGIN.key())) {
		          try {
		            Integer percent = Integer.parseInt( condition.value() );
		            // The sign is dropped because the cushion bar only holds positive percents.
		            m_marginCushion.set( Math.abs(percent) );
		          }
		          catch (Exception e) {
		              S.err("Percent value is wrong for:" + condition, e);
		          }

		          if ( S.isNull(timeZone) )
		        	  timeZone = condition.timeZone();		          
		         
		          setChecked(true);
		      } else if (S.equals(condType, ConditionType.MTA_DAILY_PNL_NOTIFY.key())) {
		        float changeValue = 0f;
		        try {
		          changeValue = Float.parseFloat( condition.value() );
		        } catch (Exception e) {
		          S.err("Change Value is wrong for:" + condition, e);
		        }
		        if ( !S.isNull( changeValue)  ) {
		          if ( S.equals( condition.operator(), "<=" ) )
		            m_acctDailyPnl.setFrom( changeValue);
		          else if ( S.equals( condition.operator(), ">=" ) ) 
		            m_acctDailyPnl.setTo( changeValue );
		        }
		        if ( S.isNull(timeZone) )
		        	timeZone = condition.timeZone();
		        
		        setChecked(true);
		      }
		}
		
		// No margin or P&L condition was found, so the views take the configured default values,
		// and the toggle may follow the defaults.
		if (!isChecked()) {
		  m_marginCushion.set( marginDefaults.defVal() );
		  m_acctDailyPnl.set( dailyPnlDefaults.from(), dailyPnlDefaults.to() );
		  
		  applyDefaults(lastInfo, dailyPnlDefaults);
		}
		
		// Widens a bar's range if the value set above lies outside it, and refreshes the labels.
		m_marginCushion.applyValue();
		m_acctDailyPnl.applyValue();
		
		setBaseCurrency( lastInfo.baseCcurrency() );
		
		
		if ( S.isNull(timeZone) )
	          timeZone = AlertsUtility.getTimezoneName( TimeZone.getDefault() );
		
		// The stored or device zone name is matched to one of the names offered by the picker
		// before it is shown.
		String timeZoneName = AlertsUtility.matchTimezone(timeZone);
		setTimeZone(timeZoneName);
		}

        /**
         * Drops any text from the first "(" onward and puts the currency on a new line, so "Label
         * (EUR)" becomes "Label\n(USD)". A null currency leaves the label as it is.
         */
        private void setBaseCurrency(String defCurrency) {
            if ( !S.isNull(defCurrency) ) {
                TextView label = (TextView) m_section.findViewById( R.id.acct_daily_pnl_label);
                String text = label.getText().toString();
                int indx = text.indexOf('(');
                if (indx != -1) {
                    text = text.substring(0, indx).trim();
                }
                label.setText( text + "\n(" + defCurrency + ")" );
                m_section.invalidate();
            }
        }

		/**
		 * getValue of the cushion already gives the percent, while the range getters convert back
		 * from thousands.
		 */
		@Override
		List<ConditionInfo> scrapeDataFromView() {
			float marginCushion = m_marginCushion.getValue();
			float pnlFrom = m_acctDailyPnl.getFrom();
			float pnlTo = m_acctDailyPnl.getTo();
			
            return mkConditions(marginCushion, pnlFrom, pnlTo, m_timeZone);
		}

        /** static so that it may be used by applyDefaults without a view */
        protected static List<ConditionInfo> mkConditions(float margin, float pnlFrom, float pnlTo, String timeZone) {
            ConditionInfo margCond = new ConditionInfo();
            margCond.type( ConditionType.CONDITION_MARGIN.key() );
            margCond.value( String.valueOf( (int)margin));
            margCond.operator( "<=");
            margCond.logicBind("o");
            margCond.timeZone(timeZone);
            
            ConditionInfo fromCond = new ConditionInfo();
            fromCond.type( ConditionType.MTA_DAILY_PNL_NOTIFY.key() );
            fromCond.value( String.valueOf( pnlFrom));
            fromCond.operator( "<=");
            fromCond.logicBind("o");
            fromCond.timeZone(timeZone);
            
            ConditionInfo toCond = new ConditionInfo();
            toCond.type( ConditionType.MTA_DAILY_PNL_NOTIFY.key() );
            toCond.value( String.valueOf( pnlTo));
            toCond.operator( ">=");
            toCond.logicBind("o");
            toCond.timeZone(timeZone);
            
            return Arrays.asList( fromCond, toCond, margCond);
        }

		/**
		 * The P&L bars are set directly in bar units, skipping the multiplier, so -10 and 10 show
		 * as -10K and +10K, which is -10000 and 10000 when read back.
		 */
		@Override
		public void init() {
			setChecked(false);

			m_marginCushion.set(DEF_MARGIN);
			setBaseCurrency(BASE_CYRRENCY);
			m_acctDailyPnl.m_from.set(-10);
			m_acctDailyPnl.m_to.set(10);
		}

		/**
		 * Opens a picker with the available zone names. A choice updates the shown zone and
		 * switches the section on.
		 */
		@Override
		public void onClick(View v) {
			final String availableIDs[] = AlertsUtility.getTimezones();
			new AlertDialog.Builder(m_timeZoneTf.getContext())
			.setTitle(R.string.SELECT_TIME_ZONE )
			.setItems(availableIDs, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	setTimeZone(availableIDs[which]);
	            	setChecked(true);
	            }
	        }).create().show();
		}
		
		/**
		 * Keeps the name for scrapeDataFromView and shows it with a trailing " >".
		 */
		private void setTimeZone(String timeZone) {
			m_timeZone = timeZone;
			m_timeZoneTf.setText( timeZone + " >");
		}
		
		/**
		 * Adds all three account conditions when either the margin or the P&L defaults are on,
		 * using the device's default time zone.
		 */
		public static void applyDefaults(AlertInfo alert) {
		    MtaDefaults mtaDefaults = mtaDefaults();
            MarginDefaults margoinDefault = mtaDefaults.marginDefaults();
            DailyPnlDefaults pnlDefaults = mtaDefaults.dailyPnlDefaults();
		    if ( margoinDefault.state() || pnlDefaults.state() ) {
		        float margin = margoinDefault.defVal();
		        float pnlFrom = pnlDefaults.from();
		        float pnlTo = pnlDefaults.to();
                String timeZone = AlertsUtility.getTimezoneName( TimeZone.getDefault() );
		        List<ConditionInfo> conditions = mkConditions(margin, pnlFrom, pnlTo, timeZone);
		        alert.conditions().addAll( conditions);
		    }
		}

	}
	
	
	
	/**
	 * Adds an on/off toggle whose state is echoed as ON or OFF in a status view outside the
	 * section. It also supplies the contract each section fills in: init, scrapeDataToView,
	 * scrapeDataFromView and the gated defaults. The type parameter ties each section to its kind
	 * of defaults.
	 */
	private static abstract class SectionAdapterOnOff<Defaults extends BaseMtaDefaults> extends SectionAdapter implements CompoundButton.OnCheckedChangeListener {
		private final TextView m_status;
		private final ToggleButton m_toggle;

		public SectionAdapterOnOff(IMtaProvider provider, int sectionResId, int statusResId) {
			super(provider, sectionResId);
			m_status = (TextView) provider.findViewById(statusResId);
			m_toggle = (ToggleButton) m_section.findViewById(R.id.on_off);
			m_toggle.setOnCheckedChangeListener(this);
			// Called once here, because the listener only fires on later changes.
			applyValue();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			applyValue();
		}

		/**
		 * On is dark green; off is gray on tablets and black elsewhere.
		 */
		private void applyValue() {
			boolean checked = m_toggle.isChecked();
			m_status.setText( checked ? R.string.ON : R.string.OFF );
			
			int offColorId = BuildId.IS_TABLET ? R.color.GRAY : R.color.BLACK;
			m_status.setTextColor( L.getColor( checked ? R.color.DARK_GREEN : offColorId));
		}

		abstract void scrapeDataToView(AlertInfo lastInfo);
		
		abstract List<ConditionInfo> scrapeDataFromView();
		
		abstract void init();

		/**
		 * Fires the checked-change listener when the state changes, which refreshes the status
		 * text.
		 */
		public void setChecked(boolean checked) {
			m_toggle.setChecked(checked);
		}
		
		public boolean isChecked() {
			return m_toggle.isChecked();
		}

        /**
         * A null state means nothing was stored, so the toggle keeps its current value.
         */
        public void restore(IMtaSubscription subscription) {
            Boolean selected = subscription.getSectionState( m_section.getId() );
            if (selected != null) 
                setChecked(selected);
        }

        public void save(IMtaSubscription subscription) {
            subscription.setSectionState(m_section.getId(), isChecked() );
        }
        
        /** applies defaults only until the initial MTA was created and while the alert is inactive */
		protected final void applyDefaults(AlertInfo lastInfo, Defaults defaults) {
            boolean initialMtaCreated = Config.INSTANCE.initialMtaCreated();
            if ( !initialMtaCreated && AlertStatus.isInactive( lastInfo.status() ) ) {
                applyDefaultsInt( lastInfo, defaults);
            }
		}

        /** checks the section according to the defaults */
        protected void applyDefaultsInt(AlertInfo lastInfo, Defaults defaults) {
            setChecked( defaults.state() );
        }

	}

	

	
	
	/**
	 * Shows where notifications go and opens the delivery dialog when the section is tapped. On OK
	 * it records the new destination in the view, the configuration and the subscription's saved
	 * alert.
	 */
	private static class DeliverySectionAdapter extends SectionWithDetailsAdapter implements IInputDialogCallback {

		private final IMtaProvider m_provider;
		private TextView m_detailTf;
		private boolean m_notifyActivity;
		private boolean m_allowToFinish;
		private Runnable m_onDone;

		public DeliverySectionAdapter(IMtaProvider provider, int sectionResId) {
			super(provider, sectionResId);
			m_provider = provider;
			m_detailTf = (TextView) m_section.findViewById( R.id.detail);
		}
		
		/**
		 * The dialog gets the subscription's saved alert, or null when there is no subscription,
		 * and reports back through onOK.
		 */
		public Dialog createDialog(boolean notifyActivity) {
			m_notifyActivity = notifyActivity;
			IMtaSubscription subscr = m_provider.subscription();
			return new MtaDeliveryDialog( m_provider.getActivity(), subscr != null ? subscr.getOrCreateSavedInfo() : null, this);
		}

		/**
		 * The destination shown is the alert's e-mail first, then its default delivery text, then
		 * the configured e-mail. Only in the last case is the value also written into the saved
		 * alert. If all three are empty, the text view keeps its old value.
		 */
		public void init(AlertInfo lastInfo) {
			String alertEmail = lastInfo.email();
			String defDest = formatAlertDestination(lastInfo);
			
			String email = null;
			if ( !S.isNull( alertEmail ) ) {
				email = alertEmail;
			} else if ( !S.isNull( defDest ) ) {
				email = defDest;
			} else if ( !S.isNull( Config.INSTANCE.email() ) ) {
				email = Config.INSTANCE.email();

				IMtaSubscription subscr = m_provider.subscription();
				AlertInfo savedInfo = subscr != null ? subscr.getOrCreateSavedInfo() : null;
								
				if (savedInfo != null)
					savedInfo.email(email);
			} 
			
			if ( !S.isNull( email ) )
				m_detailTf.setText(email);
		}

		@Override
		protected void onDetails() {
			m_provider.getActivity().showDialog( SharedDialogId.MTA_DELIVERY );
		}

		@Override
		public boolean onOK(String text) {
			// Marks delivery as confirmed in the configuration, saves the text as the saved
			// alert's e-mail, and refreshes the view from that alert. Returning true accepts the
			// input.
			m_detailTf.setText(text);
			Config.INSTANCE.mtaDeliveryConfirmed(true);
			IMtaSubscription subscr = m_provider.subscription();
			AlertInfo savedInfo = subscr != null ? subscr.getOrCreateSavedInfo() : null;
			if (savedInfo != null)
				savedInfo.email(text);
			
			init(savedInfo);
			
			if ( m_notifyActivity ) {
				m_provider.onBackPressed( m_allowToFinish, m_onDone);
			}
			return true;
		}
	}
	
	

	/**
	 * Makes the whole section view clickable and sends each click to onDetails.
	 */
	private static abstract class SectionWithDetailsAdapter extends SectionAdapter implements View.OnClickListener {

		public SectionWithDetailsAdapter(IMtaProvider provider, int sectionResId) {
			super(provider, sectionResId);
			m_section.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			onDetails();
		}

		/** called when the section is clicked */
		protected abstract void onDetails();
	}
	

	
	/**
	 * Holds one daily-change percent range that turns into a lower and an upper position
	 * condition.
	 */
	private static class PositionSectionAdapter extends SectionAdapterOnOff<PositionDefaults> {

		private final RangeAdapter m_dailyChange;

		/**
		 * The range starts at -5..5 percent in 0.5 steps, which is 9 steps on each bar.
		 */
		public PositionSectionAdapter(IMtaProvider provider, int sectionResId, int statusResId) {
			super(provider, sectionResId, statusResId);
			m_dailyChange = new RangeAdapter(m_section, R.id.daily_change, this);
			m_dailyChange.setSuffix("%");
			m_dailyChange.setMinMaxStep( POS_MIN, POS_MAX, POS_STEP);
			m_dailyChange.setDecimalDigits(1);
			m_dailyChange.applyValue();
		}

		@Override
		public void init() {
			m_dailyChange.set(POS_DEF_MIN, POS_DEF_MAX);
		}

		@Override
		public void scrapeDataToView(AlertInfo lastInfo) {
            PositionDefaults positionDefaults = mtaDefaults().positionDefaults();
		    m_dailyChange.setMinMaxStep(positionDefaults);

		    utils.ArrayList conditions = lastInfo.conditions();
		    for (Object oo : conditions) {
		        ConditionInfo condition = (ConditionInfo) oo;
		        Integer condType = condition.type();

		        if ( S.equals(condType, ConditionType.MTA_POSITION_NOTIFY.key()) ) {
		            float changeValue = 0f;
		            try {
		                changeValue = Float.parseFloat( condition.value() );
		            } catch (Exception e) {
		                S.err("Change Value is wrong for:" + condition, e);
		            }
		            if ( !S.isNull( changeValue)) {
		                if ( S.equals( condition.operator(), "<=") ) {
		                    m_dailyChange.setFrom( changeValue);
		                } else if ( S.equals( condition.operator(), ">=") ) {
		                    m_dailyChange.setTo( changeValue);
		                }

		                setChecked(true);
		            }
		        }
		    }

		    if (!isChecked()) {
		        m_dailyChange.set( positionDefaults.from(), positionDefaults.to() );
	          
		        applyDefaults(lastInfo, positionDefaults);
		    }

		    m_dailyChange.applyValue();
		}

		@Override
		List<ConditionInfo> scrapeDataFromView() {
			float from = m_dailyChange.getFrom();
			float to = m_dailyChange.getTo();
			return mkConditions(from, to);
		}

        /**
         * Gives the lower bound with "<=" and the upper with ">=", both bound by "o", as a
         * fixed-size list.
         */
        protected static List<ConditionInfo> mkConditions(float from, float to) {
            ConditionInfo fromCond = new ConditionInfo();
            fromCond.type( ConditionType.MTA_POSITION_NOTIFY.key() );
            fromCond.value( String.valueOf( from));
            fromCond.operator( "<=");
            fromCond.logicBind("o");
            
            ConditionInfo toCond = new ConditionInfo();
            toCond.type( ConditionType.MTA_POSITION_NOTIFY.key() );
            toCond.value( String.valueOf( to));
            toCond.operator( ">=");
            toCond.logicBind("o");
            
            return Arrays.asList( fromCond, toCond );
        }

        /**
         * Appends both position conditions to the alert only when the position defaults are on.
         */
        public static void applyDefaults(AlertInfo alert) {
            PositionDefaults positionDefaults = mtaDefaults().positionDefaults();
            if ( positionDefaults.state() ) {
                float from = positionDefaults.from();
                float to = positionDefaults.to();
                List<ConditionInfo> positionConditions = mkConditions(from, to);
                alert.conditions().addAll( positionConditions);
            }
        }

	}
	
	

	/**
	 * Base of every section: it looks up the section view by id and gives it a SectionBackground.
	 */
	private static abstract class SectionAdapter {
		protected final View m_section;

		public SectionAdapter(IMtaProvider provider, int sectionResId) {
			m_section = provider.findViewById(sectionResId);
			SectionBackground sectionBackground = new SectionBackground(m_section);
			m_section.setBackgroundDrawable(sectionBackground);
		}
	}

}
