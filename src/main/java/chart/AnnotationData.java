/*
 * Holds one chart annotation: its text, a time used to find its data point, and a flag that places
 * it. The painter stacks "x" flags along the x axis and draws "f" flags on the data line.
 */
package chart;

public class AnnotationData {

  public static final String CHART_FLAG = "f";
  public static final String X_AXIS_FLAG = "x";

  private String m_flag;
  private String m_text;
  private long m_time;

  public String flag() {
    return m_flag;
  }

  public String text() {
    return m_text;
  }

  public long time() {
    return m_time;
  }

  // setters
  public void flag(String flag) {
    this.m_flag = flag;
  }

  public void text(String text) {
    this.m_text = text;
  }

  public void time(long time) {
    this.m_time = time;
  }

  public AnnotationData(String flag, String text, long time) {
    this.m_flag = flag;
    this.m_text = text;
    this.m_time = time;
  }

}
