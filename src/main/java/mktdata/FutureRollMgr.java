/*
 * Keeps one process-wide first-in, first-out queue of prompt messages, created lazily by
 * instance(). Callers add prompts, read the head with getPrompt and drop it with pop.
 */
package mktdata;

import contract.PromptMessage;

import java.util.Vector;

public class FutureRollMgr
{
    private static FutureRollMgr s_instance;

    public static FutureRollMgr instance()
    {
        if ( s_instance == null)
        {
            s_instance = new FutureRollMgr();
        }
        return s_instance;
    }

    private Vector m_prompts = new Vector();

    public void add( PromptMessage request)
    {
        m_prompts.addElement( request);
    }

    public PromptMessage getPrompt()
    {
        return m_prompts.isEmpty() ? null : (PromptMessage)m_prompts.elementAt(0);
    }

    public void clear()
    {
        m_prompts.removeAllElements();
    }

    public boolean isEmpty()
    {
        return m_prompts.isEmpty();
    }

    /**
     * Removes the head and reports whether any prompt remains: with two queued, pop returns true
     * and then false, and on an empty queue it returns false.
     */
    public boolean pop()
    {
        boolean ret = false;

        if ( ! m_prompts.isEmpty())
        {
            m_prompts.removeElementAt( 0);
        }
        ret = ! m_prompts.isEmpty();
        return ret;
    }
}
