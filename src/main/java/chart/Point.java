package chart;

/**
 * A point with integer coordinates.
 */
public class Point {
    /**
     * The x coordinate of this point.
     */
    private final int m_x;

    /**
     * The y coordinate of this point.
     */
    private final int m_y;

    public int x() {
        return m_x;
    }

    public int y() {
        return m_y;
    }

    /**
     * Both coordinates are final and set only here, so a Point never changes after construction.
     */
    public Point(int x, int y) {
        m_x = x;
        m_y = y;
    }
}
