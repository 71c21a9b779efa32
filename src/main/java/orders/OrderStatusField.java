/*
 * Pairs a display name with a FIX tag descriptor and registers itself with OrderStatusFields when
 * built. The tag id and the parsing of a raw value are passed on to that descriptor.
 */
package orders;

import messages.tags.FixTag;
import messages.tags.FixTags;

public class OrderStatusField {

  private final String m_name;
  private final FixTags.FixTagDescription m_fixField;

  public OrderStatusField( String name, FixTags.FixTagDescription fixField) {
    m_name = name;
    m_fixField = fixField;

    OrderStatusFields.add( this);
  }

  public int fixId() {
    return m_fixField.fixId();
  }

  protected FixTag fromString(String s) {
    return m_fixField.fromString( s);
  }
}
