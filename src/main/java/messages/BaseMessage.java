/*
 * Builds an outgoing FIX message from a type string plus an ordered list of FixTag objects and
 * serializes it to wire text. encodeMessage writes BeginString, a placeholder BodyLength and
 * MsgType, then appends each tag and the addExtra hook. It then patches in the real body length
 * and appends a checksum computed over everything before it. Output order follows the order of add
 * calls, and update moves a tag to the end. A static counter supplies request ids shared by all
 * messages.
 */
package messages;

import java.util.Vector;

import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.NumberUtils;
import utils.S;

public class BaseMessage extends FixConstants {

  public static final String FIXVERSION = "FIX.4.1";
  
  public final static int BEGINSTRING = 8;
  public final static int BODYLENGTH = 9;
  public final static int MSGTYPE = 35;
  public final static int CHECKSUM = 10;
  public static final int rawdatalength = 95;
  public static final int rawdata = 96;

  public final static int HeaderLength = 17;  //"8=FIX.x.y9=0000" + '1'

  private final String m_type;
  private final ArrayList m_tags = new ArrayList();
  /**
   * Stays -1 until a subclass sets it through timeout(long).
   */
  private long m_timeout = -1;

  public BaseMessage(String type) {
    m_type = type;
  }

  /**
   * @return Fix Message Type (tag 35)
   */
  public String type() {
    return m_type;
  }

  public ArrayList tags() {
    return m_tags;
  }

  public long timeout() {
    return m_timeout;
  }

  public boolean isLoggable() {
    return true;
  }

  protected void timeout(long timeout) {
    m_timeout = timeout;
  }

  private static int s_requestId = 1;

  /**
   * Pre-increments a class-wide counter under the class lock, so ids are unique within the process
   * and the first one returned is "2".
   */
  public static synchronized String createNextRequestID() {
    return String.valueOf(++s_requestId);
  }


  public void add(FixTag tag) {
    m_tags.addElement(tag);
  }

  /**
   * Remove the first tag with the same fix id.
   *
   * @param tag whose fix id is looked for
   * @return index of the removed tag or -1
   */
  public int remove(FixTag tag) {
    int tagToFind = tag.fixId();
    int tagsNum = m_tags.size();
    FixTag nextTag;
    int index = -1;

    for (int i = 0; i < tagsNum; i++) {
      nextTag = (FixTag) m_tags.elementAt(i);

      if (nextTag != null && nextTag.fixId() == tagToFind) {
        index = i;
        break;
      }
    }
    if (index > -1) {
      m_tags.removeElementAt(index);
    }
    return index;
  }

  public void update(FixTag tag) {
    // Removing first and then appending puts the replacement at the end of the tag list, not at
    // the old position; only the first tag with that id is replaced.
    this.remove(tag);
    this.add(tag);
  }

  public String encodeMessage() {
    StringBuffer buffer = new StringBuffer();
    addField(buffer, BEGINSTRING, FIXVERSION);
    addField(buffer, BODYLENGTH, "0000");
    addField(buffer, MSGTYPE, m_type);

    encodeBody(buffer);

    // update body lenght
    final int start = BaseMessage.HeaderLength - 5;
    final int end = start + 4;
    // Relies on FIXVERSION being nine characters. In "8=FIX.4.1", SOH, "9=0000", SOH the
    // placeholder digits sit at 12 to 16 and the header is 17 characters, so body length is the
    // buffer length minus 17. For example, a 60-character buffer gives 43, which is left-filled to
    // four characters and written over the placeholder.
    String bodyLength = NumberUtils.leftFilled(buffer.length() - BaseMessage.HeaderLength, 4);
    buffer.delete(start, end);
    buffer.insert(start, bodyLength);

    // The checksum must be computed after the length is patched, because it covers the header and
    // body text as finally sent.
    encodeTrailer(buffer, buffer.toString());

    return buffer.toString();
  }

  private static void encodeTrailer(StringBuffer buffer, String headbody) {
    int sum = 0;
    int length = headbody.length();
    for (int i = 0; i < length; i++) {
      sum += (int) headbody.charAt(i);
    }

    // Takes the sum of all character codes modulo 256, left-filled to three characters; for
    // example, a sum of 1000 gives 232.
    String checkSumStr = NumberUtils.leftFilled(sum % 256, 3);
    addField(buffer, CHECKSUM, checkSumStr);
  }

  private void encodeBody(StringBuffer buffer) {
    FixTag tag;
    final int size = m_tags.size();

    for (int i = 0; i < size; i++) {
      tag = (FixTag) m_tags.elementAt(i);
      try {
        tag.toStream(buffer);
      } catch (Exception e) {
        // A tag that throws is logged, and the remaining tags are still encoded.
        S.err("err: tag [" + tag + "] ", e);
      }
    }

    addExtra(buffer);
  }

  /**
   * DO NOTHING:
   * allows to override this method for adding some tags
   * at the end of the encoded body
   */
  protected void addExtra(StringBuffer buffer) {
  }

  public static void addField(StringBuffer buf, int tag, String val) {
    // Fields whose value S.isNull reports are left out entirely; other values have each character
    // at or above 0x80 replaced by '*'.
    if (S.isNull(val)) {
      return;
    }
    buf.append(tag);
    buf.append('=');
    buf.append(normalizeString(tag, val));
    buf.append(FIELDSEPARATOR);
  }

  public static void addField(StringBuffer buf, int tag, char val) {
    buf.append(tag);
    buf.append('=');
    buf.append(val);
    buf.append(FIELDSEPARATOR);
  }

  private static Vector COULD_HAVE_MULTIPLE_VALUES_TAG_SET;

  public static boolean couldHaveMultipleValues(int key) {

    if (COULD_HAVE_MULTIPLE_VALUES_TAG_SET == null) {
      Vector v = new Vector();
      COULD_HAVE_MULTIPLE_VALUES_TAG_SET = v;
    }
    return COULD_HAVE_MULTIPLE_VALUES_TAG_SET.contains(new Integer(key));
  }


  public FixTag get(FixTags.FixTagDescription tagDescription) {
    int tagToFind = tagDescription.fixId();
    int tagsNum = m_tags.size();
    FixTag tag;

    for (int i = 0; i < tagsNum; i++) {
      tag = (FixTag) m_tags.elementAt(i);
      if (tag != null && tag.fixId() == tagToFind) {
        return tag;
      }
    }

    tag = null;
    return tag;
  }


  public ArrayList getArray(FixTags.FixTagDescription tagDescription) {
    ArrayList list = new ArrayList();
    int tagToFind = tagDescription.fixId();
    int tagsNum = m_tags.size();

    for (int i = 0; i < tagsNum; i++) {
      FixTag nextTag = (FixTag) m_tags.elementAt(i);
      if (nextTag.fixId() == tagToFind) {
        list.add(nextTag);
      }
    }
    return list;
  }

  public void addRequestId() {
    this.add(FixTags.REQUEST_ID.mkTag(BaseMessage.createNextRequestID()));
  }

  /**
   * Prints only the message body, prefixed with the class name.
   */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // encodeBody also runs addExtra, so tags added by a subclass override appear here too.
    buffer.append(getClass().getName());
    buffer.append(": ");
    this.encodeBody(buffer);
    return buffer.toString();
  }

}
