/*
 * Splits FIX text, or a BaseMessage's tag list, into repeating groups. The marker-based methods
 * walk tokens in order and start or close a group at each marker tag, producing lists of
 * MapIntToString, lists of FixToken lists, or BaseMessage groups. splitToGroups instead builds one
 * column per tag, padded with nulls so that index i in every column belongs to group i.
 * parseMessage turns those columns into one BaseMessage per group by applying each DataField.
 */
package messages;

import java.util.Enumeration;

import messages.tags.FixTag;

import utils.ArString;
import utils.ArrayList;
import utils.DataField;

public class FixParsingHelper {
  private static final String EMPTY = "?";

  private FixParsingHelper() {}

  /**
   * Decides which tag ids count as group markers for splitByMarkersToList.
   */
  public static abstract class Splitter {
    public abstract boolean isMarker(int tag);
  }

  private static class ArraySplitter extends Splitter {
    private final int[] m_markers;

    public ArraySplitter(int[] markers) {
      m_markers = markers;
    }

    @Override
    public boolean isMarker(int tag) {
      for (int i = 0; i < m_markers.length; ++i) {
        if (tag == m_markers[i]) {
          return true;
        }
      }
      return false;
    }
  }

  public static ArrayList splitByMarkersMap(int[] markers, String s) {
    ArrayList ret = new ArrayList();
    MapIntToString current = null;
    // Tokens before the first marker are dropped because current is still null, and each marker
    // closes the previous group. For example, with the separator shown as a comma,
    // "1=a,2=b,2=c,1=d" with marker 1 gives {1:a, 2:[b,c]} and {1:d}.
    for (FixTokenizer tokenizer = new FixTokenizer(s); tokenizer.hasNext(); ) {
      FixToken token = tokenizer.next();
      int key = token.tag();
      if (contains(markers, key)) {
        if (current != null) {
          ret.addElement(current);
        }
        current = new MapIntToString();
      }
      if (current != null) {
        // Collect repeated values of the same tag into an ArString
        Object other = current.put(key, token.getString());
        // put returns the earlier value, so a repeated tag is detected here and its values are
        // merged into an ArString in arrival order.
        if (other != null) {
          ArString list;
          if (other instanceof ArString) {
            list = (ArString) other;
          } else {
            list = new ArString();
            list.addString((String) other);
          }
          list.addElement(token.getString());
          current.put(key, list);
        }
      }
    }
    if (current != null && !ret.contains(current)) {
      ret.addElement(current);
    }
    return ret;
  }

  private static boolean contains(int[] markers, int key) {
    for (int i = 0; i < markers.length; i++) {
      if (markers[i] == key) {
        return true;
      }
    }
    return false;
  }

  public static ArrayList splitByMarkersMap(int marker, String s) {
    return splitByMarkersMap(new int[]{marker}, s);
  }

  public static ArrayList splitByMarkersToList(int[] markers, String s, boolean splitBeforeMarker) {
    return splitByMarkersToList(new ArraySplitter(markers), s, splitBeforeMarker);
  }

  public static ArrayList splitByMarkersToList(Splitter splitter, String s, boolean splitBeforeMarker) {
    ArrayList ret = new ArrayList();
    ArrayList current;
    // With splitBeforeMarker, a marker ends the current group as its last token and every token is
    // kept. Otherwise a marker begins a group, and tokens before the first marker are dropped.
    if (splitBeforeMarker) {
      current = new ArrayList();
    } else {
      current = null;
    }
    for (FixTokenizer tokenizer = new FixTokenizer(s); tokenizer.hasNext();) {
      FixToken token = tokenizer.next();

      if (splitBeforeMarker) {
        current.addElement(token);
        if (splitter.isMarker(token.tag())) {
          ret.addElement(current);
          current = new ArrayList();
        }
      } else {
        if (splitter.isMarker(token.tag())) {
          if (current != null) {
            ret.addElement(current);
          }
          current = new ArrayList();
        }
        if (current != null) {
          current.addElement(token);
        }
      }
    }
    if (splitBeforeMarker) {
      // Tokens after the last marker form a final group only if there are any.
      if (!current.isEmpty()) {
        ret.addElement(current);
      }
    } else {
      if (current != null && !ret.contains(current)) {
        ret.addElement(current);
      }
    }
    return ret;
  }

