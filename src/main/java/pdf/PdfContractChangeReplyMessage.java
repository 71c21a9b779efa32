/*
 * Parses a contract-change reply into the entered symbol, whether a stock leg may be used, and the
 * list of expiries.
 */
package pdf;

import java.util.Arrays;

import messages.MapIntToString;
import messages.tags.FixTags;

import utils.S;

public class PdfContractChangeReplyMessage extends PdfBaseReply {
  private static final String EXPIRY_SEPARATOR  = ",";
  private static final String STOCK_LEG_DISABLED= "stock=false";
  public final static String  TYPE              = "PU"; 
  private final String        m_userSymbol;
  private final boolean       m_canUseStock;
  private final PdfExpiry[]  m_expryList;
  
  public PdfExpiry[] expryList() {
    return m_expryList;
  }
  public String userSymbol() {
    return m_userSymbol;
  }
  public boolean canUseStockLeg() {
    return m_canUseStock;
  }
  
  PdfContractChangeReplyMessage(MapIntToString idMap) {
    super(idMap);
    m_userSymbol = FixTags.PDF_SYMBOL_ENTERED.fromStream(idMap);
    final String uiCapabilities = FixTags.PDF_UI_CAPABILITIES.fromStream(idMap);
    // The stock leg is allowed unless the capability string contains "stock=false"; when the
    // capability tag is absent, the stock leg is allowed.
    m_canUseStock = uiCapabilities == null || !uiCapabilities.contains(STOCK_LEG_DISABLED);
    
    // create expiries
    final String expiryStr = FixTags.PDF_EXPIRIES.fromStream(idMap);
    // A null or empty expiry string is logged and yields an empty array, so expryList never
    // returns null.
    if (S.isNull(expiryStr)){
      S.err("PDF expiry string empty !");
      m_expryList = new PdfExpiry[0];
    } else {
      // A string holding two comma-separated expiries gives a two-element array, with one
      // PdfExpiry per part in the same order.
      final String[] expiryAr = expiryStr.split(EXPIRY_SEPARATOR);
      m_expryList = new PdfExpiry[expiryAr.length];
      for (int i = 0; i < expiryAr.length; i++) {
        m_expryList[i] = new PdfExpiry(expiryAr[i]);
      }
    }
  }
  
  @Override
  public String toString() {
    return "PdfContractChangeReplyMessage [m_expryList=" + (m_expryList != null ? Arrays.asList(m_expryList) : null) + ", m_symbol=" + symbol() + ", m_userSymbol="
        + m_userSymbol + "]";
  }
  
}
