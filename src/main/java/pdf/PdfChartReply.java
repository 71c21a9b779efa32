/*
 * Holds the chart values of a PDF reply read from a tag map, and keeps that map so a copy can be
 * rebuilt. merge overlays only the non-null fields of another reply, so partial updates accumulate
 * on top of a full reply. resetChartAndCustomData clears the probabilities and the custom values,
 * and the copy constructor combines re-parsing with merging.
 */
package pdf;

import messages.MapIntToString;
import messages.tags.FixTags;

/**
 * Collects the pdf chart tags of a reply.
 */
public class PdfChartReply extends PdfBaseReply {
  
  /**
   * Reply type identifier for chart replies.
   */
  public final static String  TYPE  = "PM_PC";
          
  /**
   * Kept only so the copy constructor can parse the same tags again.
   */
  private final MapIntToString  m_idMap;
  private Double                m_strikeWidth;
  private Double                m_forwardPrice;
  private Double                m_volatility;
  private Double                m_volIncrement;
  private Double                m_forwardPriceIncrement;
  private String                m_probabilities;
  private Integer               m_multiplier;
  private Double                m_cumulativeProbabilityStart;
  private Double                m_customVolatility;
  private Double                m_customForwardPrice;

  public Double strikeWidth() {
    return m_strikeWidth;
  }
  public Double forwardPrice() {
    return m_forwardPrice;
  }
  public Double volatility() {
    return m_volatility;
  }
  public Double volIncrement() {
    return m_volIncrement;
  }
  public Double forwardPriceIncrement() {
    return m_forwardPriceIncrement;
  }
  public String probabilities() {
    return m_probabilities;
  }
  public Integer multiplier() {
    return m_multiplier;
  }
  public Double cumulativeProbabilityStart() {
    return m_cumulativeProbabilityStart;
  }
  public Double customVolatility() {
    return m_customVolatility;
  }
  public Double customForwardPrice() {
    return m_customForwardPrice;
  }
  
  
  public PdfChartReply(MapIntToString idMap) {
    super(idMap);
    m_idMap = idMap;
    m_strikeWidth           = FixTags.PDF_STRIKE_WIDTH.fromStream(idMap);
    m_forwardPrice          = FixTags.PDF_FORWARD_PRICE.fromStream(idMap);
    m_volatility            = FixTags.PDF_VOLATILITY.fromStream(idMap);
    m_volIncrement          = FixTags.PDF_VOL_INCREMENT.fromStream(idMap);
    m_forwardPriceIncrement = FixTags.PDF_FORWARD_PRICE_INCREMENT.fromStream(idMap);
    m_probabilities         = FixTags.PDF_PROBABILITIES.fromStream(idMap);
    m_multiplier            = FixTags.PDF_MULTIPLIER.fromStream(idMap);
    m_cumulativeProbabilityStart = FixTags.PDF_CUMULATIVE_PROBABILITY_START.fromStream(idMap);
    m_customVolatility      = FixTags.PDF_CUSTOM_VOLATILITY.fromStream(idMap);
    m_customForwardPrice    = FixTags.PDF_CUSTOM_FORWARD_PRICE.fromStream(idMap);
  }
  
  /**
   * Parses the source's original map again, then merges the source's current values over it.
   * Because merge skips nulls, the fields cleared by resetChartAndCustomData are then taken
   * directly from the source.
   */
  public PdfChartReply(PdfChartReply copy) {
    this(copy.m_idMap);
    merge(copy);
    // Example: if the source was reset, its probabilities are null, so merge would keep the value
    // re-parsed from the map; this assignment makes the copy null as well.
    m_probabilities = copy.m_probabilities;
    m_customVolatility = copy.m_customVolatility;
    m_customForwardPrice = copy.m_customForwardPrice;
  }
  /**
   * Worked case: with a current strike width of 5.0, an update carrying null leaves 5.0, and an
   * update carrying 2.5 replaces it. An update can never clear a field; only
   * resetChartAndCustomData does that.
   */
  public void merge(PdfChartReply update) {
    m_strikeWidth           = update.strikeWidth() == null           ? m_strikeWidth           : update.strikeWidth();
    m_forwardPrice          = update.forwardPrice() == null          ? m_forwardPrice          : update.forwardPrice();
    m_volatility            = update.volatility() == null            ? m_volatility            : update.volatility();
    m_volIncrement          = update.volIncrement() == null          ? m_volIncrement          : update.volIncrement();
    m_forwardPriceIncrement = update.forwardPriceIncrement() == null ? m_forwardPriceIncrement : update.forwardPriceIncrement();
    m_probabilities         = update.probabilities() == null         ? m_probabilities         : update.probabilities();
    m_multiplier            = update.multiplier() == null            ? m_multiplier            : update.multiplier();
    m_cumulativeProbabilityStart = update.cumulativeProbabilityStart() == null ? m_cumulativeProbabilityStart : update.cumulativeProbabilityStart();
    m_customVolatility      = update.customVolatility() == null ? m_customVolatility : update.customVolatility();
    m_customForwardPrice    = update.customForwardPrice() == null ? m_customForwardPrice : update.customForwardPrice();
  }
  
  /**
   * Only these three fields are cleared; strike width, prices, volatility, increments, multiplier
   * and cumulative start keep their values.
   */
  public void resetChartAndCustomData() {
    m_customVolatility = null;
    m_customForwardPrice = null;
    m_probabilities = null;
  }
}
