/*
 * Holds one asynchronous notification made of text, id, title, an optional default-checked flag
 * and a move-to-top flag. It is filled either from the tags of an incoming message's id map or
 * directly from three strings.
 */
package notify;

import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

public class AsyncNotifyMessage {

    
    private String m_text;
    private String m_id;
    private String m_title;
    private boolean m_moveToTop;
    private Boolean m_defaultChecked;
    
    /**
     * @return the text
     */
    public String text() {
        return m_text;
    }

    /**
     * @return the code
     */
    public String id() {
        return m_id;
    }

    public Boolean defaultChecked() {
        return m_defaultChecked;
    }
    
    public String title() {
        return m_title;
    }
    
    public boolean moveToTop() {
        return m_moveToTop;
    }

    
    /**
     * The id comes from the warning-message tag. On this path moveToTop keeps its default of
     * false.
     */
    public AsyncNotifyMessage(MessageProxy msg) {
        MapIntToString map = msg.idMap();
        m_text = FixTags.TEXT.fromStream(map);
        m_id = FixTags.WARNING_MESSAGE.fromStream(map);
        m_defaultChecked = FixTags.DEFAULT_CHECKED.fromStream(map);
        m_title = FixTags.MESSAGE_TITLE.fromStream(map);
    }

    /**
     * Locally built notices always set moveToTop to true, and defaultChecked stays null.
     */
    public AsyncNotifyMessage(String id, String title, String text) {
        m_text = text;
        m_id = id;
        m_title = title;
        m_moveToTop = true;
    }
}
