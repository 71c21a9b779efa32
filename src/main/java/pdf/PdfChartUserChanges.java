package pdf;

import utils.S;

/**
 * String representation of the changes a user makes when interacting with the PDF chart. Should be in one of the following formats
 * <ul>
 * <li>vol:..   if only the vol change was done.</li>
 * <li>shift:.. if only the shift change was done.</li>
 * <li>if both was done, the String should look like <code>vol:..|shift:..</code></li>
 * <li>bar:..#.. for a bar change.</li>
 * <li>reset if all changes should be reset.</li>
 * </ul>
 */
public class PdfChartUserChanges {
  public  static final PdfChartUserChanges  RESET_ALL           = new PdfChartUserChanges("reset");

  private static final String               BAR                 = "bar:";
  private static final String               BAR_SEPARATOR       = "#";
  
  private static final String               PIPE                = "|";
  private static final String               RESET               = "reset";
  
  private static final String               SHIFT               = "shift:";
  private static final String               VOL                 = "vol:";
  
  private String  m_data;
  
  public String data() {
    return m_data;
  }
  
  /**
   * Stores the text exactly as given; only RESET_ALL uses this.
   */
  private PdfChartUserChanges(String resetAll) {
    m_data = resetAll;
  }
  public static enum PdfModType {
    BAR,VOL, SHIFT, COMBO, RESET;
  }
  
  public PdfChartUserChanges(Double paramOne, PdfModType type) {
    this(paramOne, null, type);
  }
  
  /**
   * BAR with 1.5 and 2.0 gives "bar:1.5#2.0". COMBO with 10.0 and 0.5 gives "vol:10.0|shift:0.5".
   */
  public PdfChartUserChanges(Double paramOne, Double paramTwo, PdfModType type) {
    // When a required parameter is missing, only an error is logged and m_data stays null.
    if (type == PdfModType.COMBO && (paramOne == null || paramTwo == null))
       S.err("Missing paramOne and/or paramTwo for pdf mod type:" + type);
    else if (type != PdfModType.RESET && paramOne == null)
       S.err("Missing paramOne for pdf mod type:" + type);
    else
      switch (type) {
        case BAR :
          m_data = BAR + paramOne + BAR_SEPARATOR + paramTwo;
          break;
        case COMBO :
          m_data = VOL + paramOne + PIPE + SHIFT + paramTwo;
          break;
        case VOL :
          m_data = VOL + paramOne;
          break;
        case SHIFT :
          m_data = SHIFT + paramOne;
          break;
        case RESET :
          m_data = RESET;
          break;
        default :
          S.err("Unknown PDF mod Type");
          m_data = null;
          break;
      }
  }
  
  /**
   * True for RESET_ALL and for any instance built with type RESET.
   */
  public boolean isReset() {
    return S.equals(m_data, RESET);
  }
}
