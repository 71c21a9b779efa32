package chart;

/**
 * Implements algorithm to scale a range of values into another range with value shifting (e.g. map
 * [80..120] range into [100..200]) For more precise control, the user can pass a src range where
 * most values are expected to fall, and outsiders will still be mapped linearly.
 *
 */
public class Scaler {
    private final boolean m_flip;
    private final long m_srcMin;
    private final long m_srcMax;
    private final long m_trgMin;
    private final long m_trgMax;
    private final double m_scale;

    /**
     * The src min value to map.
     */
    public long srcMin() {
        return m_srcMin;
    }

    /**
     * The src max Value to map.
     */
    public long srcMax() {
        return m_srcMax;
    }

    /**
     * Specifies the trgMin.
     */
    public long trgMin() {
        return m_trgMin;
    }

    public Scaler(long srcMin, long srcMax, long trgMin, long trgMax) {
        this(srcMin, srcMax, trgMin, trgMax, false);
    }

    public Scaler(long srcMin, long srcMax, long trgMin, long trgMax, boolean flip) {
        m_flip = flip;
        m_srcMin = srcMin;
        m_srcMax = srcMax;
        m_trgMin = trgMin;
        m_trgMax = trgMax;
        // Equal source bounds would divide by zero. Instead, the whole target span becomes the
        // scale, so srcMin maps to trgMin and srcMin + 1 maps to trgMax.
        m_scale = (srcMax == srcMin) ? (double) (trgMax - trgMin) : (double) (trgMax - trgMin) / (srcMax - srcMin);
    }

    /**
     * Scales the src value to the target range.
     */
    public int scale(long src) {
        int trg;
        // Long.MAX_VALUE is passed through as Integer.MAX_VALUE without scaling or flipping.
        if (src == Long.MAX_VALUE) {
            trg = Integer.MAX_VALUE;
        } else {
            // For example, mapping [80..120] onto [100..200] gives a scale of 2.5, so 100 maps to
            // 150. Values outside the source range land outside the target range, and the int cast
            // truncates.
            trg = (int) ((src - m_srcMin) * m_scale + m_trgMin);
            if (m_flip) {
                // Mirrors the result within the target range. With target [100..200], 130 becomes
                // 170.
                trg = (int) ((m_trgMax - trg + m_trgMin));
            }
        }
        return trg;
    }

    @Override
    public String toString() {
        return "Scaler[scale=" + m_scale + ", srcMin=" + m_srcMin + ", trgMin=" + m_trgMin + ", trgMax=" + m_trgMax + ", flip=" + m_flip
                + "]";
    }
}
