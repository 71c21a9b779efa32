/*
 * Lays out and paints a value-over-time chart as a template: subclasses supply font metrics and
 * the drawing primitives, and paint decides where everything goes. Each paint first has
 * findWidestYLabelPrice make the data find its widest label value. It then sizes the margins,
 * picks a 1-2-5 grid step and maps indexes and values to pixels with two Scalers. Finally it draws
 * bars, the Y grid and labels, the X grid and labels, annotations, borders and the crosshair.
 * Annotation positions are resolved once, in the constructor. drawAllowed is checked between steps
 * so a subclass can stop painting, which makes paint return false.
 */
package chart;

public abstract class AbstractGraphPainter {

  public static final int CENTER = 0;
  /**
   * Interval constants are in minutes: a day is 1440, a 30-day month 43200 and a 365-day year
   * 525600.
   */
  public static final long DAY_INTERVAL = 24 * 60;
  public static final long HOUR_INTERVAL = 60;
  public static final int LEFT = -1;
  /**
   * Number of stacked rows available for x-axis annotations.
   */
  public static final int MAX_LEVELS = 5;
  public static final long MONTH_INTERVAL = 30 * DAY_INTERVAL;
  public static final int RIGHT = 1;
  public static final long WEEK_INTERVAL = 7 * DAY_INTERVAL;
  public static final long YEAR_INTERVAL = 365 * DAY_INTERVAL;

  private IGraphData m_data;
  private TimeLabelParams m_timeLabels;
  /**
   * Data index for each annotation, parallel to the data's annotation list.
   */
  private int[] m_annotationIndexes;

  public AbstractGraphPainter(IGraphData data) {
    this.m_data = data;
    m_timeLabels = new TimeLabelParams(m_data);
    m_annotationIndexes = new int[m_data.annotationSize()];
    int idx = 0;
    // Each lookup is given the index found for the previous annotation as its second argument.
    for (int i = 0; i < m_data.annotationSize(); i++) {
      idx = m_timeLabels.findIndex(m_data.annotation(i).time(), idx);
      m_annotationIndexes[i] = idx;
    }
  }

  /**
   * Convenience form that sizes the left margin from the default label width rather than from an
   * exact or given gap.
   */
  protected boolean paint(int x, int y, int width, int height, int xCross, boolean onlyXCross, boolean showYLabels,
      boolean showXLabels, boolean showAnnotations) {
    return paint(x, y, width, height, xCross, onlyXCross, showYLabels, showXLabels, showAnnotations, false, 0 );
  }
  
