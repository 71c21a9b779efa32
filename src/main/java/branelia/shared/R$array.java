/*
 * Holds one int constant, 2131165184, naming the alrafen_fonts array entry.
 */
package branelia.shared;

public final class R$array {
	public static final int alrafen_fonts = 2131165184;
}
