/*
 * Feeds a live orders table from an orders storage. It subscribes with the account, an optional
 * contract, an all-orders flag, a symbol filter and two data-flag sets, and hands results to the
 * inherited order listener. The sort mode fixed at construction decides whether rows get no
 * comparator, a time comparator, or a parent/child comparator built from the current rows. The
 * filter and unsubscribe setters only take effect if called before subscribeData, which is where
 * their values are read. After a record update, rows are re-sorted only when the order's parent id
 * changed.
 */
package amc.datamodel.orders;

import account.Account;

import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import contract.ConidEx;

import orders.OrderDataRecord;
import orders.OrdersStorage;

import utils.AbstractStorage;
import utils.BaseDataRecord;
import utils.IComparator;
import utils.ICriteria;
import utils.OrdersParentChildSorter;
import utils.S;

public class LiveOrdersLogic extends AbstractOrdersLogic {
	// Order of rows modes
	public static int SORT_NONE = 0;
	public static int SORT_TIMESTAMP = 1;
	public static int SORT_PARENT_CHILD = 2;
	
	// MEMBERS
	private static final IComparator TIME_COMPARATOR = new IComparator() {
        @Override
        public int compare(Object o1, Object o2) {
            OrderDataRecord o1r = ((BaseOrderRow)o1).record();
            OrderDataRecord o2r = ((BaseOrderRow)o2).record();
            // orderTime is parsed as a long on every comparison. Comparing explicitly instead of
            // subtracting avoids overflow when the difference is cast to int. For example, t1=5
            // and t2=9 gives -1, so earlier orders come first.
            long t1 = Long.parseLong( o1r.orderTime());
            long t2 = Long.parseLong( o2r.orderTime());
        	return t1 == t2 ? 0 : (t1 < t2 ?  -1 : 1);
        }
	};

	private final long m_mdDataFlags;
	private final long m_oiDataFlags;
	private boolean m_allOrders;
	private String m_symbolFilter; 
	/**
	 * Defaults to true, so destroying the logic unsubscribes unless this is turned off first.
	 */
	private boolean m_unsubscribeOnDestroy = true;

	
	/**
	 * Order of rows flag
	 *	{@code SORT_NONE}
	 *	{@code SORT_TIMESTAMP}
	 *	{@code SORT_PARENT_CHILD}
	 */
	private final int m_sortingType;
	
	/** ConidEx to subscribe orders by, may be null */
	private final ConidEx m_conidEx;
	
	private OrdersStorage m_ordersStorage;

	public LiveOrdersLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions, ConidEx conidEx,
			long oiDataFlags, long mdDataFlags, int sortingType) {
		super(tableModel, actions);
		m_conidEx = conidEx;
		// Created here so storage() is not null before the first subscription; subscribeData
		// replaces it.
		m_ordersStorage = control().createOrdersStorage();
		m_mdDataFlags = mdDataFlags;
		m_oiDataFlags = oiDataFlags;
		m_sortingType = sortingType;  
	}
	
	// Set only before calling subscribe!
	public void symbolFilter(String s) {
		m_symbolFilter = s;
	}
	
	// Set only before calling subscribe!
	public void allOrders(boolean b) {
		m_allOrders = b;
	}
	
	// Set only before calling subscribe!
	public void unsubscribeOnDestroy(boolean b) {
		m_unsubscribeOnDestroy = b;
	}
	
	@Override
	protected boolean unsubscribeOnDestroy() {
		return m_unsubscribeOnDestroy;
	}

	public Integer conid() {
		// Null when the logic was built without a contract.
		return m_conidEx != null ? new Integer( m_conidEx.conid() ) : null;
	}
	
	@Override
	protected BaseDataRecord createMarker(Long orderId) {
		return OrderDataRecord.createMarker( orderId);
	}

	@Override
	protected AbstractStorage storage() {
		return m_ordersStorage;
	}

	@Override
	protected IComparator comparator(ArTableRow rows) {
		IComparator result = null;
		// SORT_NONE or any unrecognised value leaves the comparator null.
		if (m_sortingType == SORT_TIMESTAMP) {
			result = TIME_COMPARATOR;
		} else  if (m_sortingType == SORT_PARENT_CHILD) {
			result = OrdersParentChildSorter.createOrdersComparator(rows);
		}
		return result;
	}
	
	@Override
	public void subscribeData() {
		// Clear model and show wait message
		runInUIThread( new Runnable() {
			@Override
			public void run() {
				// Clears the rows and shows the loading text on the UI thread before data is
				// requested.
				tableModel().emptyString(tableModel().loadingString() );
				tableModel().removeAll();
			}
		} );
		
		Account account = control().account();
		// Without an account nothing is requested, and the table keeps showing the loading text.
		if (account != null) {
			// Each subscription gets a fresh storage. unsubscribeData only acts on whichever
			// storage is current.
			m_ordersStorage = control().createOrdersStorage();
			m_ordersStorage.requestLiveOrders(account, m_conidEx,  m_allOrders, m_symbolFilter, m_oiDataFlags, m_mdDataFlags, orderListener() );
		} 
	}
	
	@Override
	public void unsubscribeData() {
		if (m_ordersStorage != null) {
			m_ordersStorage.unsubscribeLiveOrders();
		}
	}

	@Override
	public int indexOfRecord(final Object orderId) {
		return tableModel().rows().indexOf( new ICriteria() {
			@Override
			public boolean accept(Object object) {
				BaseOrderRow row = (BaseOrderRow) object;
				// Compares with Long.equals, so the orderId passed in must be a Long. An Integer
				// with the same value does not match.
				return row.record().orderId().equals(orderId) ;
			}
		} );
	}

	@Override
	protected boolean needSortAfterUpdate(BaseDataRecord data, BaseTableRow oldRow) {
		boolean needSort = false;
		if (oldRow instanceof BaseOrderRow && data instanceof OrderDataRecord) {
			BaseOrderRow orderRow = (BaseOrderRow) oldRow;
			// A changed parent id moves the order within the parent/child layout, so the rows need
			// re-sorting. Any other update, or a row and record of other types, returns false.
			if (!S.equals( ((OrderDataRecord)data).parentOderId(), orderRow.parentOrderId()) ) {				
				needSort = true;
			}					
		} 
		return needSort;
	}
}
