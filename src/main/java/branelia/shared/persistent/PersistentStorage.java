/*
 * The app's concrete storage, created once through initInstance; a second call logs an error and
 * keeps the existing instance. The constructor loads feature intro state after the base storage is
 * set up.
 */
package branelia.shared.persistent;

import android.content.Context;

import utils.S;

public class PersistentStorage extends SharedPersistentStorage implements IPersistentStorage {
    public static void initInstance(Context context) throws Exception {
        if (instance() != null) {
            S.err("Persistent storage is already initialized!");
        } else {
        	instance(new PersistentStorage(context));
        }
    }

    private PersistentStorage(Context app) throws Exception {
        super(app);
        initFeatureIntro();
    }
}
