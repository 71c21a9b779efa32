/*
 * Holds int IDs for six animation resources; Android resource lookups turn each ID into its
 * animation definition.
 */
package branelia.app;

public final class R$anim {
    public static final int left_slide_in = 0x7f040000;
    public static final int left_slide_out = 0x7f040001;
    public static final int slide_left_in = 0x7f040002;
    public static final int slide_left_out = 0x7f040003;
    public static final int slide_right_in = 0x7f040004;
    public static final int slide_right_out = 0x7f040005;
}
