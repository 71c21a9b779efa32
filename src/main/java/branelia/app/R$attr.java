/*
 * Holds the int ID of one attribute resource, min_text_size_dip.
 */
package branelia.app;

public final class R$attr {
    public static final int min_text_size_dip = 0x7f010000;
}
