/*
 * Parses one raw portfolio reply into Position objects. The message is split into one tag map per
 * position at each occurrence of the delimiter tag's id. Each known tag id is converted to a typed
 * FixTag, and unknown ids are logged and skipped. After each position is built, its market data
 * availability is reported to Control's listener, when one is set. Whether the reply answers a
 * request is decided by the presence of a request id.
 */
package portfolio;

import control.Control;
import control.IMarketDataAvailabilityListener;

import java.util.Enumeration;

import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class PortfolioReplyMessage {


    private final ArrayList m_positions = new ArrayList ();
    private final boolean m_first;
    public ArrayList positions () { return m_positions; }
    public boolean first () { return m_first; }
    /**
     * Same value as first(): true exactly when the reply carries a request id.
     */
    public boolean response () { return m_first; }

    public PortfolioReplyMessage (MessageProxy message, FixTags.FixTagDescription positionDelimiter) {
        // Read from the message's id map rather than from the split position maps.
        m_first = FixTags.REQUEST_ID.get(message.idMap()) != null;
        ArrayList list = FixParsingHelper.splitByMarkersMap(positionDelimiter.fixId(), message.message());
        IMarketDataAvailabilityListener mktListener = Control.instance().marketDataAvailabilityListener();
        for (int i = 0, num = list.size(); i < num; i++) {
            MapIntToString map = (MapIntToString) list.elementAt(i);
            Position position = new Position ();
            Enumeration keys = map.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                FixTags.FixTagDescription tagDescription = FixTags.findTag(key);
                // An id without a FixTags description is logged and dropped, so the Position holds
                // only recognised tags.
                if (tagDescription != null) {
                    String value = map.getStr(key);
                    FixTag tag = tagDescription.fromString(value);
                    position.add(tag);
                }
                else
                    S.err("FixTag for fixId=" + key + " not found");
            }
            m_positions.addElement(position);
            if (mktListener != null)
                mktListener.onUpdated (position.mktDataAvailability());

        }
    }
}
