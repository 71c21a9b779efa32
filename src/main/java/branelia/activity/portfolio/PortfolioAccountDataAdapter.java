package branelia.activity.portfolio;

import account.AccountDataMktWrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import branelia.shared.persistent.Config;

/**
 * Account summary above the portfolio table: one line per account value, filled from the
 * account-data records the portfolio subscribes to.
 */
public class PortfolioAccountDataAdapter {
	private static final String[] ACCOUNT_DATA_CONIDS = {
		AccountDataMktWrapper.NET_LIQ,
		AccountDataMktWrapper.DAILY_PNL,
		AccountDataMktWrapper.UNRLZ_PNL,
		AccountDataMktWrapper.RLZD_PNL,
		AccountDataMktWrapper.EX_LIQ,
		AccountDataMktWrapper.BUYING_POWER };

	private final ViewGroup container;
	private final HashMap<String, TextView> lines = new HashMap<String, TextView>();

	public static String[] accountDataConids() { return ACCOUNT_DATA_CONIDS; }

	public PortfolioAccountDataAdapter( ViewGroup container) {
		this.container = container;
		container.setVisibility( Config.INSTANCE.portfolioShowAccountData() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Lines keep the order in which the values first arrive; a value without a description yet
	 * is shown alone.
	 */
	public void onUpdate( String conidEx, String description, String value) {
		TextView line = lines.get( conidEx);
		if (line == null) {
			line = new TextView( container.getContext());
			lines.put( conidEx, line);
			container.addView( line);
		}
		line.setText( description == null ? value : description + ": " + (value == null ? "" : value));
	}
}
