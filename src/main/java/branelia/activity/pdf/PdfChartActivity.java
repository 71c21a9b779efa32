/*
 * Hosts the PDF chart screen. It links a chart view with an overlay, shows market and custom
 * forecast price and volatility, and forwards user edits of the chart to a subscription as chart
 * queries. Chart data and loading state are read from the APdfManager singleton. update() pushes
 * them into the forecast holders, the chart view and the legend, and onResumeGuarded schedules it
 * shortly after resuming when data exists. The subscription comes through ensureSubscription,
 * which also gates leaving the screen by back or next, and menu handling is delegated to
 * PdfConfigLogic.
 */
package branelia.activity.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import control.Control;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pdf.PdfChartReply;
import pdf.PdfChartUserChanges;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuConditionalHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.i18n.L;
import branelia.util.UIUtil;

import utils.S;

public class PdfChartActivity extends BaseActivity implements INavMenuConditionalHeaderContainer {
    private PdfChartView chartView;
    private PdfChartOverlay chartOverlay;
    private ForecastHolder forecastHolder;
    private ForecastHolder customForecastHolder;
    private PdfChartSubscription subscription; // constructed lazily
    private PdfConfigLogic configLogic;
    private String expiry;

    /**
     * Static accessors that let the anonymous callbacks below reach the outer activity's fields.
     */
    static PdfChartSubscription subscriptionOf(PdfChartActivity activity) {
        return activity.subscription;
    }

    static PdfChartView chartViewOf(PdfChartActivity activity) {
        return activity.chartView;
    }

