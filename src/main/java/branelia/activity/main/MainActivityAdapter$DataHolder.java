package branelia.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;

import utils.S;

/**
 * Row data that is never changed after construction. equals and hashCode use only the title, so
 * rows with the same title count as equal in list lookups.
 */
public class MainActivityAdapter$DataHolder {
	private final String title;
	private final int iconRes;
	private final Intent intent;
	private final Bitmap bitmap;
	private final int iconInset;

	static String titleOf(MainActivityAdapter$DataHolder dataholder) {
		return dataholder.title;
	}

	String getTitle() {
		return title;
	}

	int getIconRes() {
		return iconRes;
	}

	Intent getIntent() {
		return intent;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	int getIconInset() {
		return iconInset;
	}

	// Integer.MAX_VALUE marks an unset icon resource or inset
	protected MainActivityAdapter$DataHolder(String title, Bitmap bitmap, Intent intent, int iconInset) {
		// Bitmap rows carry no icon resource id.
		this(title, 0x7fffffff, intent, bitmap, iconInset);
	}

	protected MainActivityAdapter$DataHolder(String title, int iconRes, Intent intent) {
		this(title, iconRes, intent, null, 0x7fffffff);
	}

	protected MainActivityAdapter$DataHolder(String title, int iconRes, Intent intent, Bitmap bitmap, int iconInset) {
		super();
		this.title = title;
		this.iconRes = iconRes;
		this.intent = intent;
		this.bitmap = bitmap;
		this.iconInset = iconInset;
	}

	@Override
	public int hashCode() {
		int i = title != null ? title.hashCode() : 0;
		// Agrees with equals: a null title hashes to 31.
		return i + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MainActivityAdapter$DataHolder)) {
			return false;
		} else {
			MainActivityAdapter$DataHolder dataholder = (MainActivityAdapter$DataHolder)obj;
			return S.equals(title, dataholder.title);
        }
	}
}
