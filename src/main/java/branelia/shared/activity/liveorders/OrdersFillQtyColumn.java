/*
 * Renders an order's filled amount and lets the user cycle the sort key among fill, total size and
 * none. changeSortField advances a single shared field. getValueForSort and getSortingColor both
 * read that field. With NONE, the sort value is null and the color is 0. The cell text does not
 * depend on the sort field.
 */
package branelia.shared.activity.liveorders;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orders.OrderDataRecord;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

import utils.S;

public class OrdersFillQtyColumn extends BaseOrdersColumn {
	
	 public enum FILL_QTY_SORT { NONE,  QTY, FILL};

	 protected static final int WEIGTH = L.getInteger(R.integer.orders_fill_column_weight);
	 
	 private static final int GREEN = TwsColor.getColorFromRGB(30, 255, 0);
	 private static final int ORANGE = TwsColor.getColorFromRGB(252, 130, 0);
	 
	 private static final List<FILL_QTY_SORT> SUB_FIELDS_SORT_ORDER = 
				new ArrayList<FILL_QTY_SORT>(Arrays.asList(FILL_QTY_SORT.FILL, FILL_QTY_SORT.QTY, FILL_QTY_SORT.NONE) );

	private FILL_QTY_SORT m_sortField = FILL_QTY_SORT.NONE;
	
	public OrdersFillQtyColumn() {
		super( "o.qt", WEIGTH, Gravity.RIGHT, L.getString( R.string.FILL_QUANTITY) );
		
		sorter( Sorter.DOUBLE_SORTER);
	}
	
	@Override
	public boolean removable() { return false;	}
	
	@Override
	public long getMktDataField() { return 0;	}
	
	@Override
	public String shortTitle() {
		return L.getString( R.string.FILL_QTY );
	}
	
	/**
	 * A null field also counts as no sort.
	 */
	public boolean isNoneSort() { return m_sortField == null || m_sortField == FILL_QTY_SORT.NONE; }
	public void resetSort() { m_sortField = FILL_QTY_SORT.NONE; }
		
	@Override
	protected String getOrderText(LiveOrderRow lor) {
		OrderDataRecord ordRec = lor.record();
		
		// For example, status "Filled" with cumFill 100 shows "100". A working order with 40 of
		// 100 filled shows "40/100".
		return S.equals( "Filled", ordRec.orderStatus() ) ? String.valueOf( ordRec.cumFill() ) : 
			   String.valueOf( ordRec.cumFill() )  + "/" + ordRec.size();
	
	}
	
	public void changeSortField() {
		// Cycle trace: NONE sits at index 2, so 3 wraps to 0 and gives FILL. Then FILL goes to QTY
		// and QTY goes to NONE. A null field gives indexOf -1, which becomes 0, so FILL.
		int sortedFieldInd = SUB_FIELDS_SORT_ORDER.indexOf(m_sortField);
		
		sortedFieldInd++;
		
		if (sortedFieldInd >= SUB_FIELDS_SORT_ORDER.size() ) {
			sortedFieldInd = 0;
		}
		
		m_sortField = SUB_FIELDS_SORT_ORDER.get(sortedFieldInd);
	}
	
	
	@Override
	public Object getValueForSort(BaseTableRow tableRow) {
		LiveOrderRow lor = (LiveOrderRow)tableRow;
		
		OrderDataRecord record = lor.record();
		
		// Values are boxed as Double to suit DOUBLE_SORTER, after intValue truncation. NONE yields
		// null.
		return m_sortField == FILL_QTY_SORT.FILL ? Double.valueOf( record.cumFill().intValue() ) : 
					m_sortField ==  FILL_QTY_SORT.QTY ?  Double.valueOf( record.size().intValue() ) :
						null;
	}

	public int getSortingColor(Boolean forwardSorted) {
		// Stays 0 when the direction is null or the field is NONE. Forward/reverse map to blue/red
		// for FILL and green/orange for QTY.
		int result  = 0;
		if (forwardSorted != null) {
			if (m_sortField == FILL_QTY_SORT.FILL) {
				result = forwardSorted ? TwsColor.BLUE : TwsColor.RED;
			} else if (m_sortField == FILL_QTY_SORT.QTY) {
				result = forwardSorted ? GREEN : ORANGE;
			}
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return "OrdersFillQtyColumn [sort field=" + m_sortField  + "]";
	}

}