  /**
   * Uses Map<Integer fix tag, ArString value of this tag>
   * in order to represent repeating groups
   */
  public static MapIntToString splitToGroups(String s) {
    MapIntToString map = new MapIntToString();
    int maxGroupSize = 0;
    for (FixTokenizer tokenizer = new FixTokenizer(s); tokenizer.hasNext();) {
      FixToken token = tokenizer.next();
      Integer tag = new Integer(token.tag());
      ArString list = (ArString) map.get(tag);
      if (list == null) {
        list = new ArString();
        map.put(tag, list);
      }
      // Pads this tag's column to one short of the longest column, so the new value lands in the
      // latest group row. For example, "1=a,2=x,1=b,3=y" ends as 1:[a,b], 2:[x,null] after the
      // final padding, and 3:[null,y].
      while (list.size() + 1 < maxGroupSize) {
        list.add(null);
      }
      list.add(token.getString());
      maxGroupSize = Math.max(maxGroupSize, list.size());
    }

    for (Enumeration elements = map.elements(); elements.hasMoreElements();) {
      ArString list = (ArString) elements.nextElement();
      // Pads every column to the same length, so each list holds one entry per group and missing
      // values are null.
      while (list.size() < maxGroupSize) {
        list.add(null);
      }
    }

    return map;
  }

  /**
   * we assume that marker is the first tag in every group;
   * tags before the first marker are ignored
   */
  public static ArrayList splitByMarkerToList(int marker, BaseMessage message) {
    ArrayList result = new ArrayList();
    BaseMessage singleMessage = null;
    ArrayList tags = message.tags();
    for (int i = 0, len = tags.size(); i < len; i++) {
      FixTag tag = (FixTag) tags.get(i);

      // Sub-messages have type "?" and hold the same FixTag objects as the source message, not
      // copies.
      if (tag.fixId() == marker) {
        singleMessage = new BaseMessage(EMPTY);
        singleMessage.add(tag);
        result.add(singleMessage);
      } else {
        if (singleMessage != null) {
          singleMessage.add(tag);
        }
      }
    }
    return result;
  }

  /**
   * Same as splitToGroups(String s), restricted to the given tags.
   * Uses Map<Integer fix tag, ArString value of this tag>
   * in order to represent repeating groups
   */
  public static MapIntToString splitToGroups(String s, Integer[] tags) {
    ArrayList tagList = new ArrayList();
    for (int i = 0; i < tags.length; i++) {
      tagList.add(tags[i]);
    }
    int maxGroupSize = 0;
    MapIntToString map = new MapIntToString();
    for (FixTokenizer tokenizer = new FixTokenizer(s); tokenizer.hasNext();) {
      FixToken token = tokenizer.next();
      Integer tag = new Integer(token.tag());
      // Tags outside the requested set are skipped and do not affect group sizes.
      if (tagList.contains(tag)) {
        ArString list = (ArString) map.get(tag);
        if (list == null) {
          list = new ArString();
          map.put(tag, list);
        }
        while (list.size() + 1 < maxGroupSize) {
          list.add(null);
        }
        list.add(token.getString());
        maxGroupSize = Math.max(maxGroupSize, list.size());
      }
    }

    for (Enumeration elements = map.elements(); elements.hasMoreElements();) {
      ArString list = (ArString) elements.nextElement();
      while (list.size() < maxGroupSize) {
        list.add(null);
      }
    }

    return map;
  }


  /**
   * @returns ArrayList of BaseMessage of repeating groups
   * each message contains tags of a repeating group
   *
   * Use splitToGroups(String s, Integer[] tags) for hashtable support.
   */
  public static ArrayList parseMessage(String message, ArrayList tagsToParse) {
    ArrayList list = new ArrayList();

    Integer[] tags = new Integer[tagsToParse.size()];
    for (int j = 0; j < tags.length; j++) {
      DataField dataField = (DataField) tagsToParse.get(j);
      tags[j] = new Integer(dataField.fixId());
    }

    MapIntToString map = splitToGroups(message, tags);

    for (int k = 0; k < tagsToParse.size(); k++) {
      DataField field = (DataField) tagsToParse.get(k);
      ArString indField = (ArString) map.get(new Integer(field.fixId()));
      if (indField != null) {
        for (int i = 0; i < indField.size(); i++) {
          BaseMessage order;
          // Messages are created as rows are first reached, so their count equals the longest
          // column and row i of every column goes to message i.
          if (list.size() < i + 1) {
            order = new BaseMessage(EMPTY);
            list.add(order);
          } else {
            order = (BaseMessage) list.get(i);
          }

          String value = (String) indField.get(i);
          // A null cell left by padding is passed to setOn as null instead of being converted.
          field.setOn(order, value != null ? field.fromString(value) : null);
        }
      }
    }
    return list;
  }

}
