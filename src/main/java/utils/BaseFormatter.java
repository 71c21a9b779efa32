/*
 * Supplies number formatting and parsing through a replaceable global instance; the default
 * ignores the format pattern and uses plain Double text conversion.
 */
package utils;

public class BaseFormatter {

    private static BaseFormatter s_instance = new BaseFormatter();

    
    public static BaseFormatter instance() {
        
        return s_instance;
    }
    
    public static void initInstance(BaseFormatter instance) {
        
    	s_instance = instance;
    }
    

    /**
     * E.g. 2.5 becomes "2.5" whatever format is passed.
     */
    public String formatEn(String format, double value) throws Exception {
        return Double.toString(value);
    }


    public double parseEn(String format, String value) throws Exception {
        return Double.parseDouble(value);
    }
}
