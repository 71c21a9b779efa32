/*
 * Wraps an order record as a table row, turning record fields into display text (symbol,
 * descriptions, fill, colors) and passing order id, parent id, time and child status to the order
 * sorting contract. It also keeps a parent id chain and a child shift level, set from outside
 * through the ISortableOrder setters. The copying constructor lets a row built for an updated
 * record take over the old row's place in the parent/child layout.
 */
package amc.datamodel.orders;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import contract.ConidEx;
import contract.SecType;

import orders.OrderDataRecord;

import utils.ISortableOrder;
import utils.S;
import utils.StringUtils;

public abstract class BaseOrderRow extends BaseTableRow implements ISortableOrder  {
	// MEMBERS
	private final OrderDataRecord	m_record;
	/**
	 * Chain of parent order ids, null until set or copied; the copying constructor shares the same
	 * array reference with the old row instead of copying it.
	 */
	private Long[] m_parents;
	private int m_childShiftLevel;
	
	public OrderDataRecord record() { return m_record; }
	@Override
	public int childShiftLevel() { return m_childShiftLevel; }
	@Override
	public Long [] parents() { return m_parents; }
	@Override
	public void childShiftLevel(int l) { m_childShiftLevel = l; }
	@Override
	public void parents(Long [] p) { m_parents = p; }

	/**
	 * Constructor
	 * @param order 	OrderDataRecord	Order record.
	 */
	public BaseOrderRow(OrderDataRecord order) {
		// With no old row, parents stay null and the shift level stays 0.
		this(order, null);
	}	
	
	/**
	 * Copying constructor
	 * @param order 	OrderDataRecord	Order record.
	 * @param oldRow	BaseOrderRow	Row to take parents and child shift level from, may be null
	 */
	public BaseOrderRow(OrderDataRecord order, BaseOrderRow oldRow) {
		m_record = order;
		// Carrying these values over keeps a refreshed row at the same depth and under the same
		// parents as the row it replaces.
		if (oldRow != null) {
			m_parents = oldRow.parents();
			m_childShiftLevel = oldRow.childShiftLevel();
		} 
	}
	
	/**
	 * Futures prefer the truncated description and fall back to description 1 if it fails the
	 * S.isNotNull check. Stocks and SLB use the plain symbol. Every other type joins descriptions
	 * 1 and 2 with a space.
	 */
	public String getSymbolString() {
		String secType = m_record.secType();
		String s;
		if (SecType.FUT.keyEquals(secType) ) {
			s = m_record.truncatedDescription();
			if (!S.isNotNull(s) ) {
				s = m_record.contractDescription1();
			}
		} else if (SecType.STK.keyEquals(secType) || SecType.SLB.keyEquals(secType) ) {
			s = m_record.symbol();
		} else {
			String desc1 = m_record.contractDescription1();
			String desc2 = m_record.contractDescription2();
			// A missing second description becomes "", so the result is description 1 followed by
			// the space.
			if (!S.isNotNull(desc2)) {
				desc2 = "";
			}
			s =  StringUtils.concatAll( desc1, " ", desc2); // two descriptions
		}
		return s;
	}
	
	/**
	 * Takes the first of truncated description, description 1 and symbol that passes the
	 * S.isNotNull check. Combo contracts also get description 4 appended after a space.
	 */
	public String getDescriptionPart1OrSymbol() {
		String truncDesc = m_record.truncatedDescription();
		String desc1 = null;
		if (S.isNotNull(truncDesc)) {
			desc1 = truncDesc;
		} else {
			desc1 = m_record.contractDescription1();
		} 
		if (!S.isNotNull(desc1)) {
			desc1 = m_record.symbol();
		}
		// Add the combo order strategy info to first description... 
		ConidEx conidEx = m_record.conidExchObj();
		if (conidEx != null && conidEx.isCombo()) {
			String comboStategy = m_record.contractDescription4();
			if (!S.isNull(comboStategy)) {
				desc1 = StringUtils.concatAll(desc1, " ", comboStategy);
			}
		}
		return desc1;
	}
	
	public String getDescriptionPart2() {
		return m_record.contractDescription2();
	}
	
	public String getDescription() {
		return m_record.orderDescription();
	}
	
	/**
	 * Return fill
	 * @return	String	The fill.
	 */
	public String getFillString() {
		Integer fill = m_record.cumFill();
		String avgPrice = m_record.avgPrice();
		// A null or zero cumulative fill shows "--". For example, fill 100 at "12.5" gives "100 @
		// 12.5", and no fill with no price gives "-- @ --".
		String s = fill != null && fill != 0 ? fill.toString() : "--";
		if (S.isNull(avgPrice)) {
			avgPrice = "--";
		}
		return StringUtils.concatAll(s, " @ ", avgPrice);
	}

	/** 
	 * Return background color.
	 * @return int
	 */
	public int getBgColor() {
		String bgColor = m_record.bgColor();
		// A null color string falls back to white; any other value is parsed by TwsColor.
		return bgColor == null ? TwsColor.WHITE : TwsColor.parseColor(bgColor);
	}

	/** 
	 * Return foreground color 
	 * @return int
	 */
	public int getFgColor() {
		String fgColor = m_record.fgColor();
		return fgColor == null ? TwsColor.BLACK : TwsColor.parseColor(fgColor);
	}

	/**
	 * Return short order details
	 * @return	{@code String}
	 */
	public String getOrderDetailsShort() {
		return m_record.orderDetailsShort();
	}
	
	public String contractSortKey() {
		return m_record.contractSortKey();
	}
	
	@Override
	public Long orderId() {
		return m_record.orderId();
	}

	@Override
	public Long parentOrderId() {
		return m_record.parentOderId();
	}

	@Override
	public Long orderTime() {
		// Uses the record's dataTimeLng. The time comparator in LiveOrdersLogic instead parses the
		// record's orderTime string.
		return m_record.dataTimeLng();
	}
	
	@Override
	public boolean isChildOrder() {
		return m_record.isChildOrder();
	}
}
