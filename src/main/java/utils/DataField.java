/*
 * Binds a field name to a FIX tag description so text values can be turned into tags and put on a
 * message; the name is not used when parsing or setting.
 */
package utils;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.tags.FixTags;

public abstract class DataField {

    private final String m_name;
    private final FixTags.FixTagDescription m_fixField;


    public int fixId(){

        return m_fixField.fixId();
    }


    public String name(){

        return m_name;
    }


    public DataField(String name, FixTags.FixTagDescription fixField){

        m_name = name;
        m_fixField = fixField;
    }


    /**
     * Parsing is fully delegated to the tag description.
     */
    public FixTag fromString(String s){

        return m_fixField.fromString(s);
    }


    /**
     * Adds the tag as given; subclasses can override to change how the value lands on the message.
     */
    public void setOn(BaseMessage order, FixTag fixTag){

        order.add(fixTag);
    }
}
