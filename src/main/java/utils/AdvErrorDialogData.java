/*
 * Holds an error message, its details text and whether the details start expanded; only the
 * expanded flag can change after construction.
 */
package utils;

/**
 * Container for error dialog data.
 */
public class AdvErrorDialogData {

    private String m_msg;
    private String m_details;
    private boolean m_expanded;


    public String msg() {

        return m_msg;
    }


    public String details() {

        return m_details;
    }


    public boolean expanded() {

        return m_expanded;
    }


    /**
     * Lets the dialog record that the user has opened or closed the details.
     */
    public void errorMsgExpanded(boolean v){

        m_expanded = v;
    }


    /**
     * By default expanded = false
     */
    public AdvErrorDialogData(String msg, String details){
        this(msg, details, false);
    }


    public AdvErrorDialogData(String msg, String details, boolean expanded){

        m_msg = msg;
        m_details = details;
        m_expanded = expanded;
    }
}
