/*
 * An immutable holder for a confirmation prompt's id, text and option string.
 */
package orders;

public class ConfirmOrderMessage {

	private final String m_id;
	private final String m_text;
    private final String m_options;

    public String id(){
        return m_id;
    }

    public String options(){
        return m_options;
    }

    public String text(){
        return m_text;
    }

    public ConfirmOrderMessage( String id, String text, String options){
        m_id = id;
        m_text = text;
        m_options = options;
    }


    /**
     * Reply form: holds only the chosen option, with an empty id and null text.
     */
    public ConfirmOrderMessage(String option){
        m_id = "";
        m_text = null;
        m_options = option;
    }

}
