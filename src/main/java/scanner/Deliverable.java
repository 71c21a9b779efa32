/*
 * CodeText that also carries a Delivery, which is MIXED until delivery(Delivery) replaces it.
 */
package scanner;

public class Deliverable extends CodeText {
	private Delivery m_delivery = Delivery.MIXED;

	public Deliverable(String code) {
		super(code);
	}

	public Delivery delivery() {
		return m_delivery;
	}
	
	public void delivery( Delivery delivery) {
		m_delivery = delivery;
	}

}
