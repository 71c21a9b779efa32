/*
 * Renders the description line of the quotes contract-details cell. Fake rows get a hidden,
 * single-line placeholder, and real rows show the quote description with HTML tags stripped. When
 * there is no description, the company name is used if the config enables it; otherwise the line
 * is removed.
 */
package branelia.activity.quotes;

import android.view.View;
import android.widget.TextView;

import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.DescriptionColumn;
import branelia.shared.ui.table.IFakeRow;
import branelia.shared.ui.table.RecordContractDetailsColumn;
import branelia.shared.ui.table.ViewHolder;

import utils.HtmlToText;
import utils.S;

public class QuotesDescriptionColumn extends DescriptionColumn { 
	@Override
	public ViewHolder createViewHolder(View convertView) {
		return new RecordContractDetailsColumn.ContractDetailsViewHolder(convertView, true) {
			@Override
			public void update(BaseTableRow row) {
				if ( row instanceof IFakeRow) {
					// INVISIBLE rather than GONE keeps the line's space, so the fake row keeps a
					// one-line height.
					description().setVisibility( View.INVISIBLE);
					description().setMaxLines( 1);
					return;
				}
				super.update(row);
			}
			
			@Override
			protected void updateDescription(BaseQuotesTableRow row) {
				TextView description = description();
				String text = row.getDescriptionForQuotes();
				
				if ( S.isNull( text) && Config.INSTANCE.showCompanyName() ) {
					text = row.quoteItem().companyName();
				}
				
				if (S.isNull( text) ) {
					// With neither a description nor an allowed company name, the view is set to
					// GONE so it takes no space.
					description().setVisibility(View.GONE);
					return;
				}
				
				description.setVisibility( View.VISIBLE);
				description.setText( HtmlToText.removeTags(text) );
				description.setTextColor( L.getColor(R.color.black_64_percent));
			}
		};
	}
}
