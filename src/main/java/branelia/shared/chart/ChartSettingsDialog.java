/*
 * Shows the chart settings panel: toggle groups for chart type, bar size and time period, plus
 * checkboxes for outside regular trading hours, volume indicators, annotations and studies. The
 * constructor builds the groups from the record's chart capabilities and hides options the
 * security or feature set does not support. updateSelection then copies the live subscription's
 * TimeSeriesKey into the widgets. Every toggle or checkbox change updates the selection fields,
 * reconciles chart type against bar size and period, and resubscribes through createRequest.
 * Studies are edited in a separate StudiesDialog, opened only after studies settings have been
 * requested from the chart subscription.
 */
package branelia.shared.chart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import build.BuildId;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.StudiesSettings;
import chart.TimeSeriesKey;

import control.Control;
import control.Record;

import history.TimePeriod;

import java.util.HashMap;
import java.util.Map;

import branelia.shared.R;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.ui.component.ToggleButtonGroupAdapter;
import branelia.shared.util.BaseUIUtil;

import utils.ArString;
import utils.S;

public class ChartSettingsDialog extends Dialog {

   /**
    * A group with more than this many buttons also shows its bottom row, so six bar sizes use two
    * rows and five use one.
    */
   private static final int MAX_BUTTONS_IN_ROW = 5;
   /**
    * Given in dp and multiplied by display density in alignDialog; on a phone it applies to the
    * chart dialog in portrait.
    */
   private static final int MIN_DIALOG_HEIGHT_IN_DP = BuildId.IS_TABLET ? 380 : 200;
   /**
    * Phone minimum for every other case, including the chart dialog in landscape; on tablets both
    * minimums are 380 dp.
    */
   private static final int MIN_STUDY_DIALOG_HEIGHT_IN_DP = BuildId.IS_TABLET ? 380 : 290;
   /**
    * Passed to stopScroll with true in onStart and false in onStop.
    */
   private static final long SCROLLING_MASK = XScroll.RESIZE;

   private final ToggleButtonGroupAdapter<ChartType> m_chartTypeAdapter;
   private final ToggleButtonGroupAdapter<BarSize> m_barSizeAdapter;
   private final ToggleButtonGroupAdapter<ChartPeriod> m_timePeriodAdapter;
   private final CheckBox m_orthCheckBox;
   private final CheckBox m_indicatorCheckBox;
   private final CheckBox m_annotationCheckBox;
   private final CheckBox m_studiesCheckBox;
   private final View m_orthHolder;
   private final View m_indicatorHolder;
   private final View m_studiesHolder;
   private final View m_annotationHolder;
   private final Record m_record;
   /**
    * Bar size tag; null after a line-type chart or a time period is picked, so the request then
    * carries only a period.
    */
   private String m_selectedBarSize;
   private ChartType m_selectedChartType;
   /**
    * Time period tag; null after a bar size is picked, so the request then carries only a bar
    * size.
    */
   private String m_selectedTimePeriod;
   private final ParentSubscription m_parentSubscription;
   /**
    * Non-null only while the studies dialog is open; onStop dismisses it, and its dismiss listener
    * clears it.
    */
   private StudiesDialog m_studiesDialog;
   private final ChartAdapter m_chartAdapter;

   /**
    * Pairs a period tag sent in the request with a translated caption for its toggle button.
    */
   public static class ChartPeriod {
      /**
       * Filled with the known periods at class load; lookup also caches unknown tags, so the map
       * can grow.
       */
      private static final Map<String, ChartPeriod> s_map = new HashMap<String, ChartPeriod>();

      static {
         add("2h", R.string.CHART_PERIOD_2H);

         add("1d", R.string.CHART_PERIOD_1D);
         add("2d", R.string.CHART_PERIOD_2D);
         add("1w", R.string.CHART_PERIOD_1W);
         add("1m", R.string.CHART_PERIOD_1M);
         add("3m", R.string.CHART_PERIOD_3M);
         add("6m", R.string.CHART_PERIOD_6M);
         add("1y", R.string.CHART_PERIOD_1Y);
         add("2y", R.string.CHART_PERIOD_2Y);
         add("5y", R.string.CHART_PERIOD_5Y);
      }

      private String m_tag, m_caption;
      public String tag() { return m_tag; }
      public String caption() { return m_caption; }

      /**
       * A translationId of -1 makes the caption the raw tag instead of a translated string.
       */
      public ChartPeriod(String value, int translationId) {
         m_tag = value;
         if (translationId == -1) {
            m_caption = value;
         } else {
            m_caption = L.getString(translationId);
         }
      }

