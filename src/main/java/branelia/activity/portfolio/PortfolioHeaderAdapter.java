/*
 * Window header for the portfolio: it passes false and null to the base header, sets the caption
 * from the PORTFOLIO string, and uses the hyperlink header layout.
 */
package branelia.activity.portfolio;

import branelia.R;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.i18n.L;

public class PortfolioHeaderAdapter extends WindowHeaderAdapter {
	public PortfolioHeaderAdapter( PortfolioActivity activity) {
		super(activity, false, null );
		initCaption( activity);
	}
	private void initCaption( PortfolioActivity activity) {
		setCaption( L.getString(R.string.PORTFOLIO) );
	}
	@Override protected int layoutResId() {
		return branelia.iblocalci.R.layout.activity_header_hyperlink;
	}
}
