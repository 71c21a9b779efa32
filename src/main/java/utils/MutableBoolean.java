/*
 * Holds a boolean that can be changed in place, false unless given otherwise.
 */
package utils;

public class MutableBoolean {
	private boolean m_value;
	
	public void value( boolean value) {
		m_value = value;
	}
	
	public boolean value() {
		return m_value;
	}
	
	public MutableBoolean() {
		this( false);
	}
	
	public MutableBoolean( boolean v) {
		m_value = v;
	}
}
