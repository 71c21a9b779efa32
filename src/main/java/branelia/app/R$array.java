/*
 * Holds the int ID of one array resource, alrafen_fonts.
 */
package branelia.app;

public final class R$array {
    public static final int alrafen_fonts = 0x7f070000;
}
