/*
 * Turns a small set of HTML markup into plain text by removing or replacing literal tag strings.
 */
package utils;

public class HtmlToText {

    public static String removeTags(String html) {
        
        StringBuffer sb = new StringBuffer(html);
        
        // Only the exact tag spellings listed are handled; any other tag, or one with attributes,
        // stays in the text.
        StringUtils.remove(sb, "<html>");
        StringUtils.remove(sb, "<body>");
        StringUtils.remove(sb, "<h1>");
        StringUtils.remove(sb, "<center>");
        StringUtils.remove(sb, "</center>");
    
        StringUtils.replace(sb, "</h1>", "\n");

        StringUtils.remove(sb, "<i>");
        StringUtils.remove(sb, "</i>");
    
        StringUtils.remove(sb, "<b>");
        StringUtils.remove(sb, "</b>");

        StringUtils.remove(sb, "<u>");
        StringUtils.remove(sb, "</u>");

        
        StringUtils.remove(sb, "</body>");
        StringUtils.remove(sb, "</html>");
        
        // List tags are matched in uppercase only, so "<UL><LI>a</LI></UL>" becomes "\n * a\n\n".
        StringUtils.replace(sb, "<UL>", "\n");
        StringUtils.replace(sb, "<LI>", " * ");
        StringUtils.replace(sb, "</LI>", "\n");
        StringUtils.replace(sb, "</UL>", "\n");
        
        // Runs before "<br>" is replaced, so the newlines made from breaks are not affected by
        // this step.
        StringUtils.replace(sb, "  ", " ");
        
        StringUtils.replace(sb, "<br>", "\n");
        
        return sb.toString();
    }
}
