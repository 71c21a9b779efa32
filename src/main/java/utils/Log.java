/*
 * Queues log records as tasks on a background worker and passes them to the LogImplementation that
 * subclasses return from impl(). One shared instance is installed with instance(Log), which also
 * calls init, and destroy stops and clears it. Queued calls capture the caller's thread name and
 * the time before queuing, so each record reflects the call and not the moment the task runs.
 * debug, applyConfig and the enabled checks call the implementation directly, while reset and
 * close flush pending work under both locks before using it.
 */
package utils;

public abstract class Log extends BaseWorker {
    public static final String INTERNAL_URL = "http://errorlog.example/cgi-bin/error.pl";
    public static final String EXTERNAL_URL = "http://errorlog.example/cgi-bin/error.pl";

    private static Log s_instance;

    public Log() {
        super(" LogThread");
    }

    public static Log instance() {
        return s_instance;
    }

    public static void destroy() {
        s_instance.stopWork();
        s_instance = null;
    }

    /**
     * Protected so only subclasses install the instance; the field is already set when init runs.
     */
    protected static void instance(final Log log) {
        s_instance = log;
        s_instance.init();
    }

    public void log(final String message) {
        log(message, false);
    }

    /**
     * force is passed unchanged to logImpl, and its effect is left to the implementation.
     */
    public void log(final String message, final boolean force) {
        final String threadName = Thread.currentThread().getName();
        final long millis = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            public void run() {
                impl().logImpl(message, force, threadName, millis);
            }
        };
        registerTask(runnable);
    }

    public boolean extLogEnabled() {
        return impl().extLogEnabledImpl();
    }

    /**
     * Not queued: runs at once on the caller's thread, unlike log, warning and err.
     */
    public void debug(final String message) {
        impl().debugImpl(message);
    }

    public boolean debugEnabled() {
        return impl().debugEnabledImpl();
    }

    public void warning(final String message) {
        final String threadName = Thread.currentThread().getName();
        final long millis = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            public void run() {
                impl().warningImpl(message, threadName, millis);
            }
        };
        registerTask(runnable);
    }

    public void err(final String message,
                    final Throwable t) {
        final String threadName = Thread.currentThread().getName();
        final long millis = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            public void run() {
                impl().errImpl(message, t, threadName, millis);
            }
        };
        registerTask(runnable);
    }


    public void err(final String message) {
        final String threadName = Thread.currentThread().getName();
        final long millis = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            public void run() {
                impl().errImpl(message, threadName, millis);
            }
        };
        registerTask(runnable);
    }

    public void err(final Exception e) {
        final String threadName = Thread.currentThread().getName();
        final long millis = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            public void run() {
                impl().errImpl(e, threadName, millis);
            }
        };
        registerTask(runnable);
    }

    public void reset() {
        final String threadName = Thread.currentThread().getName();
        // Locks outMutex before mutex, in the same order as close, so these two cannot deadlock
        // each other.
        synchronized (outMutex()) {
            synchronized (mutex()) {
                flush();
                impl().resetImpl(threadName);
            }
        }
    }

    public void applyConfig() {
        impl().applyConfig();
    }


    public void close() {
        final String threadName = Thread.currentThread().getName();
        synchronized (outMutex()) {
            synchronized (mutex()) {
                flush();
                impl().closeImpl(threadName);
            }
        }
    }


    protected abstract LogImplementation impl();

    /**
     * Builds a one-line summary from the throwable's message and class name; t must not be null.
     */
    public static String errorDetails(final Throwable t) {
        return StringUtils.concatAll(t.getMessage(), ", class: ", t.getClass().getName());
    }
}
