/*
 * Builds a comparator that orders a list of orders newest first while placing each child order
 * after its ancestors. On the first compare, the comparator indexes the orders by id and writes
 * each order's ancestor chain and indent level back into it; later compares rely on those chains.
 * Unrelated orders are compared by time. Orders in different trees are compared through their
 * topmost known ancestors, or through their ancestors at the same depth below a shared ancestor.
 */
package utils;

import java.util.Enumeration;
import java.util.Hashtable;

public class OrdersParentChildSorter {
	/**
	 * Upper bound for the indent level written into each order.
	 */
	private static final int MAX_ORDERS_SHIFT_LEVEL = 2;
	
	public static IComparator createOrdersComparator( ArrayList orders) {
		return new OrdersComparator( orders);
	}
	
	public static class OrdersComparator implements IComparator {
		/**
		 * Built lazily by init and null until the first compare.
		 */
		private Hashtable m_ordersMap;
		private final ArrayList m_orders;

		/**
		 * Keeps the list itself; the map and the chains reflect its contents at the first compare
		 * only.
		 */
		OrdersComparator( ArrayList orders) {
			m_orders = orders;
		}
		
		void init() {
			m_ordersMap = new Hashtable( m_orders.size());
			for(int i = 0; i < m_orders.size(); i++) {
				ISortableOrder order = (ISortableOrder)m_orders.get(i);
				m_ordersMap.put( order.orderId(), order);
			}
			updateOrdersParentsChainsAndShiftLevel( m_ordersMap);
		}
		
		private static void updateOrdersParentsChainsAndShiftLevel( Hashtable orders) {
			if( orders != null) {
			    
			    //update all orders parents
			    ArrayList tempList = new ArrayList( 10);    
			    Enumeration it = orders.keys();    
			    while( it.hasMoreElements() ) {
			        Long id = ( Long) it.nextElement();
	                ISortableOrder order = ( ISortableOrder) orders.get( id);
	                // Resets any earlier chain and level, so an order without a parent ends with
	                // level 0 and null parents.
	                order.childShiftLevel( 0);
	                order.parents( null);
	                tempList.removeAllElements();
	                Long parentId = order.parentOrderId();
	                // Walks up the parentOrderId links, nearest parent first; the walk stops at a
	                // parent missing from the map, but that missing id is still recorded as the
	                // last entry.
	                while( parentId != null) { 
	                    tempList.add( parentId);
	                    ISortableOrder parent = ( ISortableOrder) orders.get( parentId);
	                    if( parent == null) {
	                        parentId = null;
	                    } else {
	                        parentId = parent.parentOrderId();
	                    }
	                }
	                if( tempList.size() > 0) {
    	                Long [] parents = new Long[ tempList.size()];
    	                tempList.toArray( parents);
    	                order.parents( parents);
    	                // The level counts known ancestors, capped at 2. For C under B under the
    	                // top order A, parents are [B, A] and the level is 2; if B's parent X is
    	                // not in the list, parents are [B, X] and the level is 1.
    	                int shiftLevel = Math.min( MAX_ORDERS_SHIFT_LEVEL, 
    	                        ( orders.get( parents[ parents.length - 1]) == null) ? parents.length - 1 : parents.length);
    	                order.childShiftLevel( shiftLevel);
	                }
			    }			
			}
		}
		