    @Override protected BaseSubscription getSubscription()   { return ensureSubscription(); }
    /**
     * The navigation menu is hidden when Control.standaloneProbLab() is true.
     */
    @Override public boolean allowNavMenu()                  { return !Control.standaloneProbLab(); }
    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.PDF_CHART; }
    public String expiry()                                   { return this.expiry; }

    /**
     * Prefers the subscription returned by locateSubscriptionByOwnKey and creates a new one only when
     * none is found. When cancelFlag is nonzero, a located subscription is replaced by a new one.
     */
    protected PdfChartSubscription ensureSubscription() {
        if (this.subscription == null) {
            PdfChartSubscription s = (PdfChartSubscription) locateSubscription();
            if (s != null) {
                this.subscription = s;
                if (APdfManager.cancelFlag == 0) {
                    return this.subscription;
                }
            }
            this.subscription = new PdfChartSubscription(this, createSubscriptionKey());
        }
        return this.subscription;
    }

    @Override protected void initActivity(Bundle state) {
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Null when the launching intent carries no such extra; expiry() returns it as is.
        this.expiry = getIntent().getStringExtra("branelia.intent.expiry");
        ensureSubscription();
        ViewGroup layout = UIUtil.createLayeredLayout(this, R.layout.pdf_chart_activity, Control.standaloneProbLab(),
                                                      new PdfChartOverlay( this));
        setContentView(layout);
        layout.setBackgroundColor(getResources().getColor(R.color.BLACK));
        new WindowHeaderAdapter(this);
        ((Button)findViewById(R.id.header_to_left_of_label)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed(); }
        });
        ((Button)findViewById(R.id.header_to_right_of_label)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onNext(); }
        });
        this.chartView = (PdfChartView)findViewById(R.id.pdf_chart_view);
        this.chartOverlay = (PdfChartOverlay)findViewById(R.id.pdf_chart_overlay);
        // The view and the overlay hold references to each other. Both must be set before
        // updateForecastVisibility, which calls into chartOverlay.
        this.chartOverlay.chartView(chartView);
        this.chartView.chartOverlay(chartOverlay);
        this.forecastHolder = new ForecastHolder(this, R.id.pdf_market_forecast, R.string.MARKET_FORECAST);
        this.customForecastHolder = new ForecastHolder(this, R.id.pdf_custom_forecast, R.string.CUSTOM_FORECAST);
        // The no-forecast block is shown until chart data arrives.
        updateForecastVisibility(false);

        updateLegend();

        ((PdfChartView)findViewById(R.id.pdf_chart_view)).callback(new PdfChartView.IPdfChartChanged() {
            @Override public void changed(PdfChartUserChanges userChanges) {
                subscriptionOf(PdfChartActivity.this).queryChart(userChanges);
            }
        });

        // Created last; the options-menu methods dereference it, so they rely on initActivity
        // having run.
        this.configLogic = new PdfConfigLogic( this, R.id.pdf_config_block);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) { return this.configLogic.onCreateOptionsMenu(menu); }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Config logic handles the item first; unhandled items fall back to the base activity.
        return this.configLogic.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the PRICE_ON string from the manager's symbol and expiry when chart data exists, and
     * blanks the legend when there is none.
     */
    public void updateLegend() {
        APdfManager pdfManager = APdfManager.instance();
        if (pdfManager.chartData() != null) {
            String legend = L.getString(R.string.PRICE_ON, pdfManager.symbol(), pdfManager.expiry());

            this.chartView.bottomLegend(legend);
            if (APdfManager.cancelFlag == 0) {
                return;
            }
        }
        this.chartView.bottomLegend("");
    }

    @Override protected void onResumeGuarded() {
        super.onResumeGuarded();
        PdfChartReply chartData = APdfManager.instance().chartData();
        S.debug("PdfChartActivity.onResumeGuarded() chartData=" + chartData);
        boolean chartDataDefined = chartData != null;
        updateForecastVisibility(chartDataDefined);
        if (chartDataDefined) {
            // Posts update() 100 ms later on a Handler bound to the looper of the thread running
            // onResume, which is the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    update();
                }
            }, 100);
        }
    }

    private void updateForecastVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps each block's layout space; exactly one of the two
        // blocks is visible.
        findViewById(R.id.pdf_no_forecast_block).setVisibility(visible?View.INVISIBLE:View.VISIBLE);
        findViewById(R.id.pdf_forecast_block).setVisibility(!visible?View.INVISIBLE:View.VISIBLE);
        View customForecastView = findViewById(R.id.pdf_custom_forecast);
        // The overlay receives the custom forecast view only while the forecast is shown, and null
        // otherwise.
        this.chartOverlay.customForecast(visible ? customForecastView : null);
    }

    public void update() {
        APdfManager pdfManager = APdfManager.instance();
        PdfChartReply chartData = pdfManager.chartData();
        boolean chartLoading = pdfManager.isChartLoading();

        S.debug("PdfChartActivity.update() chartLoading=" + chartLoading + "; chartData=" + chartData);
        if (chartData != null) {
            Double forecastPriceValue = chartData.forwardPrice();
            Double forecastVolatilityValue = chartData.volatility();
            // The market holder shows the reply's own forward price and volatility.
            this.forecastHolder.set(forecastPriceValue, forecastVolatilityValue);
            Double customForecastPriceValue = chartData.customForwardPrice();
            Double customForecastVolatilityValue = chartData.customVolatility();
            // The forecast block is shown only when the reply carries a custom price or a custom
            // volatility.
            updateForecastVisibility((customForecastPriceValue != null) || (customForecastVolatilityValue != null));
            // Each custom value replaces its market value independently. Example: forward 100,
            // volatility 0.2, custom price 105 and no custom volatility make the custom holder
            // show 105.00 and 20.00%.
            if (customForecastPriceValue != null) {
                forecastPriceValue = customForecastPriceValue;
            }

            if (customForecastVolatilityValue != null) {
                forecastVolatilityValue = customForecastVolatilityValue;
            }

            this.customForecastHolder.set(forecastPriceValue, forecastVolatilityValue);

            this.chartView.init();
            this.chartOverlay.update();
            if (APdfManager.cancelFlag == 0) {
                updateLegend();
                return;
            }
        }
        // With no chart data, a pending load puts the view into its loading state. Both holders
        // are then zeroed to "0.00" and "0.00%", and the forecast block is hidden.
        if (chartLoading) {
            this.chartView.loading();
            this.chartOverlay.update();
        }

        this.customForecastHolder.set(0.0, 0.0);
        this.forecastHolder.set(0.0, 0.0);
        updateForecastVisibility(false);
        updateLegend();
    }

    public void onError() {
        this.chartView.unfreezeIfNeeded();
    }

    public void onMktData() {
        // Views may only be touched on the UI thread, so the call is posted there; runOnUiThread
        // runs it at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                chartViewOf(PdfChartActivity.this).onMktData();
            }
        });
    }

    @Override public void onBackPressed() {
        // Finishes at once unless the subscription shows a confirmation dialog; in that case the
        // screen stays open, and backConfirmed is the step that finishes it.
        if (!ensureSubscription().showConfirmBackDlgIfNeeded())
            backConfirmed();
    }
    public void backConfirmed() {
        S.log("back confirmed - finish");
        finish();
    }
    public void onNext() {
        // Moves to the strategies screen only when the subscription's checkNext allows it.
        if (ensureSubscription().checkNext())
            startActivity(new Intent( this, PdfStrategiesActivity.class));
    }

    /**
     * Binds one forecast block: its heading is set from a string resource, and its price and
     * volatility text views are looked up inside the view with the given id.
     */
    static class ForecastHolder {
        private static final DecimalFormat decimalFormat = new DecimalFormat( "0.00", new DecimalFormatSymbols(Locale.US));
        /**
         * The percent format multiplies by 100, so volatility 0.2 shows as "20.00%". Both formats
         * are static and shared by all holders, and DecimalFormat is not synchronized, so calls to
         * set should stay on one thread.
         */
        private static final DecimalFormat percentFormat = new DecimalFormat( "0.00%", new DecimalFormatSymbols(Locale.US));

        private final TextView priceView;
        private final TextView volatilityView;

        public ForecastHolder(PdfChartActivity activity, int viewId, int titleId) {
            View rootView = activity.findViewById(viewId);
            ((TextView)rootView.findViewById(R.id.head)).setText(titleId);
            this.priceView = (TextView)rootView.findViewById(R.id.price);
            this.volatilityView = (TextView)rootView.findViewById(R.id.volatility);
            rootView.findViewById(R.id.forecast_body).setBackgroundDrawable(null);
        }

        public void set(Double price, Double volatility) {
            // Both arguments must be non-null, because DecimalFormat.format throws
            // IllegalArgumentException for a null Object.
            this.priceView.setText(decimalFormat.format(price));
            this.volatilityView.setText(percentFormat.format(volatility));
        }
    }
}
