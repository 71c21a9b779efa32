package chart;

/**
 * Formats a price given as a long scaled by factor.
 */
public interface IPriceFormat {
    String format(long value, long factor);
}
