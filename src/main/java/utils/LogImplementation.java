/*
 * Defines the operations a concrete logger must supply; Log calls them, passing the queued ones
 * the caller's thread name and the time in milliseconds captured at the call.
 */
package utils;

public abstract class LogImplementation {

    protected abstract void logImpl(final String message, final boolean force, final String threadName, final long millis);

    protected abstract boolean extLogEnabledImpl();

    protected abstract void debugImpl(final String message);

    protected abstract boolean debugEnabledImpl();

    protected abstract void warningImpl(final String message, String threadName, long millis);

    protected abstract void errImpl(final String message, final Throwable t, String threadName, long millis);

    protected abstract void errImpl(final String message, String threadName, long millis);

    protected abstract void errImpl(final Exception e, String threadName, long millis);

    /**
     * caller is the name of the thread that asked for the reset.
     */
    protected abstract void resetImpl(final String caller);

    protected abstract void applyConfig();

    protected abstract void closeImpl(final String caller);

    /**
     * Convenience form that logs without forcing.
     */
    protected void logImpl(final String message, String threadName, long millis) {
        logImpl(message, false, threadName, millis);
    }
}
