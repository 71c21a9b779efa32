/*
 * Runnable base class whose only addition is a name, which toString shows after a fixed prefix.
 */
package amc;

public abstract class NamedRunnable implements Runnable {
    private String m_name;
    public NamedRunnable( String name) { this.m_name = name;}
    @Override public String toString() { return "NamedRunnable: " + m_name;}
}
