/*
 * Base for order-submission fields, pairing a name with a FIX tag description. Each instance
 * registers itself with OrderSubmitFields while the base constructor runs, and subclasses build
 * their tag from a CreateOrderRequest.
 */
package orders;

import messages.tags.FixTag;
import messages.tags.FixTags;

public abstract class OrderSubmitField {
    private final String                    m_name;
    private final FixTags.FixTagDescription m_fixField;
 
    public OrderSubmitField(String name, FixTags.FixTagDescription fixField) {
        m_name       = name;
        m_fixField   = fixField;
        OrderSubmitFields.add(this);
    }

    public int fixId()  
    { 
        return m_fixField.fixId(); 
    }
    
    public FixTags.FixTagDescription fixDescription() {
        return m_fixField;
    }

    protected FixTag fromString(String s)
    {
        return m_fixField.fromString(s);
    }
    
    /**
     * Builds this field's tag from the request's values.
     */
    protected abstract FixTag mkTag(CreateOrderRequest request);
}