  protected boolean paint(int x, int y, int width, int height, int xCross, boolean onlyXCross, boolean showYLabels,
      boolean showXLabels, boolean showAnnotations, boolean exactLeftGap, int incomingLeftGap ) {
    // This must run before the left gap is measured, since it makes the data find the widest value
    // that the label width is taken from.
    findWidestYLabelPrice(showXLabels, height, y);

    // Half a font height at the top keeps the highest label from being clipped; x labels need a
    // font height plus 2 pixels at the bottom.
    int upGap = fontHeight() / 2;
    int rightGap = 1;
    int bottomGap = 0;
    if (showXLabels) {
      bottomGap += fontHeight() + 2;
    }

    int windowY = y + upGap;
    int ySize = height - bottomGap - upGap;
    // Returns false without drawing when there is no vertical room.
    if (ySize <= 0) {
      return false;
    }
    int windowBottomY = windowY + ySize;
    Scaler yScaler = new Scaler(m_data.minValue(), m_data.maxValue(), windowY, windowBottomY, true);
    long ySegment = defineYSegment(ySize);

    int leftGap = 0;
    // The label column is sized in one of three ways: the exact width of the widest label, a width
    // passed in, or the wider of that label plus a space and the sample "8.8888", plus 3 pixels.
    if (showYLabels) {
      if( exactLeftGap ) {
          leftGap = calcExactLeftGap(ySegment);
      } 
      else if( incomingLeftGap > 0) {
          leftGap = incomingLeftGap;
      } 
      else {
        long factor = m_data.factor();
        IPriceFormat priceFormat = PriceFormatFactory.createPriceFormat(ySegment, factor, m_data.priceRule());
        String maxValueStr = priceFormat.format(m_data.widestValue(), factor) + " ";
        int maxWidth = fontWidth(maxValueStr);
        int regularWidth = fontWidth("8.8888");
        if (maxWidth > regularWidth) {
          regularWidth = maxWidth;
        }
        leftGap = regularWidth + 3;
      }
    }

    int windowX = x + leftGap;
    int xSize = width - leftGap - rightGap;
    if (xSize <= 0) {
      return false;
    }

    int size = m_data.size();
    // Intraday charts with fewer than 390 points are scaled as if they had 390, so the points fill
    // only the left part and the rest goes to fillInEmptyChartArea.
    if (TimeLabelParams.isIntraday(m_data.period()) && size < 390) {
      size = 390;
    }
    Scaler xScaler = new Scaler(0, size - 1, windowX, windowX + xSize);

    long factor = m_data.factor();

    if (!onlyXCross) {
      startDrawBar(windowY, windowBottomY);
      // drawAllowed is checked for each bar, so a long series can be abandoned partway.
      for (int i = 0; i < m_data.size(); i++) {
        if (!drawAllowed()) {
          return false;
        }
        drawBar(xScaler.scale(i), windowBottomY, yScaler.scale(m_data.value(i)));
      }
      finishDrawBar();

      // Right edge of the last bar; anything between it and the window's right edge is empty.
      int emptyChartRightX = xScaler.scale(m_data.size() - 1);
      if (emptyChartRightX < windowX + xSize) {
        fillInEmptyChartArea(emptyChartRightX, windowBottomY, windowX + xSize, windowY);
      }

      // _______________ Draw Y grid _________________
      if (!drawAllowed()) {
        return false;
      }

      // The grid starts at the first multiple of the step at or above a positive minimum, or at or
      // below a minimum that is zero or negative. For example, step 100 with minimum 235 gives
      // 300, and minimum -235 gives -300.
      long ySegmentStart = 0;
      if (m_data.minValue() > 0) {
        while (ySegmentStart < m_data.minValue()) {
          ySegmentStart += ySegment;
        }
      } else {
        while (ySegmentStart > m_data.minValue()) {
          ySegmentStart -= ySegment;
        }
      }

      IPriceFormat priceFormat = PriceFormatFactory.createPriceFormat(ySegment, factor, m_data.priceRule());

      int lowerLabelUpShift = fontHeight() / 3; // Scale top/bottom y values so that they're not at the very border

      for (long i = ySegmentStart; i <= m_data.maxValue(); i += ySegment) {
        int ygrid = yScaler.scale(i);

        if (!drawAllowed()) {
          return false;
        }

        // grid line
        drawGridLine(windowX, ygrid, windowX + xSize, ygrid);

        // y labels
        if (showYLabels) {
          // don't write bottom label and upper label if close to it
          if (!showXLabels && ((windowBottomY - ygrid) < lowerLabelUpShift)) {
            // Without x labels the bottom label would sit on the border, so it is raised
            // lowerLabelUpShift above the bottom. It is dropped if that brings it within a font
            // height of the next grid line up. The grid line itself was already drawn at the
            // original position.
            ygrid = windowBottomY - lowerLabelUpShift;
            // Check that ygrid is not too close to the previous one
            if ((ygrid - yScaler.scale(i + ySegment)) >= fontHeight()) {
              drawYLabel(x, ygrid, leftGap - 2, priceFormat.format(i, factor));
            }
          } else {
            drawYLabel(x, ygrid, leftGap - 2, priceFormat.format(i, factor));
          }
        }
      }

      // _______________ Draw X grid _________________
      int prevLabelWidth = 0;
      // Label spacing starts from the window's left edge with a zero-width previous label, so the
      // first label needs only half its width of room.
      int prevLabelPosition = windowX;

      for (int i = 0; i < m_timeLabels.getLabelsCount(); i++) {
        int index = m_timeLabels.getLabelIndex(i);
        int xgrid = xScaler.scale(index);

        if (!drawAllowed()) {
          return false;
        }

        // grid line
        drawGridLine(xgrid, windowY, xgrid, windowBottomY);

        // x labels
        if (showXLabels) {
          String label = m_timeLabels.getLabel(i);
          int labelWidth = fontWidth(label);
          // A label is drawn only if its distance from the last drawn label exceeds half their
          // summed widths and its right half stays inside the window. For example, with the last
          // label 40 wide at x 100 and the next 60 wide at x 140, 50 is not below 40, so it is
          // skipped and the following label is still measured against x 100.
          if ((((prevLabelWidth + labelWidth) / 2) < (xgrid - prevLabelPosition)) && ((labelWidth / 2 + xgrid) < (windowX + xSize))) {

            drawXLabel(xgrid, windowBottomY, label);
            prevLabelWidth = labelWidth;
            prevLabelPosition = xgrid;
          }
        }

      }

      // _______________ Annotations _________________
      if (showAnnotations) {
        // examine for free space above
        int[] prevAnnotPosition = new int[MAX_LEVELS];
        // Each level holds the right end of the last label drawn on it; 0 marks an unused level.
        for (int i = 0; i < prevAnnotPosition.length; i++) {
          prevAnnotPosition[i] = 0;
        }

        for (int i = 0; i < m_data.annotationSize(); i++) {
          AnnotationData annotation = m_data.annotation(i);
          int idx = m_annotationIndexes[i];
          int xpos = xScaler.scale(idx);
          int labelWidth = fontWidth(annotation.text());
          int labelStart = xpos - labelWidth / 2;
          int labelEnd = xpos + labelWidth / 2;
          int style = CENTER;
          // Style RIGHT draws the label to the right of the marker, LEFT to the left, and CENTER
          // centered, keeping it inside the window.
          if ((xpos - labelWidth / 2) < windowX) {
            style = RIGHT;
            labelStart = xpos;
            labelEnd = xpos + labelWidth;
          } else if (((labelWidth / 2) + xpos) > (windowX + xSize)) {
            style = LEFT;
            labelStart = xpos - labelWidth;
            labelEnd = xpos;
          }
          if (AnnotationData.X_AXIS_FLAG.equals(annotation.flag())) {
            // use the first level that is free at this position; skip the annotation if none is
            int j = 0;
            // Level j is free if it is unused or its last label ended before this one starts, and
            // each level up is a font height higher. When all MAX_LEVELS levels are taken, the
            // annotation is not drawn.
            while (j < MAX_LEVELS) {
              if (prevAnnotPosition[j] != 0 && prevAnnotPosition[j] >= labelStart) {
                j++;
                continue;
              }
              if (!drawAllowed()) {
                return false;
              }

              drawXAnnotation(xpos, windowBottomY - fontHeight() * j - annotationMarkerHeight(), windowBottomY, style, annotation
                  .text());
              prevAnnotPosition[j] = labelEnd;
              break;
            }
          } else if (AnnotationData.CHART_FLAG.equals(annotation.flag())) {
            // Chart-flag annotations sit on the data point at their index and are not checked for
            // overlap.
            int ypos = yScaler.scale(m_data.value(idx));
            if (!drawAllowed()) {
              return false;
            }

            drawXAnnotation(xpos, ypos - annotationMarkerHeight() / 2, ypos, style, annotation.text());
          }
        }
      }

      if (!drawAllowed()) {
        return false;
      }

      // _______________ Borders _________________
      drawBorderLine(windowX - 1, windowY, windowX - 1, windowBottomY);
      // The right border sits just past the plot area, at windowX + xSize, matching the left one
      // at windowX - 1.
      drawBorderLine(windowX + xSize, windowY, windowX + xSize, windowBottomY);
      drawBorderLine(windowX, windowBottomY, windowX + xSize, windowBottomY);
    }

    // _______________ X cross ________________
    if (xCross >= 0 && xCross < m_data.size()) {
      // The crosshair is drawn even when onlyXCross skips the chart, but only for an index inside
      // the data.
      if (!drawAllowed()) {
        return false;
      }

      drawXCross(xScaler.scale(xCross), yScaler.scale(m_data.value(xCross)), windowX, windowX + xSize, windowY, windowBottomY, fontHeight());

      if (showXLabels) {
        String label = m_timeLabels.formatPreciseLabel(m_timeLabels.getDate(xCross));
        int xpos = xScaler.scale(xCross);
        int labelWidth = fontWidth(label);
        // The label is centered on the crosshair but shifted to stay inside the window. For
        // example, with windowX 50, a label 80 wide and the crosshair at 60, 60 - 40 < 50, so the
        // label is centered at 90.
        if ((xpos - labelWidth / 2) < windowX) {
          xpos = windowX + labelWidth / 2;
        } else if (((labelWidth / 2) + xpos) > (windowX + xSize)) {
          xpos = windowX + xSize - labelWidth / 2;
        }

        drawXCrossXLabel(xpos, windowBottomY, label);
      }
      if (showYLabels) {
        long value = m_data.value(xCross);
        // The crosshair value uses a precise format built from the value itself rather than from
        // the grid step.
        drawXCrossYLabel(x, yScaler.scale(m_data.value(xCross)), leftGap - 2,
            PriceFormatFactory.createPriceFormatPrecise(value, factor, m_data.priceRule()).format(value, factor));
      }
    }

    return true;
  }
  
