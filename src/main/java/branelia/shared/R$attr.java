/*
 * Holds one int constant, 2130771968, naming the min_text_size_dip attribute.
 */
package branelia.shared;

public final class R$attr {
	public static final int min_text_size_dip = 2130771968;
}