      /**
       * Unknown tags are logged once and cached, so later lookups of the same tag return that same
       * instance without logging again; for example a tag "10d" would show as "10d".
       */
      public static ChartPeriod lookup(String value) {
         ChartPeriod res = s_map.get(value);
         if (res == null) {   // unknown tag: use the tag itself as caption
            S.err("no translation for ChartPeriod[" + value + "]");
            res = new ChartPeriod(value, -1);
            s_map.put(value, res);
         }
         return res;
      }

      private static void add(String value, int translationId) {
         s_map.put(value, new ChartPeriod(value, translationId));
      }
   }

   /**
    * Pairs a bar size tag with a translated caption, built and looked up the same way as
    * ChartPeriod.
    */
   public static class BarSize {
      private static final Map<String, BarSize> s_map = new HashMap<String, BarSize>();

      static {
         add("1min", R.string.BAR_SIZE_1MIN);
         add("5min", R.string.BAR_SIZE_5MIN);
         add("15min", R.string.BAR_SIZE_15MIN);
         add("30min", R.string.BAR_SIZE_30MIN);
         add("1h", R.string.BAR_SIZE_1H);
         add("1d", R.string.BAR_SIZE_1D);
      }

      private String m_tag, m_caption;
      public String tag() { return m_tag; }
      public String caption() { return m_caption; }

      public BarSize(String value, int translationId) {
         m_tag = value;
         if (translationId == -1) {
            m_caption = value;
         } else {
            m_caption = L.getString(translationId);
         }
      }

      /**
       * Same fallback as ChartPeriod.lookup: an untranslated tag gets itself as caption and is
       * cached.
       */
      public static BarSize lookup(String value) {
         BarSize res = s_map.get(value);
         if (res == null) {   // unknown tag: use the tag itself as caption
            S.err("no translation for BarSize[" + value + "]");
            res = new BarSize(value, -1);
            s_map.put(value, res);
         }
         return res;
      }

      private static void add(String value, int translationId) {
         s_map.put(value, new BarSize(value, translationId));
      }
   }

   /**
    * Keeps the order of the capability list, so buttons appear in the order the capabilities give.
    */
   private static ChartPeriod[] toChartPeriodArray(ArString ar) {
      int size = ar.size();
      ChartPeriod[] res = new ChartPeriod[size];
      for (int i = 0; i < size; i++) {
         String period = ar.getString(i);
         res[i] = ChartPeriod.lookup(period);
      }
      return res;
   }

   private static BarSize[] toBarSizeArray(ArString ar) {
      int size = ar.size();
      BarSize[] res = new BarSize[size];
      for (int i = 0; i < size; i++) {
         String period = ar.getString(i);
         res[i] = BarSize.lookup(period);
      }
      return res;
   }

