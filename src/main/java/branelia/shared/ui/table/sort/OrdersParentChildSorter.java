/*
 * Comparator that puts order rows so parents come before their descendants and orders at the same
 * level run from newest to oldest. On the first `compare` it lazily maps order ids to rows. It
 * then writes onto each order its ancestor-id chain and a capped shift level. Every later
 * comparison uses those chains to find a shared ancestor or a top parent, then falls back to
 * timestamps. Every row in the list must be an `ISortableOrder`, because the casts fail otherwise.
 */
package branelia.shared.ui.table.sort;

import amc.table.ArTableRow;
import amc.table.BaseTableRow;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import utils.ArrayUtils;
import utils.ISortableOrder;
import utils.S;

/*
 * OrdersParentChildSorter, order parent - children chain in list. 
 * 1. Parents are ordered before their children
 * 2. Subparent orders shifted in order chain more than their parents, 
 *  	but no more than {@link #MAX_ORDERS_SHIFT_LEVEL}
 * 3. Orders on the same level are ordered by descending time.
 */
public class OrdersParentChildSorter implements Comparator<BaseTableRow>{
	private static final int MAX_ORDERS_SHIFT_LEVEL = 2;	
	private final List<BaseTableRow> m_orders;
	/**
	 * Stays null until the first `compare`, and after that is never rebuilt, so rows added to the
	 * list later are not in the map.
	 */
	private Hashtable<Long, ISortableOrder> m_ordersMap;
	
	public OrdersParentChildSorter(List<BaseTableRow> orders) { m_orders = orders; }

	/**
	 * A duplicate order id keeps the last row with that id in the map.
	 */
	private void init() {
		m_ordersMap = new Hashtable<Long, ISortableOrder>(m_orders.size());
		for (int i = 0; i < m_orders.size(); i++) {
			ISortableOrder order = (ISortableOrder)m_orders.get(i);
			m_ordersMap.put(order.orderId(), order);
		}
		updateOrdersParentsChainsAndShiftLevel(m_ordersMap);
	}

	/**
	 * For each order, this resets its state and then follows `parentOrderId` links to build a
	 * chain, nearest parent first. The walk stops after the first id that is not in the map, and
	 * that id is still kept in the chain. Example: C→B→A with A present gives C the chain [B, A]
	 * and shift min(2, 2) = 2. If A is absent, C still gets [B, A], but the missing last id makes
	 * its shift 2 − 1 = 1.
	 */
	private static void updateOrdersParentsChainsAndShiftLevel(Hashtable<Long, ISortableOrder> ordersMap) {
		if (ordersMap != null) {
			ArTableRow tmpList = new ArTableRow(10);
			Enumeration<Long> keys = ordersMap.keys();
			while (keys.hasMoreElements()) {
				Long orderId = keys.nextElement();
				ISortableOrder order = ordersMap.get(orderId);
				order.childShiftLevel(0);
				order.parents(null);
				// The scratch list is reused, so it has to be emptied before each order's chain is
				// collected.
				tmpList.removeAllElements();
				Long parentOrdId = order.parentOrderId();
				while (parentOrdId != null) {
					tmpList.add(parentOrdId);
					ISortableOrder parentOrder = ordersMap.get(parentOrdId);
					parentOrdId = (parentOrder != null) ? parentOrder.parentOrderId() : null;
				}
				if (tmpList.size() > 0) {
					Long[] ordIDs = new Long[tmpList.size()];
					tmpList.toArray(ordIDs);
					order.parents(ordIDs);
					int shiftLevel = Math.min(MAX_ORDERS_SHIFT_LEVEL,
							ordersMap.get(ordIDs[ordIDs.length - 1]) == null ? ordIDs.length - 1
									: ordIDs.length);
					order.childShiftLevel(shiftLevel);
				}
			}
		}
	}
	
