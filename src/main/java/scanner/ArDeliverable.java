/*
 * ArCodeText whose elements are Deliverable items, with a typed accessor that casts each element.
 */
package scanner;

public class ArDeliverable extends ArCodeText{

	public ArDeliverable() {
	}

	public ArDeliverable(int cap) {
		super(cap);
	}

	public Deliverable getDeliverable(int index) {
		return (Deliverable)elementAt(index);
	}

}
