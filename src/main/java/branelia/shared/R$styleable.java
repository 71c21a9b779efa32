/*
 * Pairs a one-element int array with index 0, its only entry.
 */
package branelia.shared;

public final class R$styleable
{
  public static final int[] AdjustableTextView = { 2130771968 };
  public static final int AdjustableTextView_min_text_size_dip = 0;
}
