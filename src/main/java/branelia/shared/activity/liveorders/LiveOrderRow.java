/*
 * Order row for the live orders table that reads its contract and side data straight from its
 * OrderDataRecord on each call. The symbol-only string reuses the first description part or the
 * symbol. The side color is looked up in TwsColor by the record's side, the same way the live
 * order view holders color the description.
 */
package branelia.shared.activity.liveorders;

import amc.datamodel.orders.BaseOrderRow;
import amc.util.TwsColor;

import orders.OrderDataRecord;

import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.IMktDataRow;

public class LiveOrderRow extends BaseOrderRow implements IMktDataRow, ICashPriceSupport {
	
	public LiveOrderRow(OrderDataRecord record, BaseOrderRow oldRow) {
		super(record, oldRow);
	}
	
	@Override
	public void actionPerformed(Object object) {
	}
	
	@Override
	public String description4() {
		return record().contractDescription4();
	}

	@Override
	public String secType() {
		return record().secType();
	}

	@Override
	public String getSymbolOnlyString() {
		return getDescriptionPart1OrSymbol();
	}

	@Override
	public String listingExchange() {
		return record().listingExchange();
	}

	@Override
	public String companyName() {
		return record().companyName();
	}
	
	@Override
	public Character side() {
		return record().side();
	}
	
	@Override
	public int getSideColor() {
		return TwsColor.getInstance().getColorBySide(record().side());
	}
	
	@Override
	public int getPriceRenderingHint() {
		return record().priceRenderingHint();
	}
}
