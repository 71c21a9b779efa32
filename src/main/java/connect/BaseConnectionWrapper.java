/*
 * Puts a network connection behind a pluggable factory: a subclass registers an IConnectionFactory
 * through setFactory, and instance delegates to it. Wrappers expose a sequence of configurations
 * to try (configCount, hasNextConfig, nextConfig, currentConfig, resetConfig), socket open and
 * close, the two streams, and hooks for saving a working connection and turning IO errors into
 * results.
 */
package connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseConnectionWrapper {

    private static IConnectionFactory s_factory;

    protected static void setFactory(final IConnectionFactory factory) {
        s_factory = factory;
    }
    
    /**
     * Throws NullPointerException if setFactory was never called, because the static factory is
     * then null.
     */
    public static BaseConnectionWrapper instance(ConnectionParams connectionParams) throws IOException {
        return s_factory.instance(connectionParams);
    }

    public abstract int configCount();
    
    public abstract boolean hasNextConfig();
    
    public abstract Object nextConfig();
    
    public void resetConfig() {
        
    }

    public abstract Object currentConfig();

    public abstract void openSocket() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void saveOkConnection();

    public abstract void close() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract boolean processStreamReaderIOException(IOException e);

    public abstract IOException getException(final int attempts, final IOException lastError);

    public abstract String getRemoteAddress();
    
    public abstract String getRemoteHostName();
    
    public abstract String getLocalAddress();

    protected interface IConnectionFactory {
        
        BaseConnectionWrapper instance(ConnectionParams connectionParams) throws IOException;
    }
}
