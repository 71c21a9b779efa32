/*
 * Runs a subclass's runGuarded body, whether started as a thread or posted as a Runnable, logging
 * any Throwable instead of propagating it.
 */
package branelia.ui;

import utils.S;

abstract class GuardedThread extends Thread {

    public GuardedThread( String name) {
        super( name);
    }

    @Override
    public final void run() {
        try {
            runGuarded();
        }
        catch( Throwable e) {
            S.err( "GuardedThread error: " + e, e);
        }
    }

    protected abstract void runGuarded() throws Exception;
}