		/**
		 * Comparation is made according to timer property of orders. Newer orders are treated as
		 * "smaller". "Smaller" orders are sorted first.
		 * Child-orders are treated as "greater" then these parent orders.
		 */		
		public int compare( Object orderObj1, Object orderObj2) {
		    
		    // Lazy setup: the first compare pays for indexing and chain building.
		    if( m_ordersMap == null) {
		        init();
		    }
		    
            ISortableOrder o1 = ( ISortableOrder) orderObj1;
            ISortableOrder o2 = ( ISortableOrder) orderObj2;                
            
            if( S.equals( o1.orderId(), o2.orderId()) ) {
                return 0;
            } else {
                // The ids are Longs, so this uses object equality; two top-level orders with null
                // parents also match here and are ordered purely by time.
                if( S.equals( o1.parentOrderId(), o2.parentOrderId()) ) {
                    //sub-orders of a same composed order, just compare by timer
                    return compareTimeStamps(  o1, o2);
                } else if( o1.isChildOrder() ^ o2.isChildOrder() ) {
                    //one is a child, another is "parent" (or is not sub-order)
                    ISortableOrder parent, child;//separating parent and child
                    // Exactly one of the two is a child here.
                    parent = ( o1.isChildOrder() ) ? o2 : o1;
                    child = ( o1.isChildOrder() ) ? o1 : o2;
                    //checking if parent is an ancestor of the child-order
                    Long [] parents = child.parents();
                    // When the other order is one of the child's ancestors, the child sorts after
                    // it: o1 as child gives 1, o2 as child gives -1.
                    if( ArrayUtils.indexOf( parents, parent.orderId()) > -1) {
                        //parent is an ancestor of the child, child is "greater" then parent
                        return ( o1.isChildOrder() ) ? 1 : -1;
                    } else {
                        
                        // Otherwise the non-child is timed against the child's topmost known
                        // ancestor, so the child moves with its tree.
                        ISortableOrder secondParent = getTopParent( child);
                        ISortableOrder order1 = ( parent == o1) ? o1 : secondParent;
                        ISortableOrder order2 = ( parent == o2) ? o2 : secondParent;
                        return compareTimeStamps( order1, order2);
                    }
                    
                } else {
                    if( o1.isChildOrder() && o2.isChildOrder() ) {
                        //both are child-orders of some "parental" order
                        Long [] o1Parents = o1.parents();
                        Long [] o2Parents = o2.parents();
                        
                        //find common parent
                        Long [] longParents = ( o1Parents.length >= o2Parents.length) ? o1Parents : o2Parents;
                        Long [] shortParents = ( longParents == o1Parents) ? o2Parents : o1Parents;                        
                        int commonParentIndexShort = -1;
                        int commonParentIndexLong = -1;
                        for(int i = 0; i < shortParents.length; i++) {
                            commonParentIndexLong = ArrayUtils.indexOf( longParents, shortParents[i]);
                            if( commonParentIndexLong > -1) {
                                //found common parent
                                commonParentIndexShort = i;
                                break;
                            }
                        }
                        // With a common ancestor, the ancestors at equal depth decide; without
                        // one, the trees are ordered by the times of their topmost known
                        // ancestors.
                        if( commonParentIndexShort > -1) {
                            //have common parent for both child-orders
                            
                            Long shortSameLevel;
                            // The entry just below the common ancestor in each chain is that
                            // order's ancestor at the same depth, or the order itself if the
                            // common ancestor is its direct parent. For example, X with parents
                            // [P, R] and Y with [Q, R] compare P against Q.
                            if( (commonParentIndexShort-1) > -1) {
                                shortSameLevel = shortParents[ commonParentIndexShort-1];
                            } else {
                                //common parent is the direct parent, so the order itself is on the same level
                                shortSameLevel = ( shortParents == o1Parents) ? o1.orderId() : o2.orderId();
                            }
                            Long longSameLevel;
                            if( (commonParentIndexLong-1) > -1) {
                                longSameLevel = longParents[ commonParentIndexLong-1];
                            } else {
                                //common parent is the direct parent, so the order itself is on the same level
                                longSameLevel = ( longParents == o1Parents) ? o1.orderId() : o2.orderId();
                            }
                            
                            ISortableOrder o1SameLevelParent = ( ISortableOrder)( ( o1.parents() == shortParents) ?
                                    m_ordersMap.get( shortSameLevel) : m_ordersMap.get( longSameLevel) );
                                
                            ISortableOrder o2SameLevelParent = ( ISortableOrder)( ( o2.parents() == shortParents) ?
                                    m_ordersMap.get( shortSameLevel) : m_ordersMap.get( longSameLevel) );
                            
                                        
                            // The same ancestor at that depth means one order is that ancestor
                            // itself, e.g. Y with parents [R] against X with [Y, R]; the order
                            // with the longer chain is deeper and sorts after.
                            if( o2SameLevelParent == o1SameLevelParent) {
                                //same-level ancestor
                                return ( o1Parents.length > o2Parents.length) ? 1 : -1;
                            } else {
                                //in different chain, compare by timer
                                return compareTimeStamps( o1SameLevelParent, o2SameLevelParent);
                            }
                        } else {
                            //child-orders from different parental chains. Comparing 2 most top parents
                            ISortableOrder o1TopParent = getTopParent( o1);
                            ISortableOrder o2TopParent = getTopParent( o2);
                            //comparing top parents
                            return compareTimeStamps( o1TopParent, o2TopParent);
                        }
                    }
                }
            }
            // Reached only when neither order is a child and their parent ids differ, which counts
            // as equal.
            return 0;
		}
		
        
        /**
         * The larger time sorts first, so t1 = 200 and t2 = 100 give -1. A null time counts as 0,
         * and equal times fall back to the order ids in the same way, so ties put the higher id
         * first.
         */
        protected int compareTimeStamps(ISortableOrder o1, ISortableOrder o2) {
            long t1, t2;
            t1 = ( o1.orderTime() == null) ? 0 : o1.orderTime().longValue();
            t2 = ( o2.orderTime() == null) ? 0 : o2.orderTime().longValue();
            if( t1 == t2) {
                //compares by order id
                t1 = o1.orderId().longValue();
                t2 = o2.orderId().longValue();
            }
            return ( t1 == t2) ? 0 : (( t1 < t2) ? 1 : -1);
        }

        /**
         * Scans the chain from the farthest entry inward and returns the first one found in the
         * map, which is the farthest known ancestor. For parents [B, X] with X missing it returns
         * B, and with no known ancestor it returns the order itself.
         */
        private ISortableOrder getTopParent(ISortableOrder child) {
            ISortableOrder result = child;
        	Long[] parentIDs = child.parents();
        	if( parentIDs != null) {
	        	for( int i = parentIDs.length - 1; i > -1; i--) {
	        	    ISortableOrder topParent = ( ISortableOrder)m_ordersMap.get( parentIDs[i]);
	        	    if( topParent != null) {
	        	        result = topParent;
	        	        break;
	        	    }
	        	}
	        	return result;
        	}
        	return result;
        }
	}
}
