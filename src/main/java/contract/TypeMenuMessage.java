/*
 * Parses a type-menu reply. It reads the has-more flag, splits the raw message at company-header
 * and underlying-conid markers, turns each piece into a TypeGroupSubsection, and collects these
 * into groups. Pieces without sections are merged with the pieces that follow until the merged
 * result has at least one section, and that result is then stored as one group.
 */
package contract;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

public class TypeMenuMessage extends BaseMessage {
    private boolean m_hasMore;
    private final ArrayList m_groups;

    /**
     * The clientVersion argument is not stored; both constructors give an empty group list and
     * hasMore false.
     */
    public TypeMenuMessage(Integer clientVersion) {
        super("");
        m_groups = new ArrayList();
    }

    public TypeMenuMessage() {
        this(null);
    }

    public ArrayList groups() {
        return m_groups;
    }

    public boolean hasMore() {
        return m_hasMore;
    }

    public void hasMore(boolean v) {
        m_hasMore = v;
    }

    static public TypeMenuMessage createFromStream(MessageProxy message) {
        TypeMenuMessage ret = new TypeMenuMessage();
        ret.m_hasMore = FixTags.HAS_MORE.isTrue(message.idMap());
        ArrayList lists = FixParsingHelper.splitByMarkersToList(new int[]{
                FixTags.COMPANY_HEADER.fixId(), FixTags.UNDERLYING_CONID.fixId()
        }, message.message(), false);
        int size = lists.size();
        TypeGroupSubsection groupSection = null;
        for(int i=0; i < size; i++) {
            ArrayList list = (ArrayList)lists.get(i);
            TypeGroupSubsection newSection = TypeGroupSubsection.createFromStream(list);
            // Trace: P1 holds only a header and P2 holds sections. P1 becomes groupSection, P2 is
            // merged into it, and the merged piece is added as one group. A trailing piece that
            // never gains a section is not added.
            if (groupSection == null) {
                groupSection = newSection;
            } else {
                groupSection.combineWith(newSection);
            }
            if (!groupSection.sections().isEmpty()) {
                ret.m_groups.add(groupSection);
                groupSection = null;
            }
        }
        return ret;
    }
}
