/*
 * Exposes an order's id, time and parent link, plus the ancestor chain and indent level that a
 * sorter writes back.
 */
package utils;

public interface ISortableOrder {
	public boolean isChildOrder();
	public Long orderId();
	public Long orderTime();
	public Long parentOrderId();
	public void parents(Long[] parentIDs);
	public Long[] parents();
	public void childShiftLevel(int level);
	public int childShiftLevel();
	

}
