/*
 * Registers the column ids used by the PDF strategy list and the component-detail table. Each
 * constant's constructor puts the constant into the static ALL map under its id string. findById
 * can therefore turn a column id string back into the shared constant. The constants are compared
 * by identity, since equals is not overridden.
 */
package pdf;

import java.util.HashMap;

public class PdfColumnId {
  
  /**
   * Must stay declared above the constants, because static fields initialize in text order. The
   * constructors put into this map, so a map declared below them would still be null and throw
   * NullPointerException during class loading.
   */
  private static final HashMap<String, PdfColumnId>  ALL = new HashMap<String, PdfColumnId>();
  
  // mapping id Strategies list/columns
  public static final PdfColumnId PDF_CONTRACT_DESCRIPTION                  = new PdfColumnId("PS_STRATEGY");
                                  
  public static final PdfColumnId STRATEGY_EXPECTED_PROFIT                  = new PdfColumnId("PS_EXPECTED_PROFIT");
  public static final PdfColumnId STRATEGY_SHARPE_RATIO                     = new PdfColumnId("PS_SHARPE_RATIO");
  public static final PdfColumnId STRATEGY_PRICE                            = new PdfColumnId("PS_PRICE");
  public static final PdfColumnId PROBABILITY_OF_ANY_GAIN                  = new PdfColumnId("PS_PROBPROFIT");
  public static final PdfColumnId MAX_POTENTIAL_GAIN                        = new PdfColumnId("PS_MAXIMUM_RETURN");
  public static final PdfColumnId MAX_POTENTIAL_GAIN_AS_PCT_OF_INVESTMENT   = new PdfColumnId("PS_MAXIMUM_PCT_RETURN");
  public static final PdfColumnId PROBABILITY_OF_MAX_GAIN                   = new PdfColumnId("PS_PROBMAXPROFIT");
  public static final PdfColumnId MAX_POTENTIAL_LOSS                        = new PdfColumnId("PS_MAXIMUM_LOSS");
  public static final PdfColumnId MAX_POTENTIAL_LOSS_AS_PCT_OF_INVESTMENT   = new PdfColumnId("PS_MAXIMUM_PCT_LOSS");
  public static final PdfColumnId PROBABILITY_OF_MAX_LOSS                   = new PdfColumnId("PS_PROBMAXLOSS");
  public static final PdfColumnId MARGIN_REQUIREMENT                        = new PdfColumnId("PS_MARGIN_IMPACT");
  public static final PdfColumnId STRATEGY_DELTA                            = new PdfColumnId("PS_DELTA");
  
  public static final PdfColumnId RISK_REWARD_RATIO                         = new PdfColumnId("PS_RETURN_RISK");
  public static final PdfColumnId BREAK_EVEN_POINTS                         = new PdfColumnId("PS_BREAK_EVEN");
  
  
  // columns for Component Details
  public static final PdfColumnId ACTION_COLUMN                             = new PdfColumnId("PD_ACTION");
  public static final PdfColumnId RATIO_COLUMN                              = new PdfColumnId("PD_RATIO");
  public static final PdfColumnId EXPIRY_COLUMN                             = new PdfColumnId("PD_EXPIRY");
  public static final PdfColumnId STRIKE_COLUMN                             = new PdfColumnId("PD_STRIKE");
  public static final PdfColumnId PUT_CALL_COLUMN                           = new PdfColumnId("PD_TYPE");
  public static final PdfColumnId DELTA_PRICE_COLUMN                        = new PdfColumnId("PD_DELTA");
  public static final PdfColumnId BIDASK_PRICE_COLUMN                       = new PdfColumnId("PD_BID_ASK");
  public static final PdfColumnId BIDASK_SIZE_COLUMN                        = new PdfColumnId("PD_SIZE");
  
  /**
   * Component-detail column like the PD_ entries above it.
   */
  public static final PdfColumnId INDICATOR_COLUMN                          = new PdfColumnId("PD_DATA_INDICATOR");
  
  private final String m_id;

  public String id() {return m_id;}

  private PdfColumnId(String id) {
    m_id = id;
    // Registering a second constant with the same id would replace the earlier entry, so findById
    // would return only the later one.
    ALL.put(id, this);
  }
  
  /**
   * The lookup is exact and case-sensitive, and it returns null for an id that matches no
   * constant.
   */
  public static PdfColumnId findById(String id){
    return ALL.get(id);
  }
  @Override
  public String toString() {
    // Example: STRIKE_COLUMN prints as "PdfColId:PD_STRIKE".
    return "PdfColId:"+m_id;
  }
}
