/*
 * Runs submitted Runnable tasks in order on one background thread, using two task lists so that
 * submitting does not wait for running tasks. registerTask appends to the input list under m_mutex
 * and wakes the thread; the thread swaps the lists under that mutex and then runs the output list
 * under a separate out lock. init must be called to start the thread, stopWork interrupts it, and
 * flush lets a caller run pending tasks on its own thread.
 */
package utils;

import dumper.ThreadDumpable;

import java.util.Enumeration;
import java.util.Vector;

public class BaseWorker {
    
    private Queue m_tasks = new Queue();

    private Object m_mutex = new Object();

    private final Thread m_workThread;
    
    
    
    private class WorkThread extends ThreadDumpable {
        
        private WorkThread(String name) {
            
            super(name);
        }

        public void runGuarded() {
            
            // Ends when active() reports false, or when the wait is interrupted by stopWork.
            while( isAlive() ) {
                
                if( active() == false) {
                    
                    break;
                }
                
                synchronized(m_mutex) {
                    
                    try {
                        
                        // Waits only when nothing is queued; tasks registered before the wait are
                        // picked up without a notify.
                        if (m_tasks.m_in.size() == 0) {
                            
                            m_mutex.wait();
                        }
                        
                        // After the swap the new input list is the old output list, which execute
                        // has already emptied.
                        m_tasks.switchQueue();
                        
                    }
                    catch ( InterruptedException e ) {
                        
                        // log nothing
                        return;
                    }
                }
                
                // Tasks run outside m_mutex, so other threads can keep registering while they
                // execute.
                m_tasks.out();
            }
        }
        
        protected void processError( Throwable err ) {
            
            onError( this, err );
        }
    }

    
    private class Queue {
        
        private Vector m_in = new Vector();
        private Vector m_out = new Vector();
        private Object m_outLock = new Object();
        
        Object outLock() {
            
            return m_outLock;
        }
        
        void switchQueue() {
            
            Vector tmp = m_in;
            
            m_in = m_out;
            m_out = tmp;
        }
        
        void addElement( Runnable task ) {
            
            m_in.addElement( task );
        }
        
        /**
         * Runs already swapped tasks first, then those still in the input list, keeping their
         * order; it runs on the calling thread.
         */
        void flush() {
            
            out();
            execute(m_in);
        }
        
        void out() {
            
            synchronized( m_outLock ) {
                
                execute(m_out);
            }
        }
        
        /**
         * Runs each task in list order and clears the list only after all have run.
         */
        private void execute(Vector tasks) {
            
            if (tasks.size() == 0) {
                
                return;
            }
            
            Enumeration en = tasks.elements();
            
            while(en.hasMoreElements()) {
                
                Runnable task = (Runnable)en.nextElement();
                
                task.run();
            }
            
            tasks.removeAllElements();
        }
    }
    
    
    
    protected BaseWorker( String threadName ) {
        
        m_workThread = new WorkThread( threadName );
    }
    
    
    /**
     * Exposes the queue lock so subclasses can make their own changes atomic with task
     * registration.
     */
    protected Object mutex() {
        
        return m_mutex;
    }
    
    
    public final void registerTask( Runnable task ) {
        
        synchronized( m_mutex ) {
            
            m_tasks.addElement( task );
            m_mutex.notify();
        }
    }


    protected void init() {
        
        m_workThread.start();
    }
    
    
    /**
     * Holding this lock keeps the worker from starting the next batch of tasks.
     */
    protected Object outMutex() {
        
        return m_tasks.outLock();
    }
    
    
    protected void flush() {
        
        m_tasks.flush();
    }
    
    
    protected void stopWork() {

        m_workThread.interrupt();
    }
    
    
    /**
     * Hook for errors passed from the worker thread; does nothing unless overridden.
     */
    protected void onError( Thread thread, Throwable err ) {
        
    }
    

    public boolean compareWithCurrent() {
        
        return m_workThread == Thread.currentThread();
    }
}