   /**
    * Builds every widget from the record's capabilities for its security type, then syncs them
    * with the current subscription before any listener is attached.
    */
   public ChartSettingsDialog(Context context, ChartAdapter chartAdapter, Record record, ParentSubscription parentSubscription) {
      super(context, R.style.ChartSettingsDialog);
      m_chartAdapter = chartAdapter;
      m_record = record;
      m_parentSubscription = parentSubscription;
      final String secType = record.secType();
      final CapabilityRecords chartCapabilities = record.getChartCapabilities();

      ArString availableBarSizeAr = chartCapabilities.getBarSizes(secType);
      BarSize[] availableBarSizes = toBarSizeArray(availableBarSizeAr);
      ArString availableTimePeriodsAr = chartCapabilities.getChartPeriods(secType);
      ChartPeriod[] availablePeriods = toChartPeriodArray(availableTimePeriodsAr);
      // Same text size for all three toggle groups.
      final int textSizeInSp = BuildId.IS_TABLET ? 18 : 12;
      View body = LayoutInflater.from(context).inflate(R.layout.chart_settings_dlg, null);
      ViewGroup chartTypeGroup = (ViewGroup)body.findViewById(R.id.chart_type);
      chartTypeGroup.removeAllViews();   // remove all views so that we are always starting from the beginning (from XML)
      m_chartTypeAdapter = new ToggleButtonGroupAdapter<ChartType>(m_chartTypeCallback, textSizeInSp, chartTypeGroup, ChartType.ALL_UI);

      ViewGroup barSizeRowTop = (ViewGroup)body.findViewById(R.id.bar_size_top);
      ViewGroup barSizeRowBottom = (ViewGroup)body.findViewById(R.id.bar_size_bottom);
      ViewGroup[] barSizeRows;

      barSizeRowTop.setVisibility(View.VISIBLE);
      // Example: six available bar sizes give two rows; five or fewer hide the bottom row and pass
      // only the top one to the adapter.
      if (availableBarSizeAr.size() > MAX_BUTTONS_IN_ROW) {
         barSizeRowBottom.setVisibility(View.VISIBLE);
         barSizeRows = new ViewGroup[]{barSizeRowTop, barSizeRowBottom};
      } else {
         barSizeRowBottom.setVisibility(View.GONE);
         barSizeRows = new ViewGroup[] { barSizeRowTop };
      }

      m_barSizeAdapter = new ToggleButtonGroupAdapter<BarSize>(m_barSizeCallback, textSizeInSp, barSizeRows, availableBarSizes);

      ViewGroup timePeriodRowTop = (ViewGroup)body.findViewById(R.id.time_period_top);
      ViewGroup timePeriodRowBottom = (ViewGroup)body.findViewById(R.id.time_period_bottom);
      ViewGroup[] timePeriodRows;

      timePeriodRowTop.setVisibility(View.VISIBLE);
      // Same split as for bar sizes, based on the number of available periods.
      if (availableTimePeriodsAr.size() > MAX_BUTTONS_IN_ROW) {
         timePeriodRowBottom.setVisibility(View.VISIBLE);
         timePeriodRows = new ViewGroup[]{timePeriodRowTop, timePeriodRowBottom};
      } else {
         timePeriodRowBottom.setVisibility(View.GONE);
         timePeriodRows = new ViewGroup[] { timePeriodRowTop };
      }

      m_timePeriodAdapter = new ToggleButtonGroupAdapter<ChartPeriod>(m_timePeriodCallback, textSizeInSp, timePeriodRows, availablePeriods);

      m_orthHolder = body.findViewById(R.id.outside_rth_holder);
      // Visibility matters beyond layout: createRequest ignores a checked box whose holder is
      // hidden.
      m_orthHolder.setVisibility(chartCapabilities.supportsORTH() ? View.VISIBLE : View.GONE);
      m_orthCheckBox = (CheckBox)body.findViewById(R.id.outside_rth_cb);

      m_indicatorHolder = body.findViewById(R.id.volume_holder);
      m_indicatorHolder.setVisibility(chartCapabilities.supportsVolume(secType) ? View.VISIBLE : View.GONE);
      m_indicatorCheckBox = (CheckBox)body.findViewById(R.id.volume_cb);

      m_studiesHolder = body.findViewById(R.id.studies_holder);
      // Shown only when study configuration is an allowed feature; unlike the other options it
      // does not depend on the security type.
      m_studiesHolder.setVisibility(Control.instance().allowedFeatures().allowStudyConfig() ? View.VISIBLE : View.GONE);
      m_studiesCheckBox = (CheckBox)body.findViewById(R.id.studies_cb);
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showStudiesDialog();
         }
      };
      // Tapping the studies row opens the studies dialog whatever the checkbox state.
      body.findViewById(R.id.studies_container).setOnClickListener(clickListener);

      final ArString annotations = chartCapabilities.getAnnotations();
      m_annotationHolder = body.findViewById(R.id.annotations_holder);
      // Hidden when the capabilities list no annotations, which also keeps annotations out of the
      // request.
      m_annotationHolder.setVisibility(annotations.isEmpty() ? View.GONE : View.VISIBLE);
      m_annotationCheckBox = (CheckBox)body.findViewById(R.id.annotations_cb);

      // Called before the checkbox listeners are attached, so seeding the checkboxes from the
      // current key neither writes to Config nor resubscribes.
      updateSelection();

      m_orthCheckBox.setOnCheckedChangeListener(m_checkBoxChangeListener);
      m_indicatorCheckBox.setOnCheckedChangeListener(m_checkBoxChangeListener);
      m_annotationCheckBox.setOnCheckedChangeListener(m_checkBoxChangeListener);
      m_studiesCheckBox.setOnCheckedChangeListener(m_checkBoxChangeListener);

      setContentView(body);
      // Runs after setContentView so the window's layout attributes can be adjusted.
      alignChartDialog(this);
      setCanceledOnTouchOutside(true);
   }

   public static void alignChartDialog(Dialog dlg) {
      alignDialog(dlg, true);
   }

   /**
    * Anchors the dialog to the bottom, or bottom-left on tablets, and caps its height at a
    * density-scaled minimum.
    */
   public static void alignDialog(Dialog dlg, boolean chartDialog) {
      Window w = dlg.getWindow();
      w.setGravity(BuildId.IS_TABLET ? (Gravity.LEFT | Gravity.BOTTOM) : Gravity.BOTTOM);
      DisplayMetrics dm = BaseUIUtil.getDisplayDimension();
      // Example on a phone with heightPixels 1920 and density 3: a chart dialog in portrait gets
      // max(960, 600) = 960 px; otherwise max(1280, 870) = 1280 px. Tablets always get 380 *
      // density.
      int minDialogHeight = (int)(BuildId.IS_TABLET ? (MIN_DIALOG_HEIGHT_IN_DP * dm.density) : (BaseUIUtil.inPortraitNow(SharedFactory.getTwsApp().instance()) && chartDialog ? Math.max(dm.heightPixels / 2, MIN_DIALOG_HEIGHT_IN_DP * dm.density) : Math.max((dm.heightPixels * 2 / 3), (MIN_STUDY_DIALOG_HEIGHT_IN_DP * dm.density))));
      int curHeight = w.getAttributes().height;
      // A match-parent or wrap-content height, or one above the computed value, is replaced; a
      // smaller fixed height is kept, so the result is never above the computed value.
      if ((curHeight == ViewGroup.LayoutParams.FILL_PARENT) || (curHeight == ViewGroup.LayoutParams.WRAP_CONTENT) || (minDialogHeight < w.getAttributes().height)) {
         w.getAttributes().height = minDialogHeight;
      }

      if (BuildId.IS_TABLET) {
         // Tablets get half the longest screen side as width.
         w.getAttributes().width = BaseUIUtil.screenLongestSide() / 2;
      }
      // The attributes are copied and re-applied so the changed height and width take effect;
      // assigning flags replaces every flag the window had with FLAG_DITHER alone.
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(w.getAttributes());
      lp.flags = WindowManager.LayoutParams.FLAG_DITHER;
      w.setAttributes(lp);
   }

   @Override
   protected void onStop() {
      // The studies dialog is dismissed with this one so it does not outlive it.
      if (m_studiesDialog != null) {
         m_studiesDialog.dismiss();
         m_studiesDialog = null;
      }
      // Undoes the stopScroll call made in onStart.
      m_chartAdapter.chartView().stopScroll(SCROLLING_MASK, false);
      super.onStop();
   }

   @Override
   protected void onStart() {
      m_chartAdapter.chartView().stopScroll(SCROLLING_MASK, true);
      super.onStart();
   }

   /**
    * Copies chart type, bar size, period and the four options from the active key into the
    * widgets; with no key nothing changes.
    */
   public void updateSelection() {
      TimeSeriesKey tsKey = m_chartAdapter.chartSubscription().getTimeSeriesKey();
      if (tsKey != null) {
         m_selectedChartType = tsKey.chartType();
         m_chartTypeAdapter.setChecked(m_selectedChartType);

         String barSizeTag = tsKey.barSize();
         // A missing bar size unchecks the whole group, and the field stores the tag as it came,
         // null included.
         if (S.isNull(barSizeTag)) {
            m_barSizeAdapter.uncheckAll();
         } else {
            BarSize barSize = BarSize.lookup(barSizeTag);
            m_barSizeAdapter.setChecked(barSize);
         }
         m_selectedBarSize = barSizeTag;

         String timePeriodTag = tsKey.timePeriod();

         if (S.isNull(timePeriodTag)) {
            m_timePeriodAdapter.uncheckAll();
         } else {
            ChartPeriod timePeriod = ChartPeriod.lookup(timePeriodTag);
            m_timePeriodAdapter.setChecked(timePeriod);
         }
         m_selectedTimePeriod = timePeriodTag;

         m_orthCheckBox.setChecked(tsKey.outsideRth());
         // Indicators, annotations and studies count as on only when their arrays are non-empty.
         m_indicatorCheckBox.setChecked((tsKey.indicators() == null) || (tsKey.indicators().length <= 0) ? false : true);
         m_annotationCheckBox.setChecked((tsKey.annotations() == null) || (tsKey.annotations().length <= 0) ? false : true);

         ArString studiesArray = tsKey.studies();
         boolean isStudies = (studiesArray == null) || studiesArray.isEmpty() ? false : true;
         m_studiesCheckBox.setChecked(isStudies);
      }

   }

   /**
    * Pushes the three selection fields back into their toggle groups after a callback has
    * reconciled them; checkboxes are left as they are.
    */
   private void applySelection() {
      m_chartTypeAdapter.setChecked(m_selectedChartType);
      if (S.isNotNull(m_selectedTimePeriod)) {
         ChartPeriod timePeriod = ChartPeriod.lookup(m_selectedTimePeriod);
         m_timePeriodAdapter.setChecked(timePeriod);
      } else {
         m_timePeriodAdapter.uncheckAll();
      }

      if (S.isNotNull(m_selectedBarSize)) {
         BarSize barSize = BarSize.lookup(m_selectedBarSize);
         m_barSizeAdapter.setChecked(barSize);
      } else {
         m_barSizeAdapter.uncheckAll();
      }
   }

   /**
    * Picking a chart type keeps the selection consistent: line types need a period and no bar
    * size, bar types need a period that supports bars.
    */
   private final ToggleButtonGroupAdapter.Callback<ChartType> m_chartTypeCallback = new ToggleButtonGroupAdapter.Callback<ChartType>() {
      @Override
      public Context context() { return getContext(); }
      @Override
      public void onToggle(ChartType chartType) {
         m_selectedChartType = chartType;
         final String secType = m_record.secType();
         final CapabilityRecords chartCapabilities = m_record.getChartCapabilities();

         //
         // all bar types require a supported bar size
         if (!ChartType.isBarType(m_selectedChartType.key())) {   // if selecting a non-bar type, set the bar size nulls and set the period to something available
            // Derives the period from the previously chosen bar size before checking it against
            // the available periods.
            if ((m_selectedTimePeriod == null) && (m_selectedBarSize != null)) {   // selecting line after bar
               m_selectedTimePeriod = TimePeriod.getTimePeriodForBarSize(m_selectedBarSize);
            }
            ArString availablePeriods = chartCapabilities.getChartPeriods(secType);
            // Falls back to the first available period when none is set or the current one is not
            // offered for this security type.
            if ((m_selectedTimePeriod == null) || !availablePeriods.contains(m_selectedTimePeriod)) {
               m_selectedTimePeriod = availablePeriods.getString(0);   // choose the first available period
            }
            m_selectedBarSize = null;
         } else {   // user just selected a bar type: make sure it's valid for this security
            // A null period is left alone because the bar size already defines the request; a
            // period without bar support is replaced by the last one that has it.
            if ((m_selectedTimePeriod != null) && !chartCapabilities.isBarSizeSupported(secType, m_selectedTimePeriod)) {
               m_selectedTimePeriod = chartCapabilities.findLastTimePeriodWithBarSupport(secType);
               m_selectedBarSize = null;
            }
         }

         applySelection();
         subscribeToChart();
      }
   };

   /**
    * Picking a bar size clears the period and forces a bar chart, since a bar size only applies to
    * bar types.
    */
   private final ToggleButtonGroupAdapter.Callback<BarSize> m_barSizeCallback = new ToggleButtonGroupAdapter.Callback<BarSize>() {
      @Override
      public Context context() { return getContext(); }
      @Override
      public void onToggle(BarSize barSize) {
         String tag = barSize.tag();
         m_selectedBarSize = tag;
         // Bar size and period are mutually exclusive in the request, so the period is dropped.
         m_selectedTimePeriod = null;
         if (!ChartType.isBarType(m_selectedChartType.key())) {   // force the chart type to be a bar
            m_selectedChartType = ChartType.BAR;
         }
         applySelection();
         subscribeToChart();
      }
   };

   /**
    * Picking a period clears the bar size and switches to a line chart when the current bar type
    * is not supported for that period.
    */
   private final ToggleButtonGroupAdapter.Callback<ChartPeriod> m_timePeriodCallback = new ToggleButtonGroupAdapter.Callback<ChartPeriod>() {
      @Override
      public Context context() { return getContext(); }
      @Override
      public void onToggle(ChartPeriod timePeriod) {
         String tag = timePeriod.tag();
         m_selectedBarSize = null;
         m_selectedTimePeriod = tag;

         final String secType = m_record.secType();
         final CapabilityRecords chartCapabilities = m_record.getChartCapabilities();

         if (ChartType.isBarType(m_selectedChartType.key()) && !chartCapabilities.isBarSizeSupported(secType, tag)) {   // selected period doesn't support bars, so change to line
            m_selectedChartType = ChartType.LINE;
         }
         applySelection();
         subscribeToChart();
      }
   };

   /**
    * Each change is saved in Config and triggers a resubscribe; the request reads the checkbox
    * states directly.
    */
   private final CompoundButton.OnCheckedChangeListener m_checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (buttonView == m_orthCheckBox)
            Config.INSTANCE.chartORTH(isChecked);
         else if (buttonView == m_indicatorCheckBox)
            Config.INSTANCE.chartIndicators(isChecked);
         else if (buttonView == m_annotationCheckBox)
            Config.INSTANCE.chartAnnotations(isChecked);
         else if (buttonView == m_studiesCheckBox) {
            if (isChecked) {
               if (StudiesSettings.anyChecked()) {   // the user has previously been through the dialog and made a selection
                  Config.INSTANCE.chartStudies(isChecked);
               } else {   // the user has never picked a study, so go through the dialog
                  // The checkbox stays checked while the dialog opens; the dismiss listener later
                  // sets it from the actual study selection.
                  showStudiesDialog();
               }
            } else {
               Config.INSTANCE.chartStudies(isChecked);
            }
         }
         // Runs for every checkbox, including the studies case that only opened the dialog, so the
         // request then reflects the checked box and the current studies config.
         subscribeToChart();
      }
   };

   /**
    * Builds the request from the selection fields and the visible, checked options; indicators and
    * annotations are the full capability lists, not a per-item choice.
    */
   private TimeSeriesKey createRequest() {
      final CapabilityRecords chartCapabilities = m_record.getChartCapabilities();
      final String secType = m_record.secType();
      // The checkbox only switches volume indicators on or off; when on, every indicator the
      // capabilities list for the security type is requested.
      String[] indicators = m_indicatorCheckBox.isChecked() && (m_indicatorHolder.getVisibility() == View.VISIBLE) ? chartCapabilities.getIndicators(secType).toStrArray() : null;
      String[] annotations = m_annotationCheckBox.isChecked() && (m_annotationHolder.getVisibility() == View.VISIBLE) ? chartCapabilities.getAnnotations().toStrArray() : null;
      boolean outsideRth = m_orthCheckBox.isChecked() && (m_orthHolder.getVisibility() == View.VISIBLE);

      String defaultSourcePrice = chartCapabilities.getDefaultSourcePrice(secType);

      // Studies come from the subscription's stored config for the security type, not from the
      // checkbox state.
      ArString studiesConfig = ChartSubscription.studiesConfig(secType);
      S.debug("ChartSettingsDialog.createRequest() defaultSourcePrice=" + defaultSourcePrice + " studiesConfig=" + studiesConfig);
      return new TimeSeriesKey(m_record.conidExchObj(), defaultSourcePrice, m_selectedTimePeriod, m_selectedBarSize, m_selectedChartType, indicators, annotations, studiesConfig, outsideRth, ChartUtils.fxPrecision(secType));
   }

   /**
    * Replaces the chart subscription with a freshly built request; called after each user change.
    */
   public void subscribeToChart() {
      m_chartAdapter.chartSubscription().subscribeToChart(createRequest());
   }

   /**
    * Asks the child chart subscription for studies settings, passing the current studies dialog,
    * and builds the dialog only when the callback arrives.
    */
   private void showStudiesDialog() {
      ChartSubscription chartSubscription = (ChartSubscription)m_parentSubscription.childSubscription();
      chartSubscription.requestStudiesSettings(m_studiesDialog, new Runnable() {
         @Override
         public void run() {
            // The callback may arrive after this dialog was closed, in which case no studies
            // dialog is opened.
            if (isShowing()) {
               getWindow().peekDecorView().post(new Runnable() {   // open the studies dialog on the UI thread
                  @Override
                  public void run() {
                     final String secType = m_record.secType();
                     m_studiesDialog = new StudiesDialog(getContext(), secType);
                     m_studiesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                           // Syncs the checkbox with the saved study choices; if this changes its
                           // state, the checkbox listener also runs before the lines below.
                           boolean isStudies = StudiesSettings.anyChecked();
                           m_studiesCheckBox.setChecked(isStudies);
                           Config.INSTANCE.chartStudies(isStudies);
                           subscribeToChart();
                           // Cleared so onStop does not try to dismiss a dialog that is already
                           // gone.
                           m_studiesDialog = null;
                        }
                     });
                     m_studiesDialog.show();
                  }
               });
            }
         }
      });
   }
}
