/*
 * Pairs a fixed character code with display text that can be set later; toString returns the text,
 * so it gives null until text is set.
 */
package utils;

/**
 * Container for character (e.g. '#') code and corresponding text
 */
public class CharCodeText {

    private final char m_code;
    private String m_text;


    public char code() {

        return m_code;
    }
    
    
    public String text() {
        
        return m_text;
    }
    
    
    public void text(String text) {
        
        m_text = text;
    }




    public CharCodeText(char code){
        
        this( code, null );
    }

    
    public CharCodeText(char code, String text){
        
        m_code = code;
        m_text = text;
    }


    public String toString(){
        
        return m_text;
    }
}
