package branelia.activity.pdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branelia.R;
import branelia.shared.i18n.L;

/**
 * Fixed list of max-leg choices, with tags "1" to "4". List order defines the preference indices.
 */
public class PdfOptionsActivity$NumberOfLegs {
    private static final String TWO_LEG_TAG = "2";
    private static final String ONE_LEG_TAG = "1";
    
    private static final Map entriesByTag = new HashMap();
    private static final List entries = new ArrayList();
    
    static {
        register( ONE_LEG_TAG, R.string.pdf_options_opt_leg1);
        register( TWO_LEG_TAG, R.string.pdf_options_opt_leg2);
        register( "3", R.string.pdf_options_opt_leg3);
        register( "4", R.string.pdf_options_opt_leg4);
    }
    
    private String tag;
    public String tag() { return tag; }
    private String caption;
    public String caption() { return caption; }
    
    public PdfOptionsActivity$NumberOfLegs(String tag, int captionId) {
        this.tag = tag;
        
        // A captionId of -1 uses the tag itself as the caption.
        if (captionId == -1) {
            this.caption = tag;
        } else {
            this.caption = L.getString( captionId);
        }
    }

    /**
     * Returns null for an unregistered tag.
     */
    public static PdfOptionsActivity$NumberOfLegs lookup(String tag) {
        return (PdfOptionsActivity$NumberOfLegs) entriesByTag.get( tag);
    }
    
    /**
     * Registering the same tag twice replaces the map entry but adds a second list entry.
     */
    private static void register(String tag, int captionId) {
        PdfOptionsActivity$NumberOfLegs legs = new PdfOptionsActivity$NumberOfLegs( tag, captionId);
        entriesByTag.put( tag, legs);
        entries.add( legs);
    }
    
    /**
     * Parallel to getEntryValues(): caption [i] belongs to tag [i].
     */
    public static String [] getEntries() {
        String [] array = new String[ entries.size() ];
        for (int x = 0, size = array.length; x < size; x++) {
            PdfOptionsActivity$NumberOfLegs profile = (PdfOptionsActivity$NumberOfLegs) entries.get(x);
            array[x] = profile.caption();
            if (APdfManager.cancelFlag != 0) {
                break;
            }
        }
        return array;
    }

    public static String [] getEntryValues() {
        String [] array = new String[ entries.size() ];
        for (int x = 0, size = array.length; x < size; x++) {
            PdfOptionsActivity$NumberOfLegs profile = (PdfOptionsActivity$NumberOfLegs) entries.get(x);
            array[x] = profile.tag();
            if (APdfManager.cancelFlag != 0) {
                break;
            }
        }
        return array;
    }
}