  /**
   * Repeats paint's layout height and grid-step choice and hands the grid start and step to
   * findWidestValue. paint and strForMaxVal later read the result through widestValue.
   */
  public void findWidestYLabelPrice( boolean showXLabels, int height, int y ) {
    // compute largest label
    int upGap = fontHeight() / 2;
    int bottomGap = 0;
    if (showXLabels) {
      bottomGap += fontHeight() + 2;
    }

    int ySize = height - bottomGap - upGap;
    long ySegment = defineYSegment(ySize);

    long ySegmentStart = 0;
    if (m_data.minValue() > 0) {
      while (ySegmentStart < m_data.minValue()) {
        ySegmentStart += ySegment;
      }
    } else {
      while (ySegmentStart > m_data.minValue()) {
        ySegmentStart -= ySegment;
      }
    }

    m_data.findWidestValue(ySegmentStart, ySegment);
  }
  
  /**
   * Uses the same layout height as paint and returns -1 when there is no room. Otherwise it
   * returns the pixel width of the widest label string, which carries only its trailing space as
   * padding.
   */
  public int calcExactLeftGap( int height, int y, boolean showXLabels ) {
    int upGap = fontHeight() / 2;
    int bottomGap = 0;
    if (showXLabels) {
      bottomGap += fontHeight() + 2;
    }
    int ySize = height - bottomGap - upGap;
    
    int leftGap = 0;
    if (ySize <= 0) {
      leftGap = -1;  // We should somehow handle this. Not a trivial situation.
    }
    else {
      long ySegment = defineYSegment(ySize);
      leftGap = calcExactLeftGap(ySegment);
    }
    return leftGap;
  }

