/*
 * Gives the program one way to open a file as a stream object, hiding the platform behind a
 * factory that a subclass registers with initFactory; each BaseFileStream then offers input and
 * output streams, close, size and modification time.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Subclasses must call initFactory() on startup 
 */
public abstract class BaseFileStream {
    

    private static IFileStreamFactory s_factory;

    protected static void initFactory(IFileStreamFactory factory){
        
        s_factory = factory;
    }


    /**
     * Delegates to the registered factory, so initFactory must have run before the first call.
     */
    public static BaseFileStream instance(String file) throws IOException {
        
        return s_factory.instance(file);
    }


    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close() throws IOException;

    public abstract long lastModified();

    public abstract long size() throws IOException;


    public interface IFileStreamFactory {

        public BaseFileStream instance(String file) throws IOException;
    }
}
