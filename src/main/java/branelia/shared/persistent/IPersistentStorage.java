/*
 * Declares the app-wide persistence contract on top of quote page storage. It covers ad images and
 * thumbnails, conman SSL status records kept per address, config maps of hidden dialogs and
 * messages, and data availability results keyed by command and params. It also covers feature
 * intro state, ad and loading configuration chosen by a mobile flag, and a read-only access key
 * stored with a salt. Most groups pair their accessors with a separate save method.
 */
package branelia.shared.persistent;

import connect.ConmanSslChecker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Vector;

import persistent.AbstractConfigMap;
import persistent.IEncodable;

import branelia.shared.torvenia.AAdImage;

public interface IPersistentStorage extends IQuotePageStorage {

    public abstract boolean hasThumbnails();
    public abstract void setConmanSslStatus(long time, String address, ConmanSslChecker.SslStatus status);
    public abstract boolean conmanSslEnabled(String address);
    public abstract ConmanSslStatusStorage.ConmanSSLStatusData conmanSslStatus(String address);
    public abstract void conmanSslStatusClear();
    public abstract String conmanSslStatusLog();
    public abstract void saveConmanSsl();
    public abstract void saveImage(String url, AAdImage image, boolean isTouchImage);
    public abstract byte[] loadImage(String url, boolean isTouchImage);
    public abstract void saveThumbnails(Vector<? extends IEncodable> encodables);

    public abstract AbstractConfigMap getHiddenDialogs();
    public abstract void saveHiddenDialogs();

    public abstract AbstractConfigMap getHiddenMessages();
    public abstract void saveHiddenMessages();
    public abstract void resetSuppressedMessages();


    public abstract DataAvailabilityPersistentItem findDataAvailability(String command, String params);
    public abstract boolean checkDataAvailability(String command, String params);
    public abstract void addDataAvailability(String command, String params, boolean ok);
    public abstract void saveDataAvailability();


    /**
     * Called by FeatureIntroStorage.checkUpgrade when any intro state changed.
     */
    public abstract void saveFeatureIntro();


    public abstract String getAdsConfig(boolean mobile);
    public abstract void saveAdConfig(boolean mobile, String jsonConfig);
    public abstract boolean checkObsoleteImageFiles(final ArrayList<AAdImage> adImages, boolean saveNewHistory);

    public abstract String getLoadingConfig(boolean mobile);

    public abstract void clearDelayedMdSettings();

    public abstract void disableReadOnlyAccess();
    /**
     * Setting the key is declared to throw InvalidParameterException; the no-argument overload
     * reads the stored key back.
     */
    public abstract void readOnlyAccessKey(String key, byte[] salt) throws InvalidParameterException;
    public abstract boolean readOnlyAccessEnabled();
    public abstract void clearReadOnlyAccessKey();
    public abstract byte[] readOnlyAccessKey();
}
