/*
 * Base for PDF replies that reads the symbol and regular expiry from the reply's tag map once, at
 * construction.
 */
package pdf;

import messages.MapIntToString;
import messages.tags.FixTags;

public class PdfBaseReply {
  
  private final String m_symbol;
  private final String m_expiry;

  public String symbol() {
    return this.m_symbol;
  }

  public String expiry() {
    return m_expiry;
  }

  /**
   * Package-private, so only classes in this package build replies.
   */
  PdfBaseReply(MapIntToString idMap) {
    m_symbol = FixTags.SYMBOL.fromStream(idMap);
    m_expiry = FixTags.REGULAR_EXPIRY.fromStream(idMap);
  }
  
}