	/**
	 * The map must exist before the branches run, because they read `parents()` chains that `init`
	 * fills in.
	 */
	@Override public int compare(BaseTableRow orderObj1, BaseTableRow orderObj2) {
		if (m_ordersMap == null) {
			init();
		}
		int result = 0;
		ISortableOrder o1 = (ISortableOrder)orderObj1;
		ISortableOrder o2 = (ISortableOrder)orderObj2;
		
		if (S.equals(o1.orderId(), o2.orderId())) {
			result = 0;
		} else if (S.equals(o1.parentOrderId(), o2.parentOrderId())) {
			result = compareTimeStamps(o1, o2);
		} else if (o1.isChildOrder() ^ o2.isChildOrder()) {
			ISortableOrder parent = o1.isChildOrder() ? o2 : o1;
			ISortableOrder child = o1.isChildOrder() ? o1 : o2;
			Long[] parentIDs = child.parents();
			if (ArrayUtils.indexOf(parentIDs, parent.orderId()) > -1) {
				// The result is 1 when `o1` is the child, so the child goes after its ancestor,
				// and −1 when `o1` is the parent.
				result = (o1.isChildOrder() ? 1 : -1);
			} else {
				ISortableOrder childsTopParent = getTopParent(child);
				ISortableOrder t1 = parent == o1 ? o1 : childsTopParent;
				ISortableOrder t2 = parent == o2 ? o2 : childsTopParent;
				result = compareTimeStamps(t1, t2);
			}
		} else if (o1.isChildOrder() && o2.isChildOrder()) {
			Long[] o1PIDs = o1.parents();
			Long[] o2PIDs = o2.parents();
			Long[] longerPIDs = o1PIDs.length >= o2PIDs.length ? o1PIDs : o2PIDs;
			Long[] shorterPIDs = longerPIDs == o1PIDs ? o2PIDs : o1PIDs;
			int indexOfCommonParentInShorter = -1;
			int indexOfCommonParentInLonger = -1;
			// Finds the first id in the shorter chain that also appears in the longer chain, which
			// is their nearest shared ancestor as seen from the shorter chain.
			for (int i = 0; i < shorterPIDs.length; i++) {
				indexOfCommonParentInLonger = ArrayUtils.indexOf(longerPIDs,shorterPIDs[i]);
				if (indexOfCommonParentInLonger > -1) {
					indexOfCommonParentInShorter = i;
					break;
				}
			}
			if (indexOfCommonParentInShorter > -1) {
				// Takes the chain entry just below the shared ancestor. If the shared ancestor is
				// the order's direct parent, it takes the order itself. The result is two orders
				// at the same level.
				Long orderIDinShortPIDsArray = indexOfCommonParentInShorter - 1 > -1 ? shorterPIDs[indexOfCommonParentInShorter - 1]
						: (shorterPIDs == o1PIDs ? o1.orderId() : o2.orderId());
				Long orderIDinLongPIDsArray = indexOfCommonParentInLonger - 1 > -1 ? longerPIDs[indexOfCommonParentInLonger - 1]
						: (longerPIDs == o1PIDs ? o1.orderId() : o2.orderId());
				ISortableOrder o1SameLevelParent = o1.parents() == shorterPIDs ? m_ordersMap.get(orderIDinShortPIDsArray)
						: m_ordersMap.get(orderIDinLongPIDsArray);
				ISortableOrder o2SameLevelParent = o2.parents() == shorterPIDs ? m_ordersMap.get(orderIDinShortPIDsArray)
						: m_ordersMap.get(orderIDinLongPIDsArray);
				// The same level-order on both sides means one order descends from the other, and
				// the longer chain sorts later. Example: Q with chain [P] and its child with chain
				// [Q, P] both resolve to Q, so the child gets 1 when it is `o1`.
				if (o2SameLevelParent == o1SameLevelParent) {
					result = o1PIDs.length > o2PIDs.length ? 1 : -1;
				} else {
					result = compareTimeStamps(o1SameLevelParent, o2SameLevelParent);
				}
			} else {
				// With no shared ancestor, the two subtrees are ordered by the times of their top
				// parents.
				ISortableOrder o1TopParent = getTopParent(o1);
				ISortableOrder o2TopParent = getTopParent(o2);
				result = compareTimeStamps(o1TopParent, o2TopParent);
			}
		}
		return result;
	}

	/**
	 * A null time counts as 0, and equal times fall back to order ids. The larger value sorts
	 * first. Example: times 100 and 200 return 1, so the newer order comes first.
	 */
	protected int compareTimeStamps(ISortableOrder o1,ISortableOrder o2) {
		long t1 = o1.orderTime() == null ? 0 : o1.orderTime().longValue();
		long t2 = o2.orderTime() == null ? 0 : o2.orderTime().longValue();
		if (t1 == t2) {
			t1 = o1.orderId().longValue();
			t2 = o2.orderId().longValue();
		}
		return t1 == t2 ? 0 : (t1 < t2 ? 1 : -1);
	}
	
	/**
	 * Scans the chain from its far end and returns the farthest ancestor that is actually in the
	 * map. When none is in the map, or the chain is null, the order itself is returned.
	 */
	private ISortableOrder getTopParent(ISortableOrder child) {
		ISortableOrder result = child;
		Long[] parentIDs = child.parents();
		if (parentIDs != null)  {
			for (int pIDIdx = parentIDs.length - 1; pIDIdx > -1; pIDIdx--) {
				ISortableOrder topLevelParent = m_ordersMap.get(parentIDs[pIDIdx]);
				if (topLevelParent != null) {
					result = topLevelParent;
					break;
				}
			}
		}
		return result;
	}	
}
