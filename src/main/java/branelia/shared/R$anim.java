/*
 * Six int constants name the left and right slide animations, numbered consecutively from
 * 2130968576 to 2130968581.
 */
package branelia.shared;

public final class R$anim {
	public static final int left_slide_in = 2130968576;
	public static final int left_slide_out = 2130968577;
	public static final int slide_left_in = 2130968578;
	public static final int slide_left_out = 2130968579;
	public static final int slide_right_in = 2130968580;
	public static final int slide_right_out = 2130968581;
}
