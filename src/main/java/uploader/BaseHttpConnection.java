/*
 * An abstract HTTP connection whose concrete instances come from one static factory. Platform code
 * registers that factory through initFactory. doDownloadInstance and doUploadInstance both hand
 * the request to the factory and differ only in the upload and download flags they pass.
 * Subclasses supply the streams, the response code and message, the content length and close.
 */
package uploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class BaseHttpConnection {


    public interface IConnectionFactory {
        BaseHttpConnection instance(String url, String requestMethod, Hashtable requestProperties,
            boolean doUpload, boolean doDownload
        ) throws IOException;
    }

    /**
     * One factory serves all callers; a later initFactory call replaces the earlier one. If it is
     * never set, both creation methods throw a NullPointerException.
     */
    private static IConnectionFactory s_factory;


    // Must be implemented to create BaseHttpConnection instances on specific platforms...
    protected static void initFactory( IConnectionFactory factory ) {
        s_factory = factory;
    }


    public static BaseHttpConnection doDownloadInstance( String url, String requestMethod, Hashtable requestProperties ) throws IOException {
        // Passes doUpload as false and doDownload as true; doUploadInstance passes the reverse.
        return s_factory.instance( url, requestMethod, requestProperties, false, true );
    }


    public static BaseHttpConnection doUploadInstance( String url, String requestMethod, Hashtable requestProperties ) throws IOException {
        return  s_factory.instance( url, requestMethod, requestProperties, true, false );
    }


    public abstract void close() throws IOException;
    public abstract int getContentLength() throws IOException;
    public abstract InputStream getInputStream() throws IOException;
    public abstract OutputStream getOutputStream() throws IOException;
    public abstract int getResponseCode() throws IOException;
    public abstract String getResponseMessage() throws IOException;
    public abstract boolean switchToNextNetConfig();


}
