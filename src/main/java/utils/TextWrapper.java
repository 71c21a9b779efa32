/*
 * Greedily packs space-separated words into lines, adding words while a line's textWidth, here its
 * character count, stays below width. Text already within width comes back as a single line.
 */
package utils;

public class TextWrapper {


  public String[] wrap(String text, int width) {
    
    String ret[];
    
    if(textWidth(text) <= width) {
       ret = new String[] {text};
    } else {
       ArrayList list = new ArrayList();
       StringTokenizer tokenizer = new StringTokenizer(text, " ");
       StringBuffer buffer = new StringBuffer();
       String str = null;
       while(tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken();
          if(buffer.length() != 0) buffer.append(" ");
          buffer.append(token);
          String newStr = buffer.toString();
          // Reaching width closes the pending line and starts a new one with this word; with no
          // pending line the word goes out alone. With width 10, "aaaa bbbb cccc" gives "aaaa
          // bbbb" and "cccc".
          if(textWidth(newStr) >= width) {
             if(str != null) {
                list.add(str);
                str = token;
                buffer = new StringBuffer(token);
             } else {
                list.add(newStr);
                buffer = new StringBuffer();
             }
          } else {
             str = newStr;
          }
       }
       if(str != null) list.add(str);
       ret = (String[]) list.toArray(new String[list.size()]);
    }
    
    return ret;
  }
  
  public int textWidth(String text) {
    return text.length();
  }
  
} // End of class
