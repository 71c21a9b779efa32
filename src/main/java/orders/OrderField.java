/*
 * Names one order field and links it to its FIX tag descriptor. Each new instance registers itself
 * with OrderFields, so creating one changes the list that message parsing walks.
 */
package orders;

import messages.tags.FixTags;

import utils.DataField;

public class OrderField extends DataField {

  public OrderField( String name, FixTags.FixTagDescription fixField) {
    super( name, fixField);

    OrderFields.add( this);
  }

}
