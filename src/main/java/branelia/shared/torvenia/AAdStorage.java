/*
 * Keeps the ad images of one storage, primary or secondary, in persistent storage. init reads a
 * config of the form width|height|image|image..., registers each image without data and checks for
 * obsolete image files. It then adds a loading screen image when none is listed and rewrites the
 * config if the loading screen moved. putImage accepts images that validate; those with data are
 * written to storage, and the config is rewritten from the current width, height and image map.
 */
package branelia.shared.torvenia;

import torvenia.AdImage;
import torvenia.AdStorage;

import java.util.ArrayList;
import java.util.Enumeration;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.IPersistentStorage;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

/**
 * Ad storage backed by the persistent storage.
 */
public class AAdStorage extends AdStorage {

    private static final String ITEM_SEPARATOR = "|";

    private static IPersistentStorage persistent() { return SharedFactory.getPersistentStorage(); }

    public static final boolean PRIMARY = true;
    public static final boolean SECONDARY = false;

    private final boolean m_primary;

    public AAdStorage(boolean primary, int inWidth, int inHeight) {
        super(inWidth, inHeight);
        m_primary = primary;
    }

    /**
     * Reads ad configuration from storage
     */
    @Override
    public void init() {
        super.init();

        String config = S.notNull(persistent().getAdsConfig(m_primary));
        StringTokenizer tokenizer = new StringTokenizer(config, ITEM_SEPARATOR);
        if (tokenizer.hasMoreTokens()) {
            try {
                width(Integer.parseInt(tokenizer.nextToken()));
                height(Integer.parseInt(tokenizer.nextToken()));
            } catch (NumberFormatException ex) {
                S.log("SomeProblem in Ad config. Loading empty list", true);
            }
        }

        ArrayList<AAdImage> imagesList = new ArrayList<AAdImage>();
        while (tokenizer.hasMoreTokens()) {
            // Images from the config carry no data, so putImage only maps them and nothing is
            // rewritten during this loop.
            AAdImage img = AAdImage.create(tokenizer.nextToken(), null); // do not load on init
            putImage(img);
            imagesList.add(img);
        }

        // check for obsolete image files; reports whether the loadscreen was moved
        boolean loadscreenWasMoved = SharedFactory.getPersistentStorage().checkObsoleteImageFiles(imagesList, m_primary);

        // The separate loading config is used only when the ad config lists no loadscreen.jpg.
        if (getImage("loadscreen.jpg") == null) {
            String loadingConfig = persistent().getLoadingConfig(m_primary);
            if (S.isNotNull(loadingConfig))
                putImage(AAdImage.create(loadingConfig, null));
        }

        // loading screen was moved to new location: update storage
        if (loadscreenWasMoved)
            persistent().saveAdConfig(m_primary, getConfigString());
    }

    @Override public boolean putImage(AdImage image) {
        boolean saved = false;
        // Returns false for an image that fails validation, which is then neither stored nor
        // mapped. Any image that passes must be an AAdImage, or the cast fails.
        if (image.validate()) {
            AAdImage adImage = (AAdImage)image;
            adImage.primary(m_primary);
            if (adImage.data() != null)
                saveImage(adImage);
            else // replace image from config
                images().put(adImage.name(), adImage);
            saved = true;
        }
        return saved;
    }

    private void saveImage(AAdImage adImage) {
        persistent().saveImage(adImage.name(), adImage, m_primary);

        // Each saved image rewrites the whole config string, not just its own entry.
        images().put(adImage.name(), adImage);
        S.log(StringUtils.concatAll(
                "Saved image ", adImage.name(), " for storage: ", (m_primary ? "primary" : "secondary")),
                true);

        // update config file
        persistent().saveAdConfig(m_primary, getConfigString());
    }

    private String getConfigString() {
        // Example: width 320, height 50 and one image whose config string is a give 320|50|a|.
        // Images follow the map's enumeration order, and each entry, the last included, ends with
        // a separator.
        StringBuffer imgConfig = new StringBuffer();
        imgConfig.append(width()).append(ITEM_SEPARATOR);
        imgConfig.append(height()).append(ITEM_SEPARATOR);
        for (Enumeration en = images().elements(); en.hasMoreElements();) {
            AAdImage image = (AAdImage)en.nextElement();
            imgConfig.append(image.getConfigString());
            imgConfig.append(ITEM_SEPARATOR);
        }
        return imgConfig.toString();
    }
}
