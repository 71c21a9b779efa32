/*
 * Turns a run of parsed tokens into a header message plus an ordered list of sections.
 * createFromStream stores the tokens that come before the first security-type tag on the
 * subsection itself, and starts a new TypeGroupSection at each security-type tag. combineWith
 * merges another subsection into this one, and TypeMenuMessage uses it to join pieces.
 */
package contract;

import messages.BaseMessage;
import messages.FixToken;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;

public class TypeGroupSubsection extends BaseMessage {
    /**
     * Holds the sections in token order; sections() returns this live list, not a copy.
     */
    private final ArrayList m_subsections;

    public TypeGroupSubsection() {
        super("");
        m_subsections = new ArrayList();
    }

    public String companyHeader() {
        return FixTags.COMPANY_HEADER.get(this);
    }

    public ArrayList sections() {
        return m_subsections;
    }

    public int underlyingConid() {  return FixTags.UNDERLYING_CONID.getInt(this); }

    /**
     * Appends the other subsection's tags and sections after this one's own, without removing
     * duplicates.
     */
    public void combineWith(TypeGroupSubsection newSection) {
        tags().addAll(newSection.tags());
        m_subsections.addAll(newSection.sections());
    }

    static public TypeGroupSubsection createFromStream(ArrayList list) {
        TypeGroupSubsection ret = new TypeGroupSubsection();
        BaseMessage section = null;
        int len = list.size();
        // Trace: the tokens header, SEC_TYPE=A, months, SEC_TYPE=B, exchange give the header on
        // ret, section A holding SEC_TYPE and months, and section B holding SEC_TYPE and exchange.
        for(int i = 0; i < len; i++) {
            FixToken token = (FixToken)list.get(i);
            FixTags.FixTagDescription f = FixTags.findTag(token.tag());
            // The tag description is compared by identity, so each security-type token opens a new
            // section and holds that section's type.
            if (f == FixTags.SEC_TYPE) {
                section = new TypeGroupSection();
                ret.m_subsections.add(section);
            }
            BaseMessage message = section == null ? ret : section;
            String value = token.getString();
            FixTag fixTag = f.fromString(value);
            message.add(fixTag);
        }
        return ret;
    }
}
