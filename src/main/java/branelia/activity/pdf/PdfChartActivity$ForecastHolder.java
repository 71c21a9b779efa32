package branelia.activity.pdf;

import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import branelia.R;

class PdfChartActivity$ForecastHolder {
    /**
     * These formats are shared by all holders. DecimalFormat is not synchronized, so calls to
     * set() must stay on one thread.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat( "0.00", new DecimalFormatSymbols(Locale.US));
    private static final DecimalFormat percentFormat = new DecimalFormat( "0.00%", new DecimalFormatSymbols(Locale.US));

    private final TextView priceView;
    private final TextView volatilityView;

    public PdfChartActivity$ForecastHolder(PdfChartActivity activity, int viewId, int titleId) {
        View rootView = activity.findViewById(viewId);
        ((TextView)rootView.findViewById(R.id.head)).setText(titleId);
        this.priceView = (TextView)rootView.findViewById(R.id.price);
        this.volatilityView = (TextView)rootView.findViewById(R.id.volatility);
        // Clears the background of the inner view.
        rootView.findViewById(R.id.forecast_body).setBackgroundDrawable(null);
    }

    /**
     * A Double resolves to format(Object), which throws IllegalArgumentException for null.
     * Volatility is a fraction: 0.253 shows "25.30%".
     */
    public void set(Double price, Double volatility) {
        this.priceView.setText(decimalFormat.format(price));
        this.volatilityView.setText(percentFormat.format(volatility));
    }
}