  private int calcExactLeftGap(long ySegment) {
    String maxValueStr = strForMaxVal(ySegment, m_data);
    return fontWidth(maxValueStr);
  }
  
  /**
   * Formats the data's current widest value with the format chosen for this grid step and appends
   * one space as padding.
   */
  public static String strForMaxVal(long ySegment, IGraphData data) {
    long factor = data.factor();
    IPriceFormat priceFormat = PriceFormatFactory.createPriceFormat(ySegment, factor, data.priceRule());
    return priceFormat.format(data.widestValue(), factor) + " ";
  }
  

  /**
   * Picks the smallest step from 1, 2, 5, 10, 20, 50 and so on that keeps the number of grid bands
   * at or below one per font height. For example, with range 1000, ySize 200 and font height 20
   * there may be at most 10 bands; steps up to 50 give 20 or more, so 100 is chosen.
   */
  private long defineYSegment(int ySize) {

    int maxSegments = ySize / fontHeight();
    int[] nominal = { 1, 2, 5 };

    for (long p = 1;; p *= 10) {
      for (int i = 0; i < nominal.length; i++) {
        long ySegment = nominal[i] * p;
        long ySegments = (m_data.maxValue() - m_data.minValue()) / ySegment;

        if (ySegments <= maxSegments) {
          return ySegment;
        }
      }
    }
  }

  /**
   * Hook checked between drawing steps; returning false makes paint stop and return false.
   */
  protected boolean drawAllowed() {
    return true;
  }

  /**
   * Hook for the area right of the last bar; it does nothing by default.
   */
  protected void fillInEmptyChartArea(int left, int bottom, int right, int top) {
  }

  protected abstract int annotationMarkerHeight();

  protected abstract void drawBar(int x, int bottomY, int valueY);

  protected abstract void drawBorderLine(int x1, int y1, int x2, int y2);

  protected abstract void drawGridLine(int x1, int y1, int x2, int y2);

  protected abstract void drawXAnnotation(int x, int top, int bottom, int style, String label);

  protected abstract void drawXCross(int x, int valueY, int minX, int maxX, int topY, int bottomY, int fontHeight);

  protected abstract void drawXCrossXLabel(int x, int y, String label);

  protected abstract void drawXCrossYLabel(int x, int y, int descrX, String price);

  protected abstract void drawXLabel(int x, int y, String label);

  protected abstract void drawYLabel(int x, int y, int labelXRightMargin, String price);

  protected abstract void finishDrawBar();

  protected abstract int fontHeight();

  protected abstract int fontWidth(String label);

  protected abstract void startDrawBar(int topY, int bottomY);

}
