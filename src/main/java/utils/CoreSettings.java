/*
 * Holds process-wide settings as static fields with setters: the separator used for config maps,
 * which defaults to the FIX field separator, the color alpha flag, and the sorter used for
 * collections, which defaults to DefaultSorter.
 */
package utils;

import messages.FixConstants;

public class CoreSettings {

    public static final boolean ALPHA_CHANNEL_YES = true;
    public static final boolean ALPHA_CHANNEL_NO = false;
    
    private static String s_configMapSeparator = FixConstants.FIELDSEPARATOR;
    /**
     * Public and mutable; defaults to no alpha channel.
     */
    public static boolean s_colorAlphaMode = ALPHA_CHANNEL_NO; 
    
    
    private static ICollectionSorter s_sorter = new DefaultSorter();


    public static void configMapSeparator(String configMapSeparator) {
        
        s_configMapSeparator = configMapSeparator;
    }


    public static void collectionSorter(ICollectionSorter sorter) {
        
        s_sorter = sorter;
    }
    

    public static String configMapSeparator() {
        
        return s_configMapSeparator;
    }


    public static ICollectionSorter collectionSorter() {
        
        return s_sorter;
    }
}
