/*
 * Saves a news item's raw content as a PDF or HTML file in a folder on external storage, then asks
 * the client to open it with the matching MIME type. When the file already exists it is opened
 * again without being rewritten, so earlier downloads act as a cache. Each failure is logged and
 * shown to the user as a long toast. deleteNewsFolder empties that folder and then removes it.
 */
package branelia.shared.persistent;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import build.BuildId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import news.NewsDetailsProcessor;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;

import utils.S;

/**
 * Utility class to store files in the external storage and open them with a system application.
 */
public class ExternalStorageUtility {

    public static final String MIME_HTML_TYPE = "text/html";
    private static final String MIME_PDF_TYPE = "application/pdf";
    private static final String PUNCT_PATTERN = "\\p{Punct}";

    /**
     * Tablet and phone builds use different folder names. Saving and deleting both use this name.
     */
    private static final String ATWS_NEWS = BuildId.IS_TABLET ? "atws_tab_news" : "atws_news";

    public static void saveAndOpenNews(NewsDetailsProcessor.NewsDetailsProxy news, IClient client, Context context) {
        if (S.debugEnabled())
            S.debug("Ext. Storage saveAndOpenNews ID="+news.newsId()+", isPdf="+news.isPdfContent());

        if ( !S.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState()) ) {
            Toast.makeText(context, L.getString(R.string.EXTERNAL_STORAGE_NOT_AVAILABLE),
                           Toast.LENGTH_LONG).show();
            return;
        }

        File newsDir = new File(Environment.getExternalStorageDirectory(), ATWS_NEWS);
        // mkdir creates only the last level, directly under the external storage root.
        if (!newsDir.exists() && !newsDir.mkdir()) {
            S.err("Failed to create directory '" + newsDir + "'");
            Toast.makeText(context, L.getString(R.string.EXTERNAL_STORAGE_NOT_AVAILABLE),
                           Toast.LENGTH_LONG).show();
            return;
        }

        // Punctuation is stripped from the ID. For example, "ab:12.3" with HTML content becomes
        // "ab123.html". IDs that differ only in punctuation therefore share one file.
        String fileName = news.newsId().replaceAll(PUNCT_PATTERN, "") + (news.isPdfContent() ? ".pdf" : ".html");
        File fileNativeFormat = new File(newsDir, fileName);
        boolean fileOK = true;

        // create an empty file in whose rawContent would be written
        if (!fileNativeFormat.exists()) {
            FileOutputStream out = null;
            try {
                // If createNewFile returns false, nothing is written but fileOK stays true, and
                // the existing file is opened.
                if (fileNativeFormat.createNewFile()) {
                    out = new FileOutputStream(fileNativeFormat);
                    out.write(news.rawContent());
                    out.flush();
                    out.close();
                    // Clearing out stops the finally block from closing the stream a second time.
                    // If an exception is thrown before this point, the finally block closes it.
                    out = null;
                }
            }
            catch (IOException e) {
                S.err("Can't create file '" + fileNativeFormat + "'", e);
                fileOK = false;
                Toast.makeText(context, L.getString(R.string.EXTERNAL_STORAGE_NOT_AVAILABLE),
                               Toast.LENGTH_LONG).show();
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e) {
                        S.err("Can't close output", e);
                    }
                }
                // A partly written file is removed so that a later call does not treat it as a
                // cached copy.
                if (!fileOK && fileNativeFormat.exists() && !fileNativeFormat.delete())
                    S.err("Failed to delete partial file '" + fileNativeFormat + "'");
            }
        }

        if (fileOK)
            openFile(fileNativeFormat, client, context, news.isPdfContent() ? MIME_PDF_TYPE : MIME_HTML_TYPE);
    }

    /**
     * Any exception from client.openFile, such as having no application for the MIME type, is
     * logged and shown as a toast.
     */
    public static void openFile(File file, IClient client, Context context, String mimeType) {
        if (file.exists()) {
            try {
                client.openFile(file, mimeType);
            }
            catch (Exception e) {
                S.err("Failed to open file '" + file + "'", e);
                Toast.makeText(context, L.getString(R.string.NO_APPLICATION_AVAILABLE_TO_VIEW, mimeType),
                               Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(context, L.getString(R.string.FILE_IS_NOT_AVAILABLE, file.toString()),
                           Toast.LENGTH_LONG).show();
        }
    }
    
    public static void deleteNewsFolder(){
        File newsDir = new File(Environment.getExternalStorageDirectory(), ATWS_NEWS);
        if ( !newsDir.exists() ) {
            if( S.debugEnabled() )
                S.debug( "News folder '" +newsDir + "' is not available.");
            return;
        }
            
        if( S.debugEnabled()  )
            S.debug("Removing news folder '" + newsDir +"'");
        
        // list() returns null when the path is not a directory or cannot be read.
        String[] fileNames = newsDir.list();
        if ( fileNames == null || fileNames.length == 0) {
            return;
        }
        
        // Only direct entries are deleted. A non-empty subfolder would fail here, and then the
        // folder delete below would fail too.
        for (String fileName : fileNames) {
            if (S.isNull(fileName))
                continue;
            
            File f = new File(newsDir, fileName);
            if (!f.delete())
                S.err("Failed to delete News file '" + f + "'");
        }
        
        if (!newsDir.delete())
            S.err("Failed to delete news folder '" + newsDir + "'");
        
    }
}
