/*
 * Extends quote page storage with per-user state. This covers a cloud file deletion flag, a dirty
 * flag for quote pages, the names of pages imported from the desktop with an imported marker, the
 * cloud watchlist save flag, the last active activity class, and read bulletins. Each getter and
 * its setter share a name and differ by parameter.
 */
package branelia.shared.persistent;

import android.app.Activity;

import java.util.List;

import branelia.shared.bulletin.ReadBulletinsData;

public interface IUserPersistentStorage extends IQuotePageStorage {

    public abstract boolean deleteCloudFile();
    public void deleteCloudFile(boolean delete);
    public abstract void setQuotePagesAsDirty();
    public abstract void resetQuotePagesDirty();
    public abstract boolean isQuotePagesDirty(boolean clear);
    public abstract List<String> desktopImportedPageNames();
    public abstract void desktopImportedPageNames(List<String> names);
    public abstract boolean hasImported();
    public abstract void markImported();
    public abstract boolean saveWatchlistsToCloud();
    public abstract void saveWatchlistsToCloud(boolean sync);
    public abstract Class lastActiveActivity();
    public abstract void lastActiveActivity(Class<? extends Activity> activityClass);
    public abstract void saveLastReadBulletins(ReadBulletinsData readBulletins);
    public abstract ReadBulletinsData readBulletinData();
}
